/*
 * Shows a list of the user's own items under a two-tab custom action bar. Each tab sets the
 * inherited mOwnType, to "1" for tvMyJoin or "0" for tvBeautyPro, and reloads the list through
 * resetToRefresh. onViewCreated adds two sticky header views and a prompt, and only the "0" tab
 * shows them. On that tab a menu action opens a shop picker popup, whose callback stores mShopId
 * and mShopName and rewrites the prompt. onPrepareOptionsMenu captures the menu item that the tab
 * click handlers later show or hide.
 */
package com.velreren.beautyshop.fragment;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.utils.OwnPopWinFactory;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;

public class OwnProJoinFragment extends GetOwnProJoinFragment {
	private LinearLayout simpleHeaderView;
	private LinearLayout simpleHeaderView1;
	private LinearLayout actionLayout;

	private TextView mItemActionLayout;
	private MenuItem itemActionLayout;
	private TextView tvPrompt;

	@Override
	protected String getEmptyText() {
		if (mEmptyView != null) {
			mEmptyView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.add_while, 0, 0, 0);
			mEmptyView.setBackgroundColor(getResources().getColor(
					R.color.bg_tv_pink));
			mEmptyView.setTextColor(getResources().getColor(R.color.white));
		}
		return getString(R.string.noOwnPro);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		simpleHeaderView = (LinearLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.fr_textview_proportion, null);
		simpleHeaderView1 = (LinearLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.fr_simple_header, null);

		tvPrompt = (TextView) simpleHeaderView.findViewById(R.id.prompt);
		// Sets the initial prompt, which reads "no shop selected". The headers and the prompt
		// start hidden, and only a click on the "0" tab makes them visible.
		tvPrompt.setText("未选择店铺");
		simpleHeaderView.setVisibility(View.GONE);
		simpleHeaderView1.setVisibility(View.GONE);
		tvPrompt.setVisibility(View.GONE);
		// The call returns the view used as the list's empty view, and getEmptyText styles that
		// view.
		mEmptyView = mPullRefreshListView.addHeaderStickyEmptyViews(
				simpleHeaderView1, simpleHeaderView, getPauseOnScrollListener());
		mAdapter = new OwnProJoinAdapter();
		setListAdapter(mAdapter);
		// Starts the first load as soon as the adapter is attached.
		resetToRefresh(R.string.loadingData);
	}

	@Override
	public void onStart() {
		super.onStart();
		final ActionBar actionBar = ((ActionBarActivity) getActivity())
				.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_action_bar));
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		// The custom view is inflated only once and then reused on later onStart calls. The
		// listeners below are reattached on every start, and each new listener replaces the
		// previous one.
		if (null == actionLayout) {
			actionLayout = (LinearLayout) getActivity().getLayoutInflater()
					.inflate(R.layout.tabbar_change_ownpro, null);
			actionLayout.setGravity(Gravity.CENTER);
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			actionBar.setCustomView(actionLayout, params);
		}
		final RadioButton tvMyJoin = (RadioButton) actionLayout
				.findViewById(R.id.tvMyJoin);
		final RadioButton tvBeautyPro = (RadioButton) actionLayout
				.findViewById(R.id.tvBeautyPro);
		// The two buttons are not grouped by a RadioGroup here, so each handler checks its own
		// button and unchecks the other one itself.
		tvMyJoin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((RadioButton) v).setChecked(true);
				tvBeautyPro.setChecked(false);
				mOwnType = "1";
				// This relies on itemActionLayout having been captured by onPrepareOptionsMenu
				// before the click.
				itemActionLayout.setVisible(false);
				simpleHeaderView.setVisibility(View.GONE);
				simpleHeaderView1.setVisibility(View.GONE);
				tvPrompt.setVisibility(View.GONE);
				resetToRefresh(R.string.loadingData);
			}
		});
		tvBeautyPro.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((RadioButton) v).setChecked(true);
				tvMyJoin.setChecked(false);
				mOwnType = "0";
				itemActionLayout.setVisible(true);
				simpleHeaderView.setVisibility(View.VISIBLE);
				simpleHeaderView1.setVisibility(View.VISIBLE);
				tvPrompt.setVisibility(View.VISIBLE);
				tvPrompt.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				resetToRefresh(R.string.loadingData);
			}
		});
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		itemActionLayout = menu.findItem(R.id.iconTextLayout1);
		// After the menu is rebuilt, the shop picker action is shown only when mOwnType is "0", so
		// it matches the selected tab.
		itemActionLayout.setVisible(mOwnType.equals("0"));
		mItemActionLayout = (TextView) MenuItemCompat
				.getActionView(itemActionLayout);
		mItemActionLayout.setText("选择店铺");
		mItemActionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup receives the current mShopId and this fragment, and it reports the
				// user's choice back through updata.
				OwnPopWinFactory pop = OwnPopWinFactory.getInstance(mShopId,
						OwnProJoinFragment.this,
						new OwnPopWinFactory.Click() {
							@Override
							public void updata(String shopId, String shopName) {
								mShopId = shopId;
								mShopName = shopName;
								// A null or empty shopId clears the selection and sets the prompt
								// back to the "no shop selected" wording.
								if (PControler2.isNotEmpty(shopId)) {
									tvPrompt.setText("已选择店铺："+mShopName);
								}else{
									tvPrompt.setText("未选择店铺："); 
								}
							}
						});
				// Passes half the display height and one twenty-second of it, both by integer
				// division. For a display height of 1920 these are 960 and 87.
				pop.create(mItemActionLayout, Const2.displayHeight / 2,
						Const2.displayHeight / 22);
			}
		});
	}

}
