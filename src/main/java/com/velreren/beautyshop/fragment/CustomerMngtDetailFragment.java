/*
 * Shows one customer's details above that customer's order list, and sets a reminder alarm for
 * that customer. onViewCreated attaches a header and a sticky view to the pull-to-refresh list and
 * reads the Customer from the hosting activity's intent. It then sets the inherited customer id
 * and order type, and fills the header with text and an avatar. onActivityResult takes a chosen
 * reminder time and schedules a wake-up broadcast to MyAlarmReceiver that carries the same
 * customer, so it relies on mCustomer having been set first.
 */
package com.velreren.beautyshop.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.velreren.beautyshop.MyAlarmReceiver;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.Customer;
import com.velreren.beautyshop.utils.ColorGenerator;
import com.velreren.utils.PControler2;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

public class CustomerMngtDetailFragment extends GetOrdersFragment {
	public final static String VIEW_CARD_VIEW = "detail:header:cardview";
	/**
	 * ivPic shows the generated letter avatar and ivPic1 shows a loaded photo; each branch below
	 * makes one visible and hides the other.
	 */
	public ImageView ivPic;
	public ImageView ivPic1;
	Customer mCustomer;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		LinearLayout headerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fr_customermngt_detail_header, null);
		LinearLayout stickyView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fr_customermngt_detail_sticky, null);
		// The returned view is stored as the list's empty view, and the pause-on-scroll listener
		// is handed to the list along with both layouts.
		mEmptyView = mPullRefreshListView.addHeaderStickyEmptyViews(headerView, stickyView, getPauseOnScrollListener());
		mAdapter = new OrdersAdapter();

		TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder().round();
		ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;

		setListAdapter(mAdapter);
		// The activity must carry a serialized Customer under "customer"; without it the getId
		// call below throws a NullPointerException.
		mCustomer = (Customer) getActivity().getIntent().getSerializableExtra("customer");
		mCustomerId = mCustomer.getId();
		mOrderType = OrderType.ALL;

		mPullRefreshListView.setRefreshing(false);

		ivPic = (ImageView) headerView.findViewById(R.id.ivPic);
		ivPic1 = (ImageView) headerView.findViewById(R.id.ivPic1);
		TextView tvName = (TextView) headerView.findViewById(R.id.tvName);
		TextView tvPhone = (TextView) headerView.findViewById(R.id.tvPhone);
		TextView tvWeixinNo = (TextView) headerView.findViewById(R.id.tvWeixinNo);
		TextView tvTurnover = (TextView) headerView.findViewById(R.id.tvTurnover);
		tvName.setText(mCustomer.getName());
		tvPhone.setText(mCustomer.getPhone());
		// Despite its name, this view shows the last-deal-time label followed by the value.
		tvWeixinNo.setText(getString(R.string.last_deal_time) + mCustomer.getLastDealTime());
		tvTurnover.setText(getString(R.string.turnover_) + mCustomer.getTurnover());
		if (PControler2.isNotEmpty(mCustomer.getImgUrl())) {
			ivPic.setVisibility(View.INVISIBLE);
			ivPic1.setVisibility(View.VISIBLE);

			// Relative image paths are resolved against the server address
			if (mCustomer.getImgUrl().contains("http")) {
				Picasso.with(getActivity()).load(mCustomer.getImgUrl()).into(ivPic1);
			} else {
				// For example, a stored path "/img/a.jpg" is appended directly to the fixed server
				// address; any URL containing "http" anywhere is loaded as is.
				Picasso.with(getActivity()).load("http://server.shop.example" + mCustomer.getImgUrl()).into(ivPic1);
			}
		} else if (PControler2.isNotEmpty(mCustomer.getName())) {
			// No image: show the first letter of the name on a colored circle
			ivPic1.setVisibility(View.INVISIBLE);
			ivPic.setVisibility(View.VISIBLE);
			// The circle's color is chosen from the phone number, while its letter comes from the
			// name.
			TextDrawable drawable = mDrawableBuilder.build(String.valueOf(mCustomer.getName().charAt(0)),
					mColorGenerator.getColor(mCustomer.getPhone()));
			ivPic.setImageDrawable(drawable);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected String getEmptyText() {
		return getString(R.string.noRelativeDatas_ptrRetry);
	}

	// 提醒设置
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Only request code 0 with an OK result schedules a reminder, and the result intent
			// must then carry a Calendar under "calendar".
			if (requestCode == 0) {
				Calendar calendar = (Calendar) data.getSerializableExtra("calendar");
				PControler2.makeToast(getActivity(), "提醒时间：" + calendar.getTime().toLocaleString(), Toast.LENGTH_LONG);
				Intent myIntent = new Intent(getActivity(), MyAlarmReceiver.class);
				myIntent.putExtra("customer", mCustomer);
				// One request code per customer, so each customer keeps its own alarm with its own extras.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), mCustomer.getId().hashCode(), myIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
				// RTC_WAKEUP reads the time as wall-clock time and wakes the device. Because the
				// PendingIntent is matched per customer, setting it again replaces that customer's
				// earlier alarm.
				alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
			}
		}
	}

}
