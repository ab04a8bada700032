/*
 * Shows a pull-to-refresh list of goods of class GoodsClass.PROFESSION, under a header and a
 * sticky bar holding four filter buttons (type, brand, effect, sort) and a search icon. Tapping a
 * filter button at its default label opens a PopWinFactory picker, whose callback stores the pick
 * in the matching inherited filter field and reloads. Tapping it at any other label resets the
 * label and the field and reloads. The search icon opens a search screen with request code 0, and
 * its result replaces keywords, types and brands, relabels the type and brand buttons and reloads.
 * Every reload here goes through the inherited resetToRefresh, which works from these shared
 * filter fields.
 */
package com.velreren.beautyshop.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velreren.beautyshop.OldModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.utils.PControler;
import com.velreren.beautyshop.utils.PopWinFactory;
import com.velreren.beautyshopLib.sync.model.GoodsClass;
import com.velreren.beautyshopLib.utils.AnimUtils;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.utils.PControler2;

/**
 *
 * 专业装备
 */
public class _10ProfessionalGoodsFragment extends GetGoodsFragment {

	/**
	 * Sticky filter bar; kept as a field so onClicked can look up the button that anchors each
	 * picker.
	 */
	private View stickyView1;

	/**
	 * The label on each button doubles as its filter state: the default text means no filter is
	 * set for that field.
	 */
	private Button tvType, tvBrand, tvFunctions, tvSorting;

	/**
	 * Prompt line of the commission header; it is filled and animated even when the plain header
	 * is the one added.
	 */
	TextView tvPrompt;

	/**
	 * Supplies an empty string as the shelves type to the inherited loading code.
	 */
	@Override
	protected String onShelvesType() {
		return "";
	}

	/**
	 * Left empty, so this screen adds nothing to the options menu.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Set before the resetToRefresh at the end of this method, so that first load uses the
		// professional goods class.
		mGoodsClass = GoodsClass.PROFESSION;

		LinearLayout simpleHeaderView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fr_textview_proportion, null);
		LinearLayout simpleHeaderView1 = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fr_simple_header, null);
		stickyView1 = getActivity().getLayoutInflater().inflate(R.layout.fr_search_header_new, null);

		tvType = (Button) stickyView1.findViewById(R.id.tvType);
		tvBrand = (Button) stickyView1.findViewById(R.id.tvBrand);
		tvFunctions = (Button) stickyView1.findViewById(R.id.tvFunctions);
		tvSorting = (Button) stickyView1.findViewById(R.id.tvSorting);
		// The prompt comes from simpleHeaderView, the layout that only logged-in non-customers are
		// shown.
		tvPrompt = (TextView) simpleHeaderView.findViewById(R.id.prompt);

		// 已登录的非顾客用户显示分润比例头部
		if (!Const.user(getActivity()).isCustomer() && PControler.isLogin(getActivity(),false)) {
			// The returned view is kept as mEmptyView, which getEmptyText-based screens restyle;
			// the sticky filter bar is the same in both branches.
			mEmptyView = mPullRefreshListView.addHeaderStickyEmptyViews(simpleHeaderView, stickyView1, getPauseOnScrollListener());
		} else {
			mEmptyView = mPullRefreshListView.addHeaderStickyEmptyViews(simpleHeaderView1, stickyView1, getPauseOnScrollListener());
		}
		tvPrompt.setText("本区分润比例：自营店15%、直营店10%、分店5%");
		AnimUtils.startMyShopLanding(tvPrompt);
		mAdapter = new GoodsAdapter();
		setListAdapter(mAdapter);
		resetToRefresh(R.string.loadingData);
	}

	@Override
	public void onClicked(final View v) {
		// A new factory is requested on every click, the search icon included. Its callback closes
		// over v, so a pick lands in the field of whichever button opened the picker; an unmatched
		// id only reloads.
		PopWinFactory popF = PopWinFactory.getInstance(this, new PopWinFactory.Click() {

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
		// 筛选按钮显示默认文字时弹出选择框，否则清除该筛选条件
		switch (v.getId()) {

		// Hands the current keywords, types and brands to the search screen, with classType "-1";
		// request code 0 is the one onActivityResult reads back.
		case R.id.ivSearch: {
			Intent intent = new Intent(getActivity(), OldModulesActivity.class);
			intent.putExtra("FRAGMENT_ID", R.id.searchGoods);
			intent.putExtra("keywords", mKeywords);
			intent.putExtra("types", mTypes);
			intent.putExtra("brands", mBrands);
			intent.putExtra("classType", "-1");
			intent.putExtra("fragment", "0");
			startActivityForResult(intent, 0);
			break;
		}
		case R.id.tvType:
			// Once onActivityResult has put a type name on this button, the label no longer equals
			// "类别", so the next tap clears the filter instead of opening the picker.
			if (tvType.getText().equals("类别")) {
				popF.create("", (Button) stickyView1.findViewById(R.id.tvType));
			} else {
				tvType.setText("类别");
				tvType.setBackgroundColor(Color.TRANSPARENT);
				// Grey text and a transparent background restore the unselected look.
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
				// Only the effect picker receives mTypes; the other pickers receive an empty
				// string.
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
				mOrderBy = "";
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
	protected String getEmptyText() {
		// The plain no-data text shows only when keywords, types and brands are all empty;
		// mFunctions and mOrderBy do not affect the choice.
		if (!PControler2.isNotEmpty(mKeywords) && !PControler2.isNotEmpty(mTypes) && !PControler2.isNotEmpty(mBrands)) {
			return getString(R.string.noRelativeDatas_ptrRetry2);
		} else {
			return getString(R.string.noRelativeSearchGoods);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed searches change nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				mKeywords = data.getStringExtra("keywords");
				mTypes = data.getStringExtra("types");
				mBrands = data.getStringExtra("brands");
				String typeNames = data.getStringExtra("typeNames");
				String brandNames = data.getStringExtra("brandNames");
				// A button is relabelled only when its name string is non-empty; an empty name
				// leaves the label and look as they were.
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

				// Uses the searching message rather than the loading one, since the filters came
				// from a search.
				resetToRefresh(R.string.searchingData);
				break;

			default:
				break;
			}
		}
	}
}
