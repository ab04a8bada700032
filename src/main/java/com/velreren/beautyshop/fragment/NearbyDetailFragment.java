/*
 * Shows a nearby shop's detail page. A header shows the shop's image, name, address and phones, a
 * sticky sort bar sits below it, and a list filled by NearbyDetailAdapter holds that shop's items.
 * onViewCreated inflates and binds the header and sticky views and fills them from the
 * "nearbyShop" extra of the activity's intent. It then sets mShopId and the adapter and starts the
 * first load with resetToRefresh. onClicked maps sort-bar taps to mSort and mOrderBy and reloads.
 * getEmptyText also styles the empty view with a pink background and white text.
 */
package com.velreren.beautyshop.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreren.beautyshop.OldModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.NearbyShop;
import com.velreren.utils.Const2;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class NearbyDetailFragment extends GetNearbyDetailFragment {

	@Override
	protected String getEmptyText() {
		// mEmptyView is only assigned in onViewCreated, so the styling is skipped until it exists.
		if (mEmptyView != null) {
			mEmptyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add_while, 0, 0, 0);
			mEmptyView.setBackgroundColor(getResources().getColor(R.color.bg_tv_pink));
			mEmptyView.setTextColor(getResources().getColor(R.color.white));
		}
		return getString(R.string.nearbyShopDetailNo);
	}

	@Override
	public void setFitsSystemWindows() {
		// Intentionally empty: super is not called
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Makes the loading text white so it shows over the parallax header image.
		mPullRefreshListView.getLoadingLayoutProxy().setTextColor(Color.WHITE);
		mPullRefreshListView.setParallaxImageResource(R.drawable.bg_myshop_header);
		LinearLayout headerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fr_nearbydetail_header, null);
		LinearLayout stickView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fr_ownproject_sticky, null);
		// Binds the header fields before they are filled below.
		initView(headerView, stickView);
		mEmptyView = mPullRefreshListView.addHeaderStickyEmptyViews(headerView, stickView, getPauseOnScrollListener());

		// The hosting intent must carry a NearbyShop under "nearbyShop". It is used without a null
		// check.
		final NearbyShop nearbyShop = (NearbyShop) getActivity().getIntent().getSerializableExtra("nearbyShop");
		// The NO_CACHE policies bypass Picasso's memory and disk cache lookups, so the shop image
		// is fetched fresh each time.
		Picasso.with(getActivity()).load(Const2.IMG_HOST + nearbyShop.getImages()).placeholder(R.drawable.data_ico)
				.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(ivShopIcon);

		tvShopName.setText(nearbyShop.getShopName());
		// The parts are joined with no separators, so the address reads as one run of text:
		// province, city, area, street.
		tvDPAddress.setText(nearbyShop.getProvinces() + nearbyShop.getCity() + nearbyShop.getArea() + nearbyShop.getAddress());
		tvDPAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the map page for the coordinates of the inherited shop object, not of
				// nearbyShop.
				Intent intent = new Intent(getActivity(), OldModulesActivity.class);
				intent.putExtra("shop", shop);
				intent.putExtra("FRAGMENT_ID", R.id.map_location);
				intent.putExtra("url", "http://web.shop.example/BeautyShop/MapInformation.aspx?Longitude=" + shop.getLongitude() + "&Latitude="
						+ shop.getLatitude());
				startActivity(intent);
			}
		});
		String phone = nearbyShop.getPhone();
		// A phone value that is the literal text "null" is shown as blank.
		if (phone.equals("null")) {
			tvDPPhone.setText("");
		} else {
			tvDPPhone.setText(phone);
		}
		String otherPhone = nearbyShop.getOtherPhone();
		if (otherPhone.equals("null")) {
			tvDPOtherPhone.setText("");
		} else {
			tvDPOtherPhone.setText(otherPhone);
		}
		mShopId = nearbyShop.getShopId();// 设置商家ID
		mAdapter = new NearbyDetailAdapter();
		// 设置适配器
		setListAdapter(mAdapter);
		// mShopId and the adapter must be set before this first load starts.
		resetToRefresh(R.string.loadingData);

	}

	@Override
	public void onClicked(View v) {
		// Tapping a new sort button picks its sort key, resets the order to "0" and reloads.
		// Because selectedButton is updated only at the end, the toggle branch below does not also
		// run on that tap.
		if (v.getId() != selectedButton) {
			switch (v.getId()) {
			case R.id.tvLastDate:
				mSort = GetOwnProjectFragment.Sort.LAST_DATE.toString();
				break;
			case R.id.tvPrice:
				mSort = GetOwnProjectFragment.Sort.PRICE.toString();
				break;
			case R.id.tvProName:
				mSort = GetOwnProjectFragment.Sort.PRO_NAME.toString();
				break;
			default:
				break;
			}
			mOrderBy = "0";
			resetToRefresh(R.string.loadingData);
		}
		// Tapping the current button again flips the order between "0" and "1". For example,
		// tvPrice first gives PRICE with "0", and a second tvPrice tap gives PRICE with "1".
		if (v.getId() == selectedButton) {
			if (mOrderBy.equals("0")) {
				mOrderBy = "1";
			} else {
				mOrderBy = "0";
			}
			resetToRefresh(R.string.loadingData);
		}
		selectedButton = v.getId();
	}

	ImageView ivShopIcon;
	TextView tvCent;
	TextView tvShopName;
	TextView tvAddress;
	TextView tvPhone;
	TextView tvDPAddress;
	TextView tvDPPhone;
	TextView tvDPOtherPhone;
	/**
	 * Starts as tvLastDate, so a first tap on tvLastDate toggles the order rather than resetting
	 * it.
	 */
	int selectedButton = R.id.tvLastDate;

	/**
	 * Looks up every field from headerView. This must run before onViewCreated sets the texts and
	 * image.
	 */
	private void initView(View headerView, View stickView) {
		ivShopIcon = (ImageView) headerView.findViewById(R.id.ivShopIcon);
		tvCent = (TextView) headerView.findViewById(R.id.tvCent);
		tvShopName = (TextView) headerView.findViewById(R.id.tvShopName);
		tvAddress = (TextView) headerView.findViewById(R.id.tvAddress);
		tvPhone = (TextView) headerView.findViewById(R.id.tvPhone);
		tvDPAddress = (TextView) headerView.findViewById(R.id.tvDPAddress);
		tvDPPhone = (TextView) headerView.findViewById(R.id.tvDPPhone);
		tvDPOtherPhone = (TextView) headerView.findViewById(R.id.tvDPOtherPhone);
	}

}
