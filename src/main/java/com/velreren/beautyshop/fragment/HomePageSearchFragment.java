package com.velreren.beautyshop.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.velreren.beautyshop.R;
import com.velreren.utils.Const2;

/**
 * The home-page search result: the goods found for the keywords, types and brands of the intent,
 * grouped by goods class.
 */
public class HomePageSearchFragment extends GetHomePageSearchGoodsFragemeent {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fr_homepage_search, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ExpandableListView elvGoods = (ExpandableListView) view.findViewById(R.id.elvGoods);
		elvGoods.setAdapter(mAdapter);
		new GetSearchGoodsTask(1).executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}
}
