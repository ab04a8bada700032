/*
 * Binds a list of Brand items into cells of the item_search_brand_image layout and picks each
 * cell's look from the brand's id. An id of "title" shows the brand's text as a pink header. An id
 * of "empty" shows a grey filler. Any other id shows a clickable brand cell with its logo or, if
 * there is no logo, its name. Selection is kept in each Brand's checked flag, so it survives view
 * recycling and is seen by whoever shares the list. getView paints the cell from that flag, and
 * the click listener flips it.
 */
package com.velreren.beautyshop.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.Brand;
import com.velreren.utils.Const2;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchBrandItemAdapter extends BaseAdapter {
	String mBrands = "";
	/**
	 * The caller's list is stored by reference, not copied, so getCount, getItem and getView read
	 * it directly.
	 */
	ArrayList<Brand> arraylist;
	Activity context;
	public ItemClickListener itemClickListener;

	public SearchBrandItemAdapter(ArrayList<Brand> arraylist, Activity context, String brands) {
		mBrands = brands;
		this.arraylist = arraylist;
		this.context = context;
	}

	public SearchBrandItemAdapter(ArrayList<Brand> arraylist, Activity context, String brands,
			ItemClickListener itemClickListener) {
		mBrands = brands;
		this.arraylist = arraylist;
		this.context = context;
		this.itemClickListener = itemClickListener;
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
		// A new row is inflated and its views are cached in a ViewHolder set as the tag, so reused
		// rows skip findViewById.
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
		// Recycled views can still show the marker from an earlier row, so it is reset on every
		// bind before the row is drawn; a brand row then shows its own checked state.
		holder.typeChecked.setText("已选择");
		holder.typeChecked.setVisibility(View.INVISIBLE);

		// Header and filler rows hide the clickable background and the image; only the header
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
			// TextUtils.isEmpty is true for both null and empty paths. Without a path the name is
			// shown as text. With a path only the logo is shown, and the text stays blank.
			if (TextUtils.isEmpty(brand.getImagePath())) {
				holder.brandImage.setVisibility(View.GONE);
				holder.textBrand0.setText(brand.getString());
			} else {
				holder.brandImage.setVisibility(View.VISIBLE);
				// The logo path is relative to Const2.IMG_HOST, and the image is fitted inside an
				// oh100_110dp by eighty_dp box.
				Picasso.with(context).load(Const2.IMG_HOST + brand.getImagePath())
						.resizeDimen(R.dimen.oh100_110dp, R.dimen.eighty_dp).centerInside().into(holder.brandImage);
			}
			// holder is assigned in two branches, so it is not effectively final; the click
			// listener captures this copy instead.
			final ViewHolder finalHolder1 = holder;
			holder.frameBrandEnd.setVisibility(View.INVISIBLE);
			holder.background.setVisibility(View.VISIBLE);
			// Paints the stored selection. The marker was hidden above, so only a checked brand
			// shows it.
			if (brand.isChecked()) {
				holder.background.setBackgroundColor(Color.parseColor("#80C72481"));
				holder.typeChecked.setVisibility(View.VISIBLE);
			} else {
				holder.background.setBackgroundColor(0);
			}
			// The listener is replaced on each bind so that it acts on this position's brand. Only
			// selecting calls itemClickListener, which the three-argument constructor leaves null;
			// then the selection is only marked. Deselecting notifies no one.
			holder.background.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (brand.isChecked()) {
						brand.setChecked(false);
						finalHolder1.background.setBackgroundColor(0);
						finalHolder1.typeChecked.setVisibility(View.INVISIBLE);
					} else {
						brand.setChecked(true);
						finalHolder1.background.setBackgroundColor(Color.parseColor("#80C72481"));
						finalHolder1.typeChecked.setVisibility(View.VISIBLE);
						if (itemClickListener != null) {
							// The id and name are trimmed before they are reported.
							itemClickListener.getType(brand.getId().trim(), brand.getString().trim());
						}
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Receives the trimmed id and display name of a brand that was just selected.
	 */
	public interface ItemClickListener {
		void getType(String id, String name);
	}

	private class ViewHolder {
		FrameLayout background, frameBrandEnd;
		TextView typeChecked, textBrand0;
		ImageView brandImage;
	}
}
