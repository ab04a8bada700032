package com.velreren.beautyshop.fragment;

import android.os.Bundle;
import android.view.View;

import com.velreren.beautyshop.R;

/**
 * Shows chat records in a pull-to-refresh list: once the view is built it installs a
 * ChatRecordsAdapter with loading text and calls setRefreshing on the pull list, and getEmptyText
 * gives the base class the no-records string.
 */
public class ChatRecordsFragment extends GetChatRecordsFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setEmptyText(getString(R.string.loadingData));
		mAdapter = new ChatRecordsAdapter();
		setListAdapter(mAdapter);
		mPullRefreshListView.setRefreshing(false);
	}

	@Override
	protected String getEmptyText() {
		return getString(R.string.noChatRecords);
	}

}
