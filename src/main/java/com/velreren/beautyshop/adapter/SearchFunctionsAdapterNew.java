/*
 * Shows Functions as text cells in a PointerPopupWindow picker where one click chooses an item.
 * Each bind sets an item's checked flag by whether its id is in the comma-separated mFunctions. A
 * click marks the cell and copies the function name onto the given button in the selected style.
 * It then reports the trimmed id through updata and closes the popup. The button, popup and
 * listener are used on every click without a null check, so all three must be non-null.
 */
package com.velreren.beautyshop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.Functions;
import com.velreren.beautyshop.widget.PointerPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchFunctionsAdapterNew extends BaseAdapter {

	Context context;
	ArrayList<Functions> arraylist;
	String mFunctions = "";
	String typeId = "";
	public ItemClickListener itemClickListener;
	public Button button;
	public PointerPopupWindow p;

	public SearchFunctionsAdapterNew(ArrayList<Functions> arraylist, Context context, String mFunctions, Button button,
									 PointerPopupWindow popupWindow, ItemClickListener itemclickLitener) {
		this.mFunctions = mFunctions;
		this.arraylist = arraylist;
		this.context = context;
		this.button = button;
		this.itemClickListener = itemclickLitener;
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

	public View getView(int position, View convertView, ViewGroup parent) {
		final Functions functions = arraylist.get(position);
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
		// Functions carry no image, so the image view is hidden for every row.
		holder.brandImage.setVisibility(View.GONE);

		// An id of "empty" gives a grey filler cell with the clickable background hidden.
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
			// mFunctions holds ids joined with ",", and only whole ids match.
			// Only the flag is set here. The colour and marker change only on click.
			if (Arrays.asList(mFunctions.split(",")).contains(functions.getFunId())) {
				functions.setChecked(true);
			} else {
				functions.setChecked(false);
			}
			// holder is not effectively final, so the listener captures this copy.
			final ViewHolder finalHolder1 = holder;
			holder.background.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This flag lasts only until the row is bound again, when the check against
					// mFunctions overwrites it.
					functions.setChecked(true);
					finalHolder1.background.setBackgroundColor(Color.parseColor("#80C72481"));
					finalHolder1.typeChecked.setVisibility(View.VISIBLE);
					button.setText(functions.getFunName());
					button.setBackgroundResource(R.drawable.bg_search_selected);
					button.setTextColor(Color.WHITE);
					// Only the id is trimmed; the button shows the name as stored.
					itemClickListener.updata(functions.getFunId().trim());
					p.dismiss();
				}
			});
		}
		return convertView;
	}
public interface ItemClickListener{
	void updata(String id);
}
	private class ViewHolder {
		FrameLayout background, frameBrandEnd;
		TextView typeChecked, textBrand0;
		ImageView brandImage;
	}
}
