/*
 * Lists welfare goods with a search entry and four filter buttons, building on GetGoodsFragment's
 * filter fields (mKeywords, mTypes, mBrands, mFunctions, mOrderBy) and on resetToRefresh, which
 * reloads the list after any change. Filters change in three ways: a PopWinFactory popup, the
 * search screen in OldModulesActivity whose result comes back with request code 0, and the clear
 * button. A filter button showing its default label means that filter is off; tapping a button
 * with any other label clears that filter instead of opening a popup. The empty-list message
 * depends on whether keyword, type or brand filters are set.
 */
package com.velreren.beautyshop.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.velreren.beautyshop.utils.PopWinFactory;
import com.velreren.beautyshopLib.sync.model.GoodsClass;
import com.velreren.beautyshopLib.utils.AnimUtils;
import com.velreren.listener.SimpleTextWatcher;
import com.velreren.utils.PControler2;

public class _8ShopkeeperWelfareFragment extends GetGoodsFragment {
    TextView tvSearch, tvPrompt;
    private View vFragment_sticky_search1;
    private Button tvType;
    private Button tvBrand;
    private Button tvFunctions;
    private Button tvSorting;
    private ImageView ivSearch;

    /**
     * Overridden with an empty body, so no super call runs and the menu is left untouched.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before the first resetToRefresh below, so the first load already asks for the
        // welfare class.
        mGoodsClass = GoodsClass.WELFARE;
        // Three views are inflated without a parent: the prompt header, the sticky search bar
        // (hidden below) and the filter header holding the four buttons and the search icon.
        LinearLayout slText = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fr_textview_proportion, null);
        final View stickyView = getActivity().getLayoutInflater().inflate(R.layout.fr_sticky_search, null);
        vFragment_sticky_search1 = getActivity().getLayoutInflater().inflate(R.layout.fr_search_header_new, null);
        tvType = (Button) vFragment_sticky_search1.findViewById(R.id.tvType);
        tvBrand = (Button) vFragment_sticky_search1.findViewById(R.id.tvBrand);
        tvFunctions = (Button) vFragment_sticky_search1.findViewById(R.id.tvFunctions);
        tvSorting = (Button) vFragment_sticky_search1.findViewById(R.id.tvSorting);
        ivSearch = (ImageView) vFragment_sticky_search1.findViewById(R.id.ivSearch);
        stickyView.setVisibility(View.GONE);
        tvSearch = (TextView) stickyView.findViewById(R.id.tvSearch);
        tvPrompt = ((TextView) slText.findViewById(R.id.prompt));
        tvPrompt.setText(R.string.shopkeeperPtopmt);
        AnimUtils.startMyShopLanding(tvPrompt);
        // Clearing resets keywords, types and brands but not functions or sort order, then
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
        // The clear button is visible only while the search text is not empty.
        tvSearch.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    ibClearSearch.setVisibility(View.VISIBLE);
                } else {
                    ibClearSearch.setVisibility(View.GONE);
                }
            }
        });
        // The prompt and the filter header are attached to the pull-to-refresh list, and the
        // returned empty view is kept for the parent class.
        mEmptyView = mPullRefreshListView.addHeaderStickyEmptyViews(slText, vFragment_sticky_search1, getPauseOnScrollListener());
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OldModulesActivity.class);
                intent.putExtra("FRAGMENT_ID", R.id.searchGoods);
                intent.putExtra("keywords", mKeywords);
                intent.putExtra("types", mTypes);
                intent.putExtra("brands", mBrands);
                // This path asks the search screen for on-shelf goods (isOnShelves true); the
                // ivSearch path passes false.
                intent.putExtra("classType", "1");//筛选类型
                intent.putExtra("isOnShelves", true);//筛选上架的或是全部
                startActivityForResult(intent, 0);
            }
        });
        // The adapter must be set before the first load, and the stored search text is restored
        // after the load starts.
        mAdapter = new GoodsAdapter();
        setListAdapter(mAdapter);
        resetToRefresh(R.string.loadingData);
        tvSearch.setText(searchText);
    }

    @Override
    public void onClicked(View v) {
        // A new popup factory is built on each click. Its callback checks the clicked view's id to
        // decide which field takes the chosen value, then reloads; a choice in the brand popup,
        // for example, sets mBrands.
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
            // Opens the full search screen, whose result returns to onActivityResult with request
            // code 0.
            case R.id.ivSearch:
                Intent intent = new Intent(getActivity(), OldModulesActivity.class);
                intent.putExtra("FRAGMENT_ID", R.id.searchGoods);
                intent.putExtra("keywords", mKeywords);
                intent.putExtra("types", mTypes);
                intent.putExtra("brands", mBrands);
                intent.putExtra("classType", "1");//筛选类型
                intent.putExtra("fragment", "0");
                intent.putExtra("isOnShelves", false);//筛选上架的或是全部
                startActivityForResult(intent, 0);
                break;
            case R.id.tvType:
                // If the button still shows its default label, a popup is anchored to it.
                // Otherwise the label, background, text color and the matching field are reset,
                // and the list reloads.
                if (tvType.getText().equals("类别")) {
                    popF.create("", (Button) vFragment_sticky_search1.findViewById(R.id.tvType));
                } else {
                    tvType.setText("类别");
                    tvType.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    tvType.setTextColor(android.graphics.Color.parseColor("#FF888888"));
                    mTypes = "";
                    resetToRefresh(R.string.loadingData);
                }
                break;
            case R.id.tvBrand:
                if (tvBrand.getText().equals("品牌")) {
                    popF.create("", (Button) vFragment_sticky_search1.findViewById(R.id.tvBrand));
                } else {
                    tvBrand.setText("品牌");
                    tvBrand.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    tvBrand.setTextColor(android.graphics.Color.parseColor("#FF888888"));
                    mBrands = "";
                    resetToRefresh(R.string.loadingData);
                }
                break;
            case R.id.tvFunctions:
                if (tvFunctions.getText().equals("功效")) {
                    // The functions popup receives the current mTypes, so its choices can depend
                    // on the selected type; the other popups get an empty string.
                    popF.create(mTypes, (Button) vFragment_sticky_search1.findViewById(R.id.tvFunctions));
                } else {
                    tvFunctions.setText("功效");
                    tvFunctions.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    tvFunctions.setTextColor(android.graphics.Color.parseColor("#FF888888"));
                    mFunctions = "";
                    resetToRefresh(R.string.loadingData);
                }
                break;
            case R.id.tvSorting:
                if (tvSorting.getText().equals("排序")) {
                    popF.create("", (Button) vFragment_sticky_search1.findViewById(R.id.tvSorting));
                } else {
                    tvSorting.setText("排序");
                    tvSorting.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    tvSorting.setTextColor(android.graphics.Color.parseColor("#FF888888"));
                    mOrderBy = "";
                    resetToRefresh(R.string.loadingData);
                }
                break;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected String onShelvesType() {
        // Tells the parent to load shelf type "1".
        return "1";
    }

    @Override
    protected String getEmptyText() {
        // A search-specific message appears when keywords, types or brands are set; the functions
        // and sort filters do not count here.
        if (PControler2.isNotEmpty(mKeywords) || PControler2.isNotEmpty(mTypes) || PControler2.isNotEmpty(mBrands))
            return getString(R.string.noRelativeSearchGoods);
        return getString(R.string.noRelativeDatas_ptrRetry2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request code 0 comes from both search entries, tvSearch and ivSearch.
            if (requestCode == 0) {
                mKeywords = data.getStringExtra("keywords");
                mTypes = data.getStringExtra("types");
                mBrands = data.getStringExtra("brands");
                // Display names come back alongside the ids. A non-empty name is shown highlighted
                // on its button, and an empty one puts back the default label and colors.
                String typeNames = data.getStringExtra("typeNames");
                String brandNames = data.getStringExtra("brandNames");
                if (tvType != null && !typeNames.isEmpty()) {
                    tvType.setText(typeNames);
                    tvType.setBackgroundResource(R.drawable.bg_search_selected);
                    tvType.setTextColor(android.graphics.Color.WHITE);
                } else if (tvType != null) {
                    tvType.setText("类别");
                    tvType.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    tvType.setTextColor(android.graphics.Color.parseColor("#FF888888"));
                }
                if (tvBrand != null && !brandNames.isEmpty()) {
                    tvBrand.setText(brandNames);
                    tvBrand.setBackgroundResource(R.drawable.bg_search_selected);
                    tvBrand.setTextColor(android.graphics.Color.WHITE);
                } else if (tvBrand != null) {
                    tvBrand.setText("品牌");
                    tvBrand.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    tvBrand.setTextColor(android.graphics.Color.parseColor("#FF888888"));
                }
                // Reloads with the searching message instead of the plain loading message.
                resetToRefresh(R.string.searchingData);
            }
        }
    }
}
