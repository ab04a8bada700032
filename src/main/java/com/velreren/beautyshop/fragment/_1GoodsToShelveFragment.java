/*
 * Shows the goods list with a sticky filter bar of category, brand, function and sort buttons plus
 * a search icon, built on the list loading of GetGoodsFragment. Each filter change writes one of
 * the shared query fields (mKeywords, mTypes, mBrands, mFunctions, mOrderBy) and then calls
 * resetToRefresh to reload. Searching opens OldModulesActivity with request code 0, and
 * onActivityResult copies the returned keywords, types and brands back into those fields and
 * restyles the category and brand buttons. A filter button at its default label opens a
 * PopWinFactory popup; otherwise a tap resets it and clears its field.
 */
package com.velreren.beautyshop.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velreren.beautyshop.OldModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.utils.PopWinFactory;
import com.velreren.beautyshop.widget.PointerPopupWindow;
import com.velreren.listener.SimpleTextWatcher;
import com.velreren.utils.PControler2;

public class _1GoodsToShelveFragment extends GetGoodsFragment {
	private PointerPopupWindow pointerPopupWindow;
	/**
	 * Sticky filter bar holding the four filter buttons and the search icon; onClicked looks the
	 * buttons up in it again to anchor each popup.
	 */
	private LinearLayout stickyView1;
	private Button tvType, tvBrand, tvFunctions, tvSorting;
	private ImageView ivSearch;
	TextView tvSearch;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LinearLayout simpleHeaderView = (LinearLayout) getActivity().getLayoutInflater().inflate(
				R.layout.fr_simple_header, null);
		View stickyView = getActivity().getLayoutInflater().inflate(R.layout.fr_sticky_search1,
				null);

		stickyView1 = (LinearLayout) getActivity().getLayoutInflater().inflate(
				R.layout.fr_search_header_new, null);

		tvType = (Button) stickyView1.findViewById(R.id.tvType);
		tvBrand = (Button) stickyView1.findViewById(R.id.tvBrand);
		tvFunctions = (Button) stickyView1.findViewById(R.id.tvFunctions);
		tvSorting = (Button) stickyView1.findViewById(R.id.tvSorting);
		ivSearch = (ImageView) stickyView1.findViewById(R.id.ivSearch);

