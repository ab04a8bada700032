/*
 * Hosts a PullToRefreshWebView filling this layout, where a pull reloads the page. The constructor
 * turns on JavaScript and DOM storage and installs a plain WebViewClient. It then exposes the
 * WebView, a LoadingLayoutProxy for the pull text colour, and the pull mode.
 */
package com.velreren.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

/**
 * 下拉刷新网页 over a PullToRefreshWebView (a pull reloads the page), with JavaScript on and the
 * pages opened inside.
 */
public class PullToRefreshWebLayout extends FrameLayout {
	private final PullToRefreshWebView mPtr;
	private final LoadingLayoutProxy mLoadingLayoutProxy;

	@SuppressLint("SetJavaScriptEnabled")
	public PullToRefreshWebLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPtr = new PullToRefreshWebView(context);
		addView(mPtr, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Created after the pull-to-refresh view, which it wraps.
		mLoadingLayoutProxy = new LoadingLayoutProxy(mPtr);
		WebView webView = mPtr.getRefreshableView();
		webView.getSettings().setJavaScriptEnabled(true);
		// Pages that rely on localStorage need DOM storage turned on.
		webView.getSettings().setDomStorageEnabled(true);
		// Without a WebViewClient, WebView passes link navigations to another app; a default
		// client keeps them loading in this view.
		webView.setWebViewClient(new WebViewClient());
	}

	public WebView getRefreshableView() {
		return mPtr.getRefreshableView();
	}

	public LoadingLayoutProxy getLoadingLayoutProxy() {
		return mLoadingLayoutProxy;
	}

	public void setMode(PullToRefreshBase.Mode mode) {
		mPtr.setMode(mode);
	}
}
