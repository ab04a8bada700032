/*
 * Shows the news list. On view creation it sets a loading placeholder, installs NewsAdapter and
 * starts the pull-to-refresh state without scrolling. It also calls PControler.setOldNum for
 * R.id.news. getEmptyText supplies the no-news text.
 */
package com.velreren.beautyshop.fragment;

import android.os.Bundle;
import android.view.View;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.utils.PControler;

public class NewsFragment extends GetNewsFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setEmptyText(getString(R.string.loadingData));
		mAdapter = new NewsAdapter();
		setListAdapter(mAdapter);
		mPullRefreshListView.setRefreshing(false);
		PControler.setOldNum(getActivity(), R.id.news);

	}

	@Override
	protected String getEmptyText() {
		return getString(R.string.noNews);
	}

}
