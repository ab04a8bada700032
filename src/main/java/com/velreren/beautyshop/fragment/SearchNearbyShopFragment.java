/*
 * Shows the nearby-shop search page: it inflates its own layout, binds the adapter inherited from
 * GetSearchNearbyShopFragement to the grid, and makes the clear label empty the host activity's
 * search field.
 */
package com.velreren.beautyshop.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velreren.beautyshop.R;

public class SearchNearbyShopFragment extends GetSearchNearbyShopFragement {

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final LinearLayout layout = (LinearLayout) getActivity()
				.getLayoutInflater()
				.inflate(R.layout.fr_nearby_search, null);
		GridView gridView = (GridView) layout.findViewById(R.id.grid);
		TextView textView = (TextView)layout.findViewById(R.id.tvClear);
		ListView lvText = (ListView) layout.findViewById(R.id.lvText);
		// adapter is the superclass field; whatever it holds when the view is created is what the
		// grid shows.
		gridView.setAdapter(adapter);
		// The field being cleared is found in the activity, not in this layout, so the host
		// activity must contain R.id.etSearch.
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((EditText) getActivity().findViewById(R.id.etSearch)).setText("");
			}
		});
		return layout;
	}
}
