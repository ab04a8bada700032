/*
 * onCreateView inflates public_lib_ptr_webview and keeps its pull-to-refresh wrapper.
 * onDestroyView destroys the wrapped WebView and clears the field, so both getters return null
 * outside the view's lifetime.
 */
package com.velreren.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velreren.publicLib.R;
import com.velreren.widgets.PullToRefreshWebLayout;

/**
 * 网页 fragment: a pull-to-refresh WebView (a pull reloads the page).
 */
public class BaseWebViewFragment extends BaseFragment {
	private PullToRefreshWebLayout mPullToRefreshWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.public_lib_ptr_webview, container, false);
		mPullToRefreshWebView = (PullToRefreshWebLayout) view.findViewById(R.id.pullRefreshWebView);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Null when onCreateView never ran; once destroyed, the WebView must not be used, hence
		// the field is cleared.
		if (mPullToRefreshWebView != null)
			mPullToRefreshWebView.getRefreshableView().destroy();
		mPullToRefreshWebView = null;
		super.onDestroyView();
	}

	public PullToRefreshWebLayout getPullToRefreshWebView() {
		return mPullToRefreshWebView;
	}

	/** null before onCreateView and after onDestroyView */
	public WebView getWebView() {
		return mPullToRefreshWebView == null ? null : mPullToRefreshWebView.getRefreshableView();
	}
}
