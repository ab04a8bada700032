/*
 * Lists stores as multiple-choice rows whose checked state lives in each OwnAddress rather than in
 * the ListView. The constructor marks a store checked when its shopId is among the comma-separated
 * ids. Each row's click listener flips that flag and the row's check mark together, so the caller
 * can read the picks back from the same list objects.
 */
package com.velreren.beautyshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.velreren.beautyshop.model.OwnAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The shop's stores to pick for a project; a tap checks or unchecks a store. The stores whose
 * ids are in shopId (ids joined with ",") start checked.
 */
public class OwnProAddressAdapter extends BaseAdapter {
	private ArrayList<OwnAddress> arrayList;
	private LayoutInflater inflater;

	public OwnProAddressAdapter(String shopId, ArrayList<OwnAddress> arrayList, Context context) {
		this.arrayList = arrayList;
		this.inflater = LayoutInflater.from(context);
		// Matching is exact string equality per part: "3,12" checks ids 3 and 12 but not " 12"
		// with a leading space.
		List<String> ids = Arrays.asList(shopId.split(","));
		for (OwnAddress address : arrayList) {
			address.setChecked(ids.contains(address.getShopId()));
		}
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
		}
		final OwnAddress address = arrayList.get(position);
		final CheckedTextView tv = (CheckedTextView) convertView;
		tv.setText(address.getShopName());
		tv.setChecked(address.isChecked());
		// A fresh listener is bound on each getView because a recycled row must toggle the address
		// now at its position, not the one it showed before.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				address.setChecked(!address.isChecked());
				tv.setChecked(address.isChecked());
			}
		});
		return convertView;
	}
}
