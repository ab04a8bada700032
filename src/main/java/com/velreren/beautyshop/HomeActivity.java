package com.velreren.beautyshop;

import android.os.Bundle;

import com.velreren.beautyshop.fragment.WebViewFragment;
import com.velreren.beautyshop.task.LocationTask;

/**
 * The launcher: the home menu with its badges, and the web home page (WebViewFragment, which
 * loads the loading page when no url is given) in R.id.container.
 */
public class HomeActivity extends HomeMenuActivity {
	public static HomeActivity sHomeActivity;
	public static String mAddress = "";
	public static String mLongitude = "";
	public static String mLatitude = "";

	private WebViewFragment mWebViewFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sHomeActivity = this;

		String tag = WebViewFragment.class.getSimpleName();
		mWebViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag(tag);
		if (mWebViewFragment == null) {
			mWebViewFragment = new WebViewFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.container, mWebViewFragment, tag).commit();
		}

		new LocationTask(this);
		mAddress = LocationTask.mAddress;
		mLongitude = LocationTask.mLongitude;
		mLatitude = LocationTask.mLatitude;
	}

	// Back first steps through the web home page's own history.
	@Override
	public void onBackPressed() {
		if (mWebViewFragment.getWebView() != null && mWebViewFragment.getWebView().canGoBack()) {
			mWebViewFragment.getWebView().goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (sHomeActivity == this) {
			sHomeActivity = null;
		}
		super.onDestroy();
	}
}
