/*
 * Binds Sort options through CommontAdapter into a popup picker, with each row showing the
 * option's name centred. A click highlights the row and copies the name onto the given button in
 * the selected style. It then reports the trimmed id through updata and closes the popup.
 */
package com.velreren.beautyshop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.Sort;
import com.velreren.beautyshop.widget.PointerPopupWindow;

import java.util.ArrayList;

public class SearchSortAdapterNew extends CommontAdapter<Sort> {
public ItemClickListener itemClickListener;

    public Button button;
    public PointerPopupWindow p;
	/**
	 * layoutId and string go to CommontAdapter. The button, popup and listener are used on every
	 * click without a null check, so they must be non-null.
	 */
	public SearchSortAdapterNew(Context context, ArrayList<Sort> beans, int layoutId, String string,
								Button button, PointerPopupWindow popupWindow, ItemClickListener itemClickListener ) {
    	super(context, beans, layoutId, string);
    	this.button=button;
    	this.p=popupWindow;
    	this.itemClickListener=itemClickListener;
    }
	public interface ItemClickListener{
		void updata(String id);
	}


	@Override
	public void setConvertView(ViewHolder viewHolder, final Sort bean, String string) {
		View background = viewHolder.getView(R.id.framelayout);
    	TextView typeName = viewHolder.getView(R.id.typeName);
    	final TextView typeChecked = viewHolder.getView(R.id.framelayoutText);
    	typeName.setText(bean.getName());
    	typeName.setGravity(Gravity.CENTER);
		final View finalBackground = background;
		background.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {

				finalBackground.setBackgroundColor(Color.parseColor("#80C72481"));
				typeChecked.setVisibility(View.VISIBLE);
				button.setText(bean.getName());
				button.setBackgroundResource(R.drawable.bg_search_selected);
				button.setTextColor(Color.WHITE);
				// The id is trimmed before it is reported.
				itemClickListener.updata(bean.getId().trim());
				p.dismiss();

		}
	});
	}

}
