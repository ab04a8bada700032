package com.velreren.beautyshop.fragment;

import android.os.Bundle;

import com.velreren.beautyshopLib.utils.Urls;

/**
 * The about page: a web page at Urls.WV_About, whatever url the intent carries.
 */
public class AboutBeautyShopFragment extends WebViewFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUrl = Urls.WV_About;
	}
}
