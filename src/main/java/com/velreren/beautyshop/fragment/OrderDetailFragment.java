/*
 * Shows one order's details: an order-info header and a recipient header above a list of the
 * order's goods filled by OrderGoodsAdapter. onViewCreated adds the headers, pads the list sides
 * and starts the refresh. When the base class delivers the Order, onGetOrderFinish turns off
 * pull-to-refresh and marks the list complete. It then fills the order number, creation time,
 * status and recipient fields. The express-tracking link is enabled only when both the express
 * name and number are non-empty.
 */
package com.velreren.beautyshop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velreren.beautyshop.OldModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.Goods;
import com.velreren.beautyshop.model.Order;
import com.velreren.beautyshopLib.utils.Urls;
import com.velreren.utils.PControler2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

public class OrderDetailFragment extends GetOrderDetailFragment {
	View header;
	View header1;
	View header2;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		header = getActivity().getLayoutInflater().inflate(R.layout.fr_order_detail_order_info, null);
		header1 = getActivity().getLayoutInflater().inflate(R.layout.fr_order_detail_return_info, null);
		header2 = getActivity().getLayoutInflater().inflate(R.layout.fr_order_detail_recipient_info, null);
		// Headers are added before the adapter is set below. Older ListView versions reject header
		// views added after an adapter.
		mPullRefreshListView.getRefreshableView().addHeaderView(header);
		mPullRefreshListView.getRefreshableView().addHeaderView(header2);

		// The eight_dp dimension is converted to whole pixels and used as left and right padding
		// only.
		int eight_dp = (int) getResources().getDimension(R.dimen.eight_dp);
		mPullRefreshListView.getRefreshableView().setPadding(eight_dp, 0, eight_dp, 0);

		setEmptyText(getString(R.string.loadingData));

		mAdapter = new OrderGoodsAdapter();
		setListAdapter(mAdapter);
		// Starts the refreshing state without scrolling the list to show its header.
		mPullRefreshListView.setRefreshing(false);
	}

	@Override
	public void onGetDatasFinish(ArrayList<Goods> dataList, String msg) {
		super.onGetDatasFinish(dataList, msg);
	}

	@Override
	protected void onGetOrderFinish(Order mOrder) {
		if (mOrder != null) {
			// The whole order arrives in one response, so further pulls are turned off and
			// mIsEndOfList marks the list complete.
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			mIsEndOfList = true;

			TextView tvOrderNo = (TextView) header.findViewById(R.id.tvOrderNo);
			TextView tvCreateTime = (TextView) header.findViewById(R.id.tvCreateTime);
			TextView tvStatus = (TextView) header.findViewById(R.id.tvStatus);
			tvOrderNo.setText(mOrder.getNo());
			tvCreateTime.setText(mOrder.getCreateTime());
			tvStatus.setText(mOrder.getOrderType().strId);

			TextView tvRecipients = (TextView) header2.findViewById(R.id.tvRecipients);
			TextView tvTel = (TextView) header2.findViewById(R.id.tvTel);
			TextView tvAddress = (TextView) header2.findViewById(R.id.tvAddress);
			TextView tvPostcode = (TextView) header2.findViewById(R.id.tvPostcode);
			final TextView expressInfo = (TextView) header2.findViewById(R.id.expressInfo);
			tvRecipients.setText(mOrder.getLinkMan());
			tvTel.setText(mOrder.getMobile());
			// The address parts are joined with no separators.
			tvAddress.setText(mOrder.getProvince() + mOrder.getCity() + mOrder.getCounty() + mOrder.getArea());
			tvPostcode.setText(mOrder.getPostcode());
			final String expressName = mOrder.getExpressName();
			final String expressNo = mOrder.getExpressNo();
			// Both the express name and number must be non-empty for the link to work. Otherwise
			// the view is disabled and gets no listener.
			if (PControler2.isNotEmpty(expressName) && PControler2.isNotEmpty(expressNo)) {
				expressInfo.setClickable(true);
				expressInfo.setEnabled(true);
				expressInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), OldModulesActivity.class);
						// Passes the clicked view's id as FRAGMENT_ID, with the tracking URL built
						// from the express name and number.
						intent.putExtra("FRAGMENT_ID", v.getId());
						intent.putExtra("url", Urls.getExpresssUrl(expressName, expressNo));
						startActivity(intent);
					}
				});
			} else {
				expressInfo.setEnabled(false);
			}
		}
	}

	@Override
	protected String getEmptyText() {
		// Fills the format placeholder of noFormatOrders with an empty string.
		return getString(R.string.noFormatOrders, "");
	}
}
