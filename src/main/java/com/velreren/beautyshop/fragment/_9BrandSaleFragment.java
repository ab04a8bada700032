/*
 * Shows the discounted-goods list with a sticky filter bar holding type, brand, functions and
 * sorting buttons plus a search icon. The filter state is kept in the inherited fields mKeywords,
 * mTypes, mBrands, mFunctions and mOrderBy, and each change to them is followed by resetToRefresh
 * to reload the list. Filters reach those fields in two ways. A PopWinFactory popup writes the
 * chosen value through its callback. A search screen started with request code 0 returns values
 * that onActivityResult copies back and shows on the buttons. A button that shows its default
 * label opens a chooser, and any other label clears that filter instead.
 */
package com.velreren.beautyshop.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.velreren.listener.SimpleTextWatcher;
import com.velreren.utils.PControler2;

public class _9BrandSaleFragment extends GetGoodsFragment
{	
	private ImageView ivSearch;
	private Button tvType;
	private Button tvBrand;
	private Button tvFunctions;
	private Button tvSorting;
	TextView tvSearch;
	private View stickyView1;


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Assigned after super.onViewCreated and before the first resetToRefresh at the end of
		// this method.
		mGoodsClass = GoodsClass.DISCOUNT;

		LinearLayout simpleHeaderView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fr_textview_proportion, null);
		// stickyView holds the search box and its clear button; it is set to GONE and is not
		// handed to the list here, yet its listeners are still wired below.
		View stickyView = getActivity().getLayoutInflater().inflate(R.layout.fr_sticky_search, null);
		LinearLayout simpleHeaderView1 = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fr_simple_header, null);
		
		// stickyView1 is the bar actually attached as the sticky header; its buttons are kept in
		// fields so onClicked and onActivityResult can relabel them later.
		stickyView1 = getActivity().getLayoutInflater().inflate(R.layout.fr_search_header_new, null);
        tvType = (Button) stickyView1.findViewById(R.id.tvType);
        tvBrand = (Button) stickyView1.findViewById(R.id.tvBrand);
        tvFunctions = (Button) stickyView1.findViewById(R.id.tvFunctions);
        tvSorting = (Button) stickyView1.findViewById(R.id.tvSorting);
        ivSearch = (ImageView) stickyView1.findViewById(R.id.ivSearch);
        
		tvSearch = (TextView) stickyView.findViewById(R.id.tvSearch);
		stickyView.setVisibility(View.GONE);
		
		TextView tvPrompt = ((TextView) simpleHeaderView.findViewById(R.id.prompt));
		// Only logged-in non-customer users see the profit-share prompt header
		if(Const.user(getActivity()).isCustomer() || !PControler.isLogin(getActivity(),false))
		{
			// Customers and logged-out users get the plain header, so tvPrompt is filled and
			// animated below even when its header is not attached.
			mEmptyView = mPullRefreshListView.addHeaderStickyEmptyViews(simpleHeaderView1, stickyView1, getPauseOnScrollListener());
		} else
		{
			mEmptyView = mPullRefreshListView.addHeaderStickyEmptyViews(simpleHeaderView, stickyView1, getPauseOnScrollListener());
		}
		
		tvPrompt.setText("本区分润比例：自营店5%、直营店5%、分店5%");
		
		AnimUtils.startMyShopLanding(tvPrompt);
		
		// Declared final so the anonymous text watcher below can toggle it.
		final View ibClearSearch = stickyView.findViewById(R.id.ibClearSearch);
		ibClearSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing resets keywords, types and brands only; mFunctions, mOrderBy and the
				// button labels stay as they were.
				tvSearch.setText("");
				mKeywords = "";
				mTypes = "";
				mBrands = "";
				resetToRefresh(R.string.loadingData);
			}
		});
		
		tvSearch.addTextChangedListener(new SimpleTextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The clear button is visible only while the box holds text; the setText("") in
				// the clear handler fires this watcher and hides it again.
				if(s.length() > 0)
				{
					ibClearSearch.setVisibility(View.VISIBLE);
				}
				else
				{
					ibClearSearch.setVisibility(View.GONE);
				}
			}});	
		
		tvSearch.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Opens the search screen with the current filters and request code 0, which
				// onActivityResult checks; this path sends isOnShelves true, while the ivSearch
				// path sends false plus a "fragment" extra.
				Intent intent = new Intent(getActivity(), OldModulesActivity.class);
				intent.putExtra("FRAGMENT_ID", R.id.searchGoods);
				intent.putExtra("keywords", mKeywords);
				intent.putExtra("types", mTypes);
				intent.putExtra("brands", mBrands);
				intent.putExtra("classType", "2");
				intent.putExtra("isOnShelves", true);
				startActivityForResult(intent, 0);
			}
		});
		
		// The adapter is attached before the first load so loaded rows have a place to go.
		mAdapter = new GoodsAdapter();
		setListAdapter(mAdapter);
		resetToRefresh(R.string.loadingData);
		// searchText is inherited; setting it fires the watcher so the clear button matches the
		// initial text.
		tvSearch.setText(searchText);
	}
	
	/**
	 * Empty override without a super call, so this fragment adds no menu changes.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
	}
	
	@Override
	public void onClicked(final View v)
	{
		
        // A new callback is built on every click and captures v, so the value picked in the popup
        // goes into the filter field that matches the clicked button's id, and the list then
        // reloads.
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
		}
		);
        switch (v.getId()) {
        case R.id.ivSearch:

			Intent intent = new Intent(getActivity(), OldModulesActivity.class);
			intent.putExtra("FRAGMENT_ID", R.id.searchGoods);
			intent.putExtra("keywords", mKeywords);
			intent.putExtra("types", mTypes);
			intent.putExtra("brands", mBrands);
			intent.putExtra("classType", "2");
			intent.putExtra("fragment","0");
			intent.putExtra("isOnShelves", false);
			startActivityForResult(intent, 0);
        	break;
        case R.id.tvType:
        	// Example: after a search result sets tvType to the chosen type names, tvType no
        	// longer shows its default label, so the next tap clears the type filter and restores
        	// the gray (#FF888888) transparent look instead of opening the popup.
        	if (tvType.getText().equals("类别")) {
				popF.create("",(Button)stickyView1.findViewById(R.id.tvType) );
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
				popF.create("",(Button)stickyView1.findViewById(R.id.tvBrand) );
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
				// Unlike the other buttons, which pass an empty string, the functions popup is
				// given the current mTypes.
				popF.create(mTypes,(Button)stickyView1.findViewById(R.id.tvFunctions) );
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
				popF.create("",(Button)stickyView1.findViewById(R.id.tvSorting) );
			} else {
	        	tvSorting.setText("排序");
				tvSorting.setBackgroundColor(Color.TRANSPARENT);
				tvSorting.setTextColor(Color.parseColor("#FF888888"));
				// Clearing the sort sets mOrderBy to "5" instead of an empty string, unlike the
				// other filters.
				mOrderBy = "5";
				resetToRefresh(R.string.loadingData);
			}	
        	break;
 
        }
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// Adds nothing beyond the base class behavior.
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	protected String onShelvesType()
	{
		// Reports "0" to the base fragment through this hook.
		return "0";
	}
	
	@Override
	protected String getEmptyText()
	{
		// With no keywords, types or brands set, the retry message is shown; if any one is set,
		// the no-search-results message is shown. mFunctions and mOrderBy play no part in this
		// choice.
		if(!PControler2.isNotEmpty(mKeywords) && !PControler2.isNotEmpty(mTypes) && !PControler2.isNotEmpty(mBrands))
		{
			
			return getString(R.string.noRelativeDatas_ptrRetry2);
		}
		else
		{
			return getString(R.string.noRelativeSearchGoods);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only a RESULT_OK reply to request code 0 is handled; the isEmpty calls below require
	    // that the reply carries typeNames and brandNames.
	    if(resultCode == Activity.RESULT_OK && requestCode == 0)
	    {
	    	mKeywords = data.getStringExtra("keywords");
			mTypes = data.getStringExtra("types");
			mBrands = data.getStringExtra("brands");
			String typeNames = data.getStringExtra("typeNames");
			String brandNames = data.getStringExtra("brandNames");
			
			// A button is relabeled and highlighted only when its names string is non-empty; with
			// an empty string it keeps its old label even though mTypes or mBrands was overwritten
			// above.
			if(tvType != null && !typeNames.isEmpty())
			{
				tvType.setText(typeNames);
				tvType.setBackgroundResource(R.drawable.bg_search_selected);
				tvType.setTextColor(Color.WHITE);
			}
			if(tvBrand != null && !brandNames.isEmpty())
			{
				tvBrand.setText(brandNames);
				tvBrand.setBackgroundResource(R.drawable.bg_search_selected);
				tvBrand.setTextColor(Color.WHITE);
			}
			resetToRefresh(R.string.searchingData);
	    }
	}
}
