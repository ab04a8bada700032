/*
 * Shows the signed-in user's own projects in a pull-to-refresh list, under a header with the shop
 * icon, name and phone and a sticky bar of sort and action buttons. Sort buttons set mSort, reset
 * mOrderBy to "0" and reload, and tapping the already selected sort button flips mOrderBy between
 * "0" and "1". The add and join buttons and the empty-state view open OldModulesActivity with
 * request code 1, and a RESULT_OK for that code reloads the list.
 */
package com.velreren.beautyshop.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreren.beautyshop.OldModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.UserData;
import com.velreren.beautyshopLib.utils.Const;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

/**
 *
 * 自营项目
 */
public class _11OwnProjectFragment extends GetOwnProjectFragment {


	private ImageView ivShopIcon;
	private TextView tvShopName;
	private TextView tvAddress;
	private TextView tvPhone;

	private TextView tvCent;
	private TextView tvAddProject;
	private TextView tvJoinProject;

	@Override
	protected String getEmptyText() {
		// Runs only once mEmptyView exists, and turns the empty view into a pink add-project
		// button with the same intent as tvAddProject.
		if (mEmptyView != null) {
			mEmptyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add_while, 0, 0, 0);
			mEmptyView.setBackgroundColor(getResources().getColor(R.color.bg_tv_pink));
			mEmptyView.setTextColor(getResources().getColor(R.color.white));
			mEmptyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), OldModulesActivity.class);
					intent.putExtra("FRAGMENT_ID", R.id.own_createPro);
					intent.putExtra("activityId", "");
					startActivityForResult(intent, 1);
				}
			});
		}
		return getString(R.string.addOwnProHints);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Grey text for the pull-to-refresh loading layout.
		mPullRefreshListView.getLoadingLayoutProxy().setTextColor(Color.GRAY);
		LinearLayout headerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fr_ownproject_header, null);
		LinearLayout stickView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fr_ownproject_sticky, null);
		initView(headerView, stickView);

		// 相对路径的头像地址需补全服务器前缀
		String url = Const.user(getActivity()).getIconUrl();
		// Any URL that has no "http" anywhere in it is treated as relative, so "/img/a.png"
		// becomes the prefix followed by "/img/a.png".
		if (url == null || !url.contains("http")) {
			url = "http://server.example" + url;
		}
		// Both cache policies are NO_CACHE, so the icon is fetched again each time the view is
		// created, with data_ico shown until it arrives.
		Picasso.with(getActivity()).load(url).placeholder(R.drawable.data_ico).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(ivShopIcon);
		mEmptyView = mPullRefreshListView.addHeaderStickyEmptyViews(headerView, stickView, getPauseOnScrollListener());

		new UserData(Const.user(getActivity()));
		tvShopName.setText(Const.user(getActivity()).getName());
		tvPhone.setText(Const.user(getActivity()).getPhone());
		// The adapter is set after the header views are added, then the first load starts.
		mAdapter = new GetOWnProAdapter();
		setListAdapter(mAdapter);
		resetToRefresh(R.string.loadingData);

	}

	private void initView(View headerView, View stickView) {
		ivShopIcon = (ImageView) headerView.findViewById(R.id.ivShopIcon);
		tvShopName = (TextView) headerView.findViewById(R.id.tvShopName);
		tvAddress = (TextView) headerView.findViewById(R.id.tvAddress);
		tvPhone = (TextView) headerView.findViewById(R.id.tvPhone);

		tvCent = (TextView) headerView.findViewById(R.id.tvCent);

	}

	/**
	 * Id of the last tapped sort button; it starts as tvLastDate, so a first tap on that button
	 * flips the order instead of reselecting it.
	 */
	int selectedButton = R.id.tvLastDate;

	@Override
	public void onClicked(final View v) {
		// A newly chosen sort always starts with order "0".
		if (v.getId() != selectedButton) {
			switch (v.getId()) {
			case R.id.tvLastDate:
				mOrderBy = "0";
				mSort = Sort.LAST_DATE.toString();
				resetToRefresh(R.string.loadingData);
				break;
			case R.id.tvProName:
				mOrderBy = "0";
				mSort = Sort.PRO_NAME.toString();
				resetToRefresh(R.string.loadingData);
				break;
			case R.id.tvPrice:
				mOrderBy = "0";
				mSort = Sort.PRICE.toString();
				resetToRefresh(R.string.loadingData);
				break;
			case R.id.tvAddProject:
				Intent intent = new Intent(getActivity(), OldModulesActivity.class);
				intent.putExtra("FRAGMENT_ID", R.id.own_createPro);
				intent.putExtra("activityId", "");
				startActivityForResult(intent, 1);
				break;
			case R.id.tvJoinProject:
				Intent intent1 = new Intent(getActivity(), OldModulesActivity.class);
				intent1.putExtra("FRAGMENT_ID", R.id.own_joinPro);
				startActivityForResult(intent1, 1);
				break;
			}
		}
		// 再次点击当前排序按钮时切换升降序
		if (v.getId() == selectedButton) {
			// "0" becomes "1" and "1" becomes "0", so two taps in a row return to the first order.
			mOrderBy = mOrderBy.equals("0") ? "1" : "0";
			resetToRefresh(R.string.loadingData);
		}
		// Add and join never become the selected button, so after returning from either, tapping
		// the current sort button still flips its order.
		if (v.getId() != R.id.tvAddProject && v.getId() != R.id.tvJoinProject) {
			selectedButton = v.getId();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// A successful create or join screen returns here, and the list reloads to show
				// the change.
				resetToRefresh(R.string.loadingData);
				break;

			default:
				break;
			}
		}
	}
}
