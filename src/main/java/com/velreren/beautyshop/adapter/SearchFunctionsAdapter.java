/*
 * Shows a list of Functions as text cells in the brand cell layout and lets the user toggle
 * several at once. The constructor marks each item checked when its id appears in the
 * comma-separated mFunctions. From then on, getView paints each cell from the item's checked flag
 * and the click listener flips that flag. The flags live on the caller's Functions objects, so the
 * chosen set can be read back from that list.
 */
package com.velreren.beautyshop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchFunctionsAdapter extends BaseAdapter {

	Context context;
	ArrayList<Functions> arraylist;
	String mFunctions = "";

	public SearchFunctionsAdapter(ArrayList<Functions> arraylist, Context context, String mFunctions) {
		this.mFunctions = mFunctions;
		this.arraylist = arraylist;
		this.context = context;
		// mFunctions holds ids joined with ",", and only whole ids match.
		List<String> ids = Arrays.asList(mFunctions.split(","));
		// Every item's flag is overwritten. With "3,12", items 3 and 12 end up checked, and any
		// other item is cleared, even one that was checked before.
		for (Functions functions : arraylist) {
			functions.setChecked(ids.contains(functions.getFunId()));
		}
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

	public View getView(int position, View convertView, ViewGroup parent) {
		final Functions functions = arraylist.get(position);
		ViewHolder holder;
		// On first use the row is inflated and its views are cached in the tag; recycled rows read
		// that holder back.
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
		// Restores the marker text and hides the image on each bind, because functions have no
		// picture and the row may be recycled.
		holder.typeChecked.setText("已选择");
		holder.brandImage.setVisibility(View.GONE);

		// An id of "empty" makes a grey filler cell with nothing clickable shown.
		if (functions.getFunId().equals("empty")) {
			holder.background.setVisibility(View.INVISIBLE);
			holder.brandImage.setVisibility(View.INVISIBLE);
			holder.textBrand0.setVisibility(View.INVISIBLE);
			holder.frameBrandEnd.setVisibility(View.VISIBLE);
			holder.frameBrandEnd.setBackgroundColor(Color.parseColor("#33999999"));
		} else {
			holder.textBrand0.setTextColor(Color.GRAY);
			holder.textBrand0.setBackgroundColor(Color.WHITE);
			holder.textBrand0.setText(functions.getFunName());
			holder.textBrand0.setVisibility(View.VISIBLE);
			holder.frameBrandEnd.setVisibility(View.INVISIBLE);
			holder.background.setVisibility(View.VISIBLE);
			// The flag was set from mFunctions once, in the constructor, so a toggle made by a
			// click is kept when the row is rebound.
			if (functions.isChecked()) {
				holder.background.setBackgroundColor(Color.parseColor("#80C72481"));
				holder.typeChecked.setVisibility(View.VISIBLE);
			} else {
				holder.background.setBackgroundColor(0);
				holder.typeChecked.setVisibility(View.INVISIBLE);
			}

			// holder is not effectively final, so the listener captures this copy.
			final ViewHolder finalHolder = holder;
			// The listener is replaced on each bind so that it toggles this position's item. The
			// cell is repainted directly, without notifyDataSetChanged.
			holder.background.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (functions.isChecked()) {
						functions.setChecked(false);
						finalHolder.background.setBackgroundColor(0);
						finalHolder.typeChecked.setVisibility(View.INVISIBLE);
					} else {
						functions.setChecked(true);
						finalHolder.background.setBackgroundColor(Color.parseColor("#80C72481"));
						finalHolder.typeChecked.setVisibility(View.VISIBLE);
					}
				}
			});
			if (functions.isChecked()) {
				functions.setChecked(true);
			} else {
				functions.setChecked(false);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		FrameLayout background, frameBrandEnd;
		TextView typeChecked, textBrand0;
		ImageView brandImage;
	}
}
