/*
 * Reuses WebViewFragment but gives onPrepareOptionsMenu an empty body, so the parent's menu
 * preparation never runs.
 */
package com.velreren.beautyshop.fragment;

import android.view.Menu;

public class MoreToolsFragment extends WebViewFragment {
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	}
}
