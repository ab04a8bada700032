package com.velreren.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.velreren.publicLib.R;

/**
 * Fragment base: the options menu R.menu.main (its action-view items textLayout, textLayout1,
 * iconTextLayout, iconTextLayout1 start hidden; a subclass shows the one it uses in
 * onPrepareOptionsMenu), home goes back, and onClicked receives the layout's
 * android:onClick="onClicked" clicks that the hosting activity forwards.
 */
public class BaseFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			getActivity().onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onClicked(View v) {
	}
}
