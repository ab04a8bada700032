/*
 * Lists nearby shops around a stored location in a pull-to-refresh list, with a header that shows
 * the current address and a relocate button. The starting address and coordinates are copied from
 * static fields on HomeActivity. The relocate button starts a LocationTask and, two seconds later,
 * copies that task's static address and coordinates and reloads. A search menu item opens a search
 * screen with request code 0, whose keywords result replaces mKeywords and reloads.
 */
package com.velreren.beautyshop.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreren.beautyshop.HomeActivity;
import com.velreren.beautyshop.OldModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.task.LocationTask;

/**
 *
 * 附近门店
 */
public class _12NearbyShopFragment extends GetNearbyShopAddressFragment {

	@Override
	protected String getEmptyText() {
		// Restyles the empty view when it exists; no click action is attached here.
		if (mEmptyView != null) {
			mEmptyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add_while, 0, 0, 0);
			mEmptyView.setBackgroundColor(getResources().getColor(R.color.bg_tv_pink));
			mEmptyView.setTextColor(getResources().getColor(R.color.white));
		}
		return getString(R.string.nearbyShopNo);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menuhome, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem menuItem = menu.findItem(R.id.search);
		// Forces the search item visible and routes its tap to the nearby-search screen.
		menuItem.setVisible(true);
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(getActivity(), OldModulesActivity.class);
				intent.putExtra("FRAGMENT_ID", R.id.nearby_search);
				startActivityForResult(intent, 0);
				return true;
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		LinearLayout heardView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fr_location, null);
		LinearLayout stickView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fr_simple_header, null);
		// The location layout goes in the second position, the slot the other screens use for
		// their sticky filter bar.
		mEmptyView = mPullRefreshListView.addHeaderStickyEmptyViews(stickView, heardView, getPauseOnScrollListener());

		final TextView tvAddress = (TextView) heardView.findViewById(R.id.tvAddress);
		tvAddress.setText(HomeActivity.mAddress);
		// The first load below uses these HomeActivity coordinates.
		mLongitude = HomeActivity.mLongitude;
		mLatitude = HomeActivity.mLatitude;
		TextView btnLocation = (TextView) heardView.findViewById(R.id.btnLocation);
		btnLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvAddress.setText("正在定位中......");
				new LocationTask(getActivity());
				// 等待定位结果后再读取并刷新列表
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The fragment may be detached within the two seconds; then nothing is
						// updated.
						if (getActivity() == null)
							return;
						// Whatever LocationTask holds after the fixed 2000 ms delay is used,
						// whether or not a new fix arrived.
						tvAddress.setText(LocationTask.mAddress);
						mLongitude = LocationTask.mLongitude;
						mLatitude = LocationTask.mLatitude;

						resetToRefresh(R.string.loadingData);
					}
				}, 2000);
			}
		});

		mAdapter = new NearbyShopAdapter();
		setListAdapter(mAdapter);
		resetToRefresh(R.string.loadingData);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful search with request code 0 changes the keywords.
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			mKeywords = data.getStringExtra("keywords");
			resetToRefresh(R.string.searchingData);
		}
	}

}