		// The search bar is hidden and is not passed to the list below, where only
		// simpleHeaderView and stickyView1 go, so its text changes only through code such as the
		// setText at the end.
		stickyView.setVisibility(View.GONE);
		tvSearch = (TextView) stickyView.findViewById(R.id.tvSearch);
		final View ibClearSearch = stickyView.findViewById(R.id.ibClearSearch);
		ibClearSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tvSearch.setText("");
				// Clearing the search drops keywords, category and brand together but keeps
				// mFunctions and mOrderBy.
				mKeywords = "";
				mTypes = "";
				mBrands = "";
				resetToRefresh(R.string.loadingData);
			}
		});
		tvSearch.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button shows only while the field has text; a length of zero hides it
				// with GONE, so it takes no space.
				if (s.length() > 0)
					ibClearSearch.setVisibility(View.VISIBLE);
				else
					ibClearSearch.setVisibility(View.GONE);
			}
		});
		mEmptyView = mPullRefreshListView.addHeaderStickyEmptyViews(simpleHeaderView, stickyView1,
				getPauseOnScrollListener());

		tvSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 0 is the one onActivityResult accepts, so the returned filters come
				// back into this fragment.
				Intent intent = new Intent(getActivity(), OldModulesActivity.class);
				intent.putExtra("FRAGMENT_ID", R.id.searchGoods);
				intent.putExtra("keywords", mKeywords);
				intent.putExtra("types", mTypes);
				intent.putExtra("brands", mBrands);
				intent.putExtra("classType", "-1");
				intent.putExtra("isOnShelves", false);
				startActivityForResult(intent, 0);
			}
		});

		// The adapter is installed before the first resetToRefresh so the initial load has
		// somewhere to go.
		mAdapter = new GoodsAdapter();
		setListAdapter(mAdapter);
		resetToRefresh(R.string.loadingData);

		// Set after the text watcher is attached, so a non-empty searchText also makes the clear
		// button visible.
		tvSearch.setText(searchText);

	}

	@Override
	public void onClicked(View v) {
		// a filter button opens its popup when unset, otherwise it is reset to its default label
		final PopWinFactory popF = PopWinFactory.getInstance(this, new PopWinFactory.Click() {

			// One callback serves all four buttons and tells them apart by the id of the clicked
			// view v. For example, a choice in the brand popup lands in mBrands, and the list then
			// reloads with it.
			@Override
			public void getTypeNew(String type) {
				if (v.getId() == R.id.tvType) {
					mTypes = type;
				} else if (v.getId() == R.id.tvBrand) {
					mBrands = type;
				} else if (v.getId() == R.id.tvFunctions) {
					mFunctions = type;
				} else if (v.getId() == R.id.tvSorting) {
					mOrderBy = type;
				}
				resetToRefresh(R.string.loadingData);
			}
		});
		switch (v.getId()) {
		case R.id.ivSearch:
			Intent intent = new Intent(getActivity(), OldModulesActivity.class);
			intent.putExtra("FRAGMENT_ID", R.id.searchGoods);
			intent.putExtra("keywords", mKeywords);
			intent.putExtra("types", mTypes);
			intent.putExtra("brands", mBrands);
			intent.putExtra("classType", "-1");
			// Unlike the launch from tvSearch, this one also sends fragment "0".
			intent.putExtra("fragment", "0");
			intent.putExtra("isOnShelves", false);
			startActivityForResult(intent, 0);
			break;
		case R.id.tvType:
			if (tvType.getText().equals("类别")) {
				popF.create("", (Button) stickyView1.findViewById(R.id.tvType));
			} else {
				tvType.setText("类别");
				tvType.setBackgroundColor(Color.TRANSPARENT);
				// Grey text on a transparent background undoes the selected style that
				// onActivityResult applies.
				tvType.setTextColor(Color.parseColor("#FF888888"));
				mTypes = "";
				resetToRefresh(R.string.loadingData);
			}
			break;
		case R.id.tvBrand:
			if (tvBrand.getText().equals("品牌")) {
				popF.create("", (Button) stickyView1.findViewById(R.id.tvBrand));
			} else {
				tvBrand.setText("品牌");
				tvBrand.setBackgroundColor(Color.TRANSPARENT);
				tvBrand.setTextColor(Color.parseColor("#FF888888"));
				mBrands = "";
				resetToRefresh(R.string.loadingData);
			}
			break;
		case R.id.tvFunctions:
			if (tvFunctions.getText().equals("功效")) {
				// Only the functions popup gets the current mTypes as its first argument; the
				// other popups get an empty string.
				popF.create(mTypes, (Button) stickyView1.findViewById(R.id.tvFunctions));
			} else {
				tvFunctions.setText("功效");
				tvFunctions.setBackgroundColor(Color.TRANSPARENT);
				tvFunctions.setTextColor(Color.parseColor("#FF888888"));
				mFunctions = "";
				resetToRefresh(R.string.loadingData);
			}
			break;
		case R.id.tvSorting:
			if (tvSorting.getText().equals("排序")) {
				popF.create("", (Button) stickyView1.findViewById(R.id.tvSorting));
			} else {
				tvSorting.setText("排序");
				tvSorting.setBackgroundColor(Color.TRANSPARENT);
				tvSorting.setTextColor(Color.parseColor("#FF888888"));
				// Resetting the sort restores mOrderBy to "5" rather than an empty string, unlike
				// the other three filters.
				mOrderBy = "5";
				resetToRefresh(R.string.loadingData);
			}
			break;
		}
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	protected String onShelvesType() {
		// A fixed "0" is this fragment's answer to the base class's on-shelves hook.
		return "0";
	}

	@Override
	protected String getEmptyText() {
		// The search-specific message appears when any of keywords, types or brands is set.
		// mFunctions and mOrderBy are not checked, so a function filter alone yields the retry
		// message.
		if (PControler2.isNotEmpty(mKeywords) || PControler2.isNotEmpty(mTypes)
				|| PControler2.isNotEmpty(mBrands)) {
			return getString(R.string.noRelativeSearchGoods);
		}
		return getString(R.string.noRelativeDatas_ptrRetry);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both search launches use request code 0; cancelled results leave the current filters
		// untouched.
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			mKeywords = data.getStringExtra("keywords");
			mTypes = data.getStringExtra("types");
			mBrands = data.getStringExtra("brands");
			String typeNames = data.getStringExtra("typeNames");
			String brandNames = data.getStringExtra("brandNames");
			// The null check covers a result that arrives before onViewCreated has bound the
			// buttons. An empty name leaves the button's label and style as they were, even though
			// mTypes or mBrands was replaced above.
			if (tvType != null && !typeNames.isEmpty()) {
				tvType.setText(typeNames);
				tvType.setBackgroundResource(R.drawable.bg_search_selected);
				tvType.setTextColor(Color.WHITE);
			}
			if (tvBrand != null && !brandNames.isEmpty()) {
				tvBrand.setText(brandNames);
				tvBrand.setBackgroundResource(R.drawable.bg_search_selected);
				tvBrand.setTextColor(Color.WHITE);
			}
			resetToRefresh(R.string.searchingData);
			Log.d("BasePtrListFragment", "keywords:" + mKeywords + ", types:" + mTypes + ", brands:" + mBrands);
		}
	}
}
