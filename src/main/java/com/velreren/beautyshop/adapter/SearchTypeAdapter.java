package com.velreren.beautyshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.Type;

import java.util.ArrayList;

/**
 * Multi-choice type grid. Each row shows a name, an explanation and an image, and toggles on
 * click.
 */
public class SearchTypeAdapter extends CommontAdapter<Type> {
	public ItemClickListener itemClickListener;
	/**
	 * This field hides CommontAdapter.context and is set only by the six-argument constructor.
	 * displayImage below is passed CommontAdapter.context, which both constructors set.
	 */
	private Activity context;
	public Fragment fragment;

	public SearchTypeAdapter(Context context, ArrayList<Type> beans, int layoutId, String string) {
		super(context, beans, layoutId, string);
	}

	public SearchTypeAdapter(Activity context, ArrayList<Type> beans, int layoutId, String string,
	                         Fragment fragment, ItemClickListener itemclickLitener) {
		super(context, beans, layoutId, string);
		this.itemClickListener = itemclickLitener;
		this.context = context;
		this.fragment = fragment;
	}

	public interface ItemClickListener {
		void getType(String id, String string);
	}

	@Override
	public void setConvertView(ViewHolder viewHolder, final Type bean, String string) {
		final View finalBackground = viewHolder.getView(R.id.framelayout);
		TextView typeName = viewHolder.getView(R.id.typeName);
		TextView typeDetail = viewHolder.getView(R.id.typeDetail);
		final TextView typeChecked = viewHolder.getView(R.id.framelayoutText);
		ImageView typeImage = viewHolder.getView(R.id.typeImage);
		typeName.setText(bean.getString());
		typeDetail.setText(bean.getExplain());
		// Views are recycled from other rows, so the cover and marker show this row's own state.
		typeChecked.setText("已选择");
		if (bean.isChecked()) {
			finalBackground.setBackgroundColor(Color.parseColor("#80C72481"));
			typeChecked.setVisibility(View.VISIBLE);
		} else {
			finalBackground.setBackgroundColor(0);
			typeChecked.setVisibility(View.INVISIBLE);
		}
		displayImage(bean.getImagePath(), typeImage, super.context);
		int position = viewHolder.getPosition();
		// Matches positions whose remainder by 4 is 2 or 3. For example, 2, 3, 6 and 7 match,
		// while 0, 1, 4 and 5 do not. Position 0 gives -2 % 4 = -2, so no match. Those get the
		// theme's default name colour back.
		if ((position - 2) % 4 == 0 || (position - 3) % 4 == 0) {
			typeName.setTextColor(Color.parseColor("#7A5DD2"));
		} else {
			typeName.setTextColor(Color.parseColor("#8A000000"));
		}
		
		// Only selecting calls itemClickListener, which the four-argument constructor leaves null;
		// then the selection is only marked. Deselecting notifies no one.
		finalBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean.isChecked()) {
					bean.setChecked(false);
					finalBackground.setBackgroundColor(0);
					typeChecked.setVisibility(View.INVISIBLE);
				} else {
					bean.setChecked(true);
					finalBackground.setBackgroundColor(Color.parseColor("#80C72481"));
					typeChecked.setVisibility(View.VISIBLE);
					if (itemClickListener != null) {
						itemClickListener.getType(bean.getId().trim(), bean.getString().trim());
					}
				}
			}
		});
	}

}
