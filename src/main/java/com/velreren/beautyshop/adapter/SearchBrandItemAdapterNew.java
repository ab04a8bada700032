/*
 * Binds Brand items into the same cell layout, with the same rules, as a brand picker shown in a
 * PointerPopupWindow, where one click makes the choice. The ids "title" and "empty" give header
 * and filler cells, and other ids give a brand cell with its logo or name. A click marks the brand
 * checked and copies its name onto the given button in the selected style. It then reports the
 * trimmed id through updata and closes the popup. The button, popup and listener passed to the
 * constructor are used on every click without a null check, so all three must be non-null.
 */
package com.velreren.beautyshop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.Brand;
import com.velreren.beautyshop.widget.PointerPopupWindow;
import com.velreren.utils.Const2;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchBrandItemAdapterNew extends BaseAdapter {
	String mBrands = "";
	ArrayList<Brand> arraylist;
	Context context;
	public ItemClickListener itemClickListener;
	public Button button;
	public PointerPopupWindow p;

	public SearchBrandItemAdapterNew(ArrayList<Brand> arraylist, Context context, String brands, Button button,
									 PointerPopupWindow popupWindow,ItemClickListener itemClickListener) {
		mBrands = brands;
		this.arraylist = arraylist;
		this.context = context;
		this.button=button;
		this.itemClickListener = itemClickListener;
		this.p = popupWindow;
	}

	public int getCount() {
		return arraylist.size();
	}

	public Object getItem(int position) {
		return arraylist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Brand brand = arraylist.get(position);

		ViewHolder holder;
		// On first use the row is inflated and its views are cached in the tag; recycled rows
		// reuse that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_brand_image, null);
			holder = new ViewHolder();
			holder.background = (FrameLayout) convertView.findViewById(R.id.framelayout);
			holder.frameBrandEnd = (FrameLayout) convertView.findViewById(R.id.frameBrandEnd);
			holder.brandImage = (ImageView) convertView.findViewById(R.id.brandImage);
			holder.typeChecked = (TextView) convertView.findViewById(R.id.framelayoutText);
			holder.textBrand0 = (TextView) convertView.findViewById(R.id.textBrand0);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Header and filler cells hide the clickable background and the image; only the header
		// shows text.
		if (brand.getId().equals("title") || brand.getId().equals("empty")) {
			holder.textBrand0.setTextColor(Color.WHITE);
			holder.textBrand0.setBackgroundColor(Color.parseColor("#F22983"));
			holder.textBrand0.setText("");
			holder.background.setVisibility(View.INVISIBLE);
			holder.brandImage.setVisibility(View.INVISIBLE);
			if (brand.getId().equals("title")) {
				holder.frameBrandEnd.setVisibility(View.INVISIBLE);
				holder.textBrand0.setVisibility(View.VISIBLE);
				holder.textBrand0.setText(brand.getString());
			} else {
				holder.textBrand0.setVisibility(View.INVISIBLE);
				holder.frameBrandEnd.setVisibility(View.VISIBLE);
				holder.frameBrandEnd.setBackgroundColor(Color.parseColor("#33999999"));
			}
		} else {
			holder.textBrand0.setTextColor(Color.GRAY);
			holder.textBrand0.setBackgroundColor(Color.WHITE);
			holder.textBrand0.setText("");
			holder.textBrand0.setVisibility(View.VISIBLE);
			// With no image path (null or empty) the name is shown as text. With a path only the
			// logo is shown.
			if (TextUtils.isEmpty(brand.getImagePath())) {
				holder.brandImage.setVisibility(View.GONE);
				holder.textBrand0.setText(brand.getString());
			} else {
				holder.brandImage.setVisibility(View.VISIBLE);
				Picasso.with(context).load(Const2.IMG_HOST + brand.getImagePath())
						.resizeDimen(R.dimen.oh100_110dp, R.dimen.eighty_dp).centerInside().into(holder.brandImage);
			}
			// holder is not effectively final, so the click listener captures this copy.
			final ViewHolder finalHolder1 = holder;
			holder.frameBrandEnd.setVisibility(View.INVISIBLE);
			holder.background.setVisibility(View.VISIBLE);
			holder.background.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					brand.setChecked(true);
					finalHolder1.background.setBackgroundColor(Color.parseColor("#80C72481"));
					finalHolder1.typeChecked.setVisibility(View.VISIBLE);
					button.setText(brand.getString());
					button.setBackgroundResource(R.drawable.bg_search_selected);
					button.setTextColor(Color.WHITE);
					// The id is trimmed before it is reported, but the name written on the button
					// is not.
					itemClickListener.updata(brand.getId().trim());
					p.dismiss();
				}
			});
		}
		return convertView;
	}

	/**
	 * Called with the trimmed id of the brand picked in the popup.
	 */
	public interface ItemClickListener {

		void updata(String brand);
	}

	private class ViewHolder {
		FrameLayout background, frameBrandEnd;
		TextView typeChecked, textBrand0;
		ImageView brandImage;
	}
}
