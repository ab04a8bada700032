/*
 * Shows the user's shop header (icon, name, share link, prompt) above a goods list supplied by
 * GetGoodsFragment, with a filter bar of type, brand, function and sorting buttons. When a filter
 * button shows its default label, tapping it opens a PopWinFactory popup; its callback stores the
 * choice in the matching inherited filter field and reloads through resetToRefresh. When the label
 * shows a selection, tapping it clears that filter and reloads. Results from the search screen
 * (request 1) set keywords, types and brands and relabel the buttons. Results from profile editing
 * (request 2) reload the icon and shop name.
 */
package com.velreren.beautyshop.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.activity.ModulesActivity;
import com.velreren.beautyshop.OldModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.utils.PopWinFactory;
import com.velreren.beautyshopLib.utils.AnimUtils;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.beautyshopLib.utils.Urls;
import com.velreren.listener.SimpleTextWatcher;
import com.velreren.text.CatchLinkMovementMethod;
import com.velreren.utils.PControler2;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class _0MyBeautyShopFragment extends GetGoodsFragment {
	private ImageView ivShopIcon, ivSearch;
	/**
	 * The share link view keeps the shown URL as text and the icon URI as its tag; sharing uses
	 * both.
	 */
	TextView tvPrompt, tvShopName, tvShoplink, tvSearch;
	private Button tvType, tvBrand, tvFunctions, tvSorting;
	private LinearLayout stickyView1;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClicked(View v) {
		// A new popup factory is built on each click. Its callback compares the clicked view's id
		// to choose which filter field receives the selection.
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
		switch (v.getId()) {
		// Both profile-editing paths use request code 2, so returning reloads the icon and name.
		case R.id.editData:
			Intent intent = new Intent(getActivity(), OldModulesActivity.class);
			intent.putExtra("FRAGMENT_ID", R.id.editData);
			startActivityForResult(intent, 2);
			break;
		case R.id.ivShopIcon:
			ModulesActivity.newFragment(this, DataEditFragment.class, R.string.editData, 2);
			break;
		case R.id.tvCopyAddress:
			// Before Honeycomb, only the text ClipboardManager exists; later versions store a
			// ClipData with a label.
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipboardMgr = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				clipboardMgr.setText(tvShoplink.getText().toString());
			} else {
				android.content.ClipboardManager clipboardMgr = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Shoplink", tvShoplink.getText().toString());
				clipboardMgr.setPrimaryClip(clip);
			}
			PControler2.makeToast(getActivity(), R.string.copySuccess, Toast.LENGTH_LONG);
			break;
		case R.id.tvShare:
			shareWebUrl(tvShoplink.getText().toString(), tvShoplink.getTag());
			break;
		case R.id.ivSearch:
			// The search screen receives the current keywords, types and brands and answers with
			// request code 1.
			intent = new Intent(getActivity(), OldModulesActivity.class);
			intent.putExtra("FRAGMENT_ID", R.id.searchGoods);
			intent.putExtra("keywords", mKeywords);
			intent.putExtra("types", mTypes);
			intent.putExtra("brands", mBrands);
			intent.putExtra("classType", "0");
			intent.putExtra("fragment", "0");
			intent.putExtra("isOnShelves", true);
			startActivityForResult(intent, 1);
			break;
		case R.id.tvType:
			// The default label means no type filter is active, so the popup opens anchored on
			// this button. After a selection the label shows the chosen names, so a second tap
			// clears the filter, restores the grey transparent look and reloads.
			if (tvType.getText().equals("类别")) {
				popF.create("", (Button) stickyView1.findViewById(R.id.tvType));
			} else {
				tvType.setText("类别");
				tvType.setBackgroundColor(Color.TRANSPARENT);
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
				// Unlike the other buttons, the function popup gets the current type selection
				// instead of an empty string.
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
				// Clearing the sort resets the order to "5", not to an empty value.
				mOrderBy = "5";
				resetToRefresh(R.string.loadingData);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void setFitsSystemWindows() {
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPullRefreshListView.getLoadingLayoutProxy().setTextColor(Color.WHITE);
		mPullRefreshListView.setParallaxImageResource(R.drawable.bg_myshop_header);

		LinearLayout headerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fr_mybeautyshop_header, null);
		LinearLayout stickyView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fr_mybeautyshop_sticky, null);
		stickyView1 = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fr_search_header_new, null);
		// This view stays hidden, yet its search field and clear button are still wired up below.
		stickyView.setVisibility(View.GONE);

		tvType = (Button) stickyView1.findViewById(R.id.tvType);
		tvBrand = (Button) stickyView1.findViewById(R.id.tvBrand);
		tvFunctions = (Button) stickyView1.findViewById(R.id.tvFunctions);
		tvSorting = (Button) stickyView1.findViewById(R.id.tvSorting);
		ivSearch = (ImageView) stickyView1.findViewById(R.id.ivSearch);
		tvSearch = (TextView) stickyView.findViewById(R.id.tvSearch);

		tvPrompt = (TextView) headerView.findViewById(R.id.prompt);
		tvPrompt.setText("本区分润比例：自营店15%、直营店10%、分店5%");
		AnimUtils.startMyShopLanding(tvPrompt);

		// Clearing resets keywords, types and brands, but not function or sort order, then
		// reloads.
		final View ibClearSearch = stickyView.findViewById(R.id.ibClearSearch);
		ibClearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvSearch.setText("");
				mKeywords = "";
				mTypes = "";
				mBrands = "";
				resetToRefresh(R.string.loadingData);
			}
		});
		tvSearch.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button shows only while the search field has text.
				if (s.length() > 0) {
					ibClearSearch.setVisibility(View.VISIBLE);
				} else {
					ibClearSearch.setVisibility(View.GONE);
				}
			}
		});
		// The header and filter bar go into the list. The returned empty view is styled later in
		// getEmptyText.
		mEmptyView = mPullRefreshListView.addHeaderStickyEmptyViews(headerView, stickyView1, getPauseOnScrollListener());
		tvShoplink = (TextView) headerView.findViewById(R.id.tvShoplink);
		tvShoplink.setText(Urls.getShopShareUrl(getActivity()));
		tvShoplink.setLinkTextColor(getResources().getColor(R.color.white));
		// Tapping a link in the shop URL opens it in the in-app WebViewFragment.
		tvShoplink.setMovementMethod(new CatchLinkMovementMethod() {
			@Override
			public void onCatchLink(String link) {
				ModulesActivity.newInstance(getActivity(), WebViewFragment.class, 0, link);
			}
		});
		tvShoplink.setVisibility(View.INVISIBLE);
		ivShopIcon = (ImageView) headerView.findViewById(R.id.ivShopIcon);
		String iconUrl = Const.user(getActivity()).getIconUrl();
		String imageUri;
		// An icon URL without "http" is treated as relative and gets the server prefix. For
		// example, "/img/a.png" becomes the prefix plus "/img/a.png". A full URL is used as it is.
		if (iconUrl == null || !iconUrl.contains("http")) {
			imageUri = "http://server.shop.example" + iconUrl;
		} else {
			imageUri = iconUrl;
		}
		// Memory and network caching are both disabled, so an edited icon shows up instead of a
		// stale copy.
		Picasso.with(getActivity()).load(imageUri).placeholder(R.drawable.data_ico).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(ivShopIcon);
		tvShoplink.setTag(imageUri);
		tvShopName = (TextView) headerView.findViewById(R.id.tvShopName);
		tvShopName.setText(Const.user(getActivity()).getName());

		mAdapter = new GoodsAdapter();
		setListAdapter(mAdapter);

		// The first load starts before the inherited searchText is put in the search field.
		resetToRefresh(R.string.loadingData);
		tvSearch.setText(searchText);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected String onShelvesType() {
		return "1";
	}

	@Override
	protected String getEmptyText() {
		// Each call restyles the empty view and makes it open the goods-to-shelves screen with
		// blank type, brand and search values.
		if (mEmptyView != null) {
			mEmptyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add_while, 0, 0, 0);
			mEmptyView.setBackgroundColor(getResources().getColor(R.color.bg_tv_pink));
			mEmptyView.setTextColor(getResources().getColor(R.color.white));
			mEmptyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), OldModulesActivity.class);
					intent.putExtra("FRAGMENT_ID", R.id.goods_to_shelves);
					intent.putExtra("typeId", "");
					intent.putExtra("brandId", "");
					intent.putExtra("searchText", "");
					startActivity(intent);
				}
			});
		}
		// Any of keywords, types or brands being set means the list is empty because of filtering.
		// Function filters are not considered.
		if (PControler2.isNotEmpty(mKeywords) || PControler2.isNotEmpty(mTypes) || PControler2.isNotEmpty(mBrands)) {
			return getString(R.string.noRelativeSearchGoods);
		} else {
			return getString(R.string.addGoodsHints);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Filters are replaced by the search screen's values. A button is relabelled and
				// highlighted only when the matching names are non-empty; otherwise it keeps its
				// current label.
				mKeywords = data.getStringExtra("keywords");
				mTypes = data.getStringExtra("types");
				mBrands = data.getStringExtra("brands");
				String typeNames = data.getStringExtra("typeNames");
				String brandNames = data.getStringExtra("brandNames");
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
				break;
			case 2:
				// The views may not exist yet, so the refresh is skipped until the view has been
				// created.
				if (ivShopIcon != null && tvShoplink != null) {
					String iconUrl = Const.user(getActivity()).getIconUrl();
					// absolute icon URLs are used as they are, relative ones get the server prefix
					String imageUri = (iconUrl != null && iconUrl.contains("http")) ? iconUrl : "http://server.shop.example" + iconUrl;
					Picasso.with(getActivity()).load(imageUri).placeholder(R.drawable.data_ico).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(ivShopIcon);
					tvShoplink.setTag(imageUri);
				}
				if (tvShopName != null) {
					tvShopName.setText(Const.user(getActivity()).getName());
				}
				break;
			default:
				break;
			}
		}
	}
}
