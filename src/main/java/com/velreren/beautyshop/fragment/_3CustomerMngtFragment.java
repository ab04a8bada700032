/*
 * Lists customers under a search bar with keyword and month filters and a bar of sort buttons,
 * relying on GetCustomersFragment for loading. Typing updates mKeywords at once, but the list
 * reloads only when the search button is tapped; clearing a field or picking a month reloads
 * immediately. Sort buttons set mOrderBy on the first tap and flip sortby on repeated taps of the
 * same button. The options menu shows a text action that opens WeChat through its SDK.
 */
package com.velreren.beautyshop.fragment;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreren.beautyshop.R;
import com.velreren.listener.SimpleTextWatcher;
import com.velreren.utils.AlertUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

public class _3CustomerMngtFragment extends GetCustomersFragment {

	private TextView mActionLayout;
	/**
	 * Shared by the search button and the date field, which it tells apart by view id.
	 */
	private OnClickListener clickListenter = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.tvSearch:
				// Reloads with whatever mKeywords the text watcher last stored.
				resetToRefresh(R.string.loadingData);
				break;
			case R.id.tvDate:
				Calendar c = Calendar.getInstance();
				DatePickerDialog dpdialog = new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								((TextView) v).setText(year + "-" + (monthOfYear + 1));
								mDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
								resetToRefresh(R.string.loadingData);
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				AlertUtils.show(dpdialog);
				// only year and month are picked, so hide the day column
				View day = dpdialog.findViewById(R.id.day);
				// The day column is looked up only after the dialog is shown, and the null check
				// leaves the picker usable if that id is absent.
				if (day != null) {
					day.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The menu item's action view is used as a plain text button; it is made visible here on
		// each menu preparation.
		MenuItem itemActionLayout = menu.findItem(R.id.textLayout1);
		itemActionLayout.setVisible(true);
		mActionLayout = (TextView) MenuItemCompat.getActionView(itemActionLayout);
		mActionLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Creates an SDK client, registers the app id with it, and then opens the WeChat
				// app.
				IWXAPI wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", false);
				wxApi.registerApp("YOUR_WECHAT_APP_ID");
				wxApi.openWXApp();
			}
		});
		mActionLayout.setText(R.string.openWX);
	}

	/**
	 * Starts on the final-purchase button, so the first tap on that button flips the direction
	 * instead of setting a new order.
	 */
	int selectedButton = R.id.tvFinalPurchase;

	@Override
	protected String getEmptyText() {
		return getString(R.string.noRelativeDatas_ptrRetry);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		LinearLayout simpleHeaderView = (LinearLayout) getActivity().getLayoutInflater().inflate(
				R.layout.fr_customermngt_paixu_sticky, null);
		LinearLayout stickyView = (LinearLayout) getActivity().getLayoutInflater().inflate(
				R.layout.fr_customermngt_sticky, null);

		mEmptyView = mPullRefreshListView.addHeaderStickyEmptyViews(stickyView, simpleHeaderView,
				getPauseOnScrollListener());
		final EditText etKeywords = (EditText) stickyView.findViewById(R.id.etKeywords);
		final View ibClearKeywords = stickyView.findViewById(R.id.ibClearKeywords);
		TextView tvSearch = (TextView) stickyView.findViewById(R.id.tvSearch);
		tvSearch.setOnClickListener(clickListenter);
		ibClearKeywords.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etKeywords.setText("");
				mKeywords = "";
				resetToRefresh(R.string.loadingData);
			}
		});
		etKeywords.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke updates the filter, but the list is not reloaded until tvSearch
				// is tapped.
				mKeywords = s.toString();
				if (s.length() > 0)
					ibClearKeywords.setVisibility(View.VISIBLE);
				else
					ibClearKeywords.setVisibility(View.GONE);
			}
		});
		final TextView tvDate = (TextView) stickyView.findViewById(R.id.tvDate);
		final View ibClearDate = stickyView.findViewById(R.id.ibClearDate);
		tvDate.setOnClickListener(clickListenter);
		ibClearDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tvDate.setText("");
				mDate = "";
				resetToRefresh(R.string.loadingData);
			}
		});
		tvDate.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0)
					ibClearDate.setVisibility(View.VISIBLE);
				else
					ibClearDate.setVisibility(View.INVISIBLE);
			}
		});

		mAdapter = new CustomersAdapter();
		setListAdapter(mAdapter);
		mPullRefreshListView.setRefreshing(false);

	}

	@Override
	public void onClicked(View v) {
		// A different button sets its sort field and resets the direction to "desc". An unknown id
		// leaves mOrderBy unchanged but still resets sortby.
		if (v.getId() != selectedButton) {
			switch (v.getId()) {
			case R.id.tvFinalPurchase:
				mOrderBy = OrderBy.CREATE_DATE.toString();
				break;
			case R.id.tvPurchaseNum:
				mOrderBy = OrderBy.ORDERNUM.toString();
				break;
			case R.id.tvSpending:
				mOrderBy = OrderBy.TOTAL_PRICE.toString();
				break;
			}
			sortby = "desc";
		}
		// A repeat tap sets the ASC string resource when sortby is "desc" and the DESC resource
		// otherwise.
		if (v.getId() == selectedButton) {
			if (this.sortby.equals("desc")) {
				sortby = getString(R.string.ASC);
			} else {
				sortby = getString(R.string.DESC);
			}
		}
		// Recorded after both checks, so that the check above still compares against the previous
		// button.
		selectedButton = v.getId();
		resetToRefresh(R.string.loadingData);
	}
}
