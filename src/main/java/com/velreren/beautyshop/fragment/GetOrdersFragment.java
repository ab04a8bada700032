/*
 * Shows a paged list of a seller's orders fetched from a JSON endpoint, filtered by status,
 * customer, keyword and date range. A refresh asks for page 1 and a load-more asks for the next
 * page. Both run GetOrdersTask on the executor in Const2.LIMITED_TASK_EXECUTOR2. The task posts
 * the filter fields as form parameters in the background, then on the UI thread parses the orders,
 * shows a toast and passes the list to onGetDatasFinish. OrdersAdapter draws each order from its
 * first goods item and opens OldModulesActivity when a row is tapped.
 */
package com.velreren.beautyshop.fragment;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.beautyshop.OldModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.Order;
import com.velreren.beautyshop.model.ResourceMaker;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseLoaderPtrListFragment;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetOrdersFragment extends BaseLoaderPtrListFragment<Order> {
	/**
	 * Status filter sent with the request: its status is the value of the "type" parameter, except
	 * ALL, which sends an empty value.
	 */
	public static enum OrderTypeOut {
		ALL(0, R.string.all),
		NonPayment(1, R.string.nonpayment),
		WaitDelivery(2, R.string.wait_delivery),
		WaitSign(3, R.string.wait_sign),
		Completed(4, R.string.completed),
		Returned(5, R.string.returned),
		ReturnSuccess(6, R.string.return_success);

		public int status;
		public int strId;

		OrderTypeOut(int s, int strId_) {
			status = s;
			strId = strId_;
		}

		/**
		 * Turns 0 to 6 into the matching constant; any other number, negative or too large, falls
		 * back to ALL rather than throwing.
		 */
		public static OrderTypeOut type(int i) {
			switch (i) {
				case 0:
					return ALL;
				case 1:
					return NonPayment;
				case 2:
					return WaitDelivery;
				case 3:
					return WaitSign;
				case 4:
					return Completed;
				case 5:
					return Returned;
				case 6:
					return ReturnSuccess;
				default:
					return ALL;
			}
		}
	}

	/**
	 * Per-order status whose strId labels the status cell of a row; ALL uses -1 so it cannot clash
	 * with the codes 0 to 9.
	 */
	public static enum OrderType {
		NonPayment(0, R.string.nonpayment),
		WaitDelivery(1, R.string.wait_delivery),
		WaitSign(2, R.string.wait_sign),
		HasArrived(3, R.string.has_arrived),
		ApplyReturn(4, R.string.apply_return),
		AgreeReturn(5, R.string.agree_return),
		DisagreeReturn(6, R.string.disagree_return),
		ReturnSuccess(7, R.string.return_success),
		Completed(8, R.string.completed),
		Returned(9, R.string.returned),
		ALL(-1, R.string.all);

		public int status;
		public int strId;

		OrderType(int s, int strId_) {
			status = s;
			strId = strId_;
		}

		/**
		 * Turns 0 to 9 into the matching constant; any other number, including ALL's -1, returns
		 * NonPayment.
		 */
		public static OrderType type(int i) {
			switch (i) {
				case 0:
					return NonPayment;
				case 1:
					return WaitDelivery;
				case 2:
					return WaitSign;
				case 3:
					return HasArrived;
				case 4:
					return ApplyReturn;
				case 5:
					return AgreeReturn;
				case 6:
					return DisagreeReturn;
				case 7:
					return ReturnSuccess;
				case 8:
					return Completed;
				case 9:
					return Returned;
				default:
					return NonPayment;
			}
		}

	}


	protected OrderTypeOut mOrderTypeOut = OrderTypeOut.ALL;
	protected OrderType mOrderType = OrderType.ALL;

	/**
	 * The filter strings start empty and are read inside doInBackground, so a value set before a
	 * refresh starts is the one that gets sent.
	 */
	protected String mKeywords = "";
	protected String mCustomerId = "";
	protected String mStartDate = "";
	protected String mEndDate = "";

	@Override
	protected void startRefreshTask() {
		mRefreshTask = new GetOrdersTask(1);
		mRefreshTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	@Override
	protected void startLoadMoreTask() {
		// Asks for the page after mPageIndex, e.g. 3 when two pages are already loaded; page size
		// is fixed at 24 in the request.
		mLoadMoreTask = new GetOrdersTask(mPageIndex + 1);
		mLoadMoreTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	protected class OrdersAdapter extends BaseLoaderPtrListFragment<Order>.BaseLoaderDataAdapter {
		private ArrayList<Order> orders = new ArrayList<Order>(0);

		public OrdersAdapter() {
			super(0);
		}

		@Override
		public void setDatas(ArrayList<Order> result) {
			// Keeps the caller's list itself, so a later addDatas appends to that same list.
			orders = result;
			notifyDataSetChanged();
		}

		@Override
		public void addDatas(ArrayList<Order> datas) {
			orders.addAll(datas);
			notifyDataSetChanged();
		}

		@Override
		public void clearDatas() {
			orders.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int i) {
			return orders.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Row ids are just positions, so an id does not follow an order when the list is
			// replaced.
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			Order order = orders.get(position);
			// Inflates and looks up the child views once per new row; recycled rows reuse the
			// ViewHolder stored as the view's tag.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater()
						.inflate(R.layout.item_order_new, null);

				viewHolder = new ViewHolder();
				viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
				viewHolder.tvOrderNo = (TextView) convertView.findViewById(R.id.tvOrderNo);
				viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				viewHolder.tvCustomer = (TextView) convertView.findViewById(R.id.tvCustomer);
				viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
				viewHolder.tvCreateTime = (TextView) convertView.findViewById(R.id.tvCreateTime);
				viewHolder.tvSize = (TextView) convertView.findViewById(R.id.tvSize);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tvOrderNo.setText(getString(R.string.orderNo_) + order.getNo());
			viewHolder.tvStatus.setText(order.getOrderType().strId);
			if (PControler2.isNotEmpty(order.getCreateAcc())) {
				viewHolder.tvCustomer.setVisibility(View.VISIBLE);
				viewHolder.tvCustomer.setText(order.getCreateAcc());
			} else {
				viewHolder.tvCustomer.setVisibility(View.GONE);
			}

			// Only the part after rmbSignSF is wrapped in magenta, doubled-big, bold markup, so
			// the price stands out from its prefix.
			viewHolder.tvPrice.setText(Html.fromHtml(getString(R.string.rmbSignSF)
					+ "<font color=#F1007E><big><big><strong>"
					+ getString(R.string.rmbSign) + order.getPrice() + "</strong></big></big></font>"));
			viewHolder.tvCreateTime.setText(getString(R.string.createOrderTime_) + order.getCreateTime());
			// Only the first goods item is shown. With no goods the fields are cleared so a
			// recycled row keeps no text or image from an earlier order.
			if (order.getGoodsList().size() > 0) {
				viewHolder.tvName.setText(order.getGoodsList().get(0).getName());
				viewHolder.tvSize.setText(getString(R.string.size_sp) + order.getGoodsList().get(0).getSize());
				displayImage(order.getGoodsList().get(0).getMainImgUrl(),
						viewHolder.ivPic);
			} else {
				viewHolder.tvName.setText("");
				viewHolder.tvSize.setText("");
				viewHolder.ivPic.setImageDrawable(null);
			}

			// Stores the order under a key equal to the row's view id, next to the ViewHolder tag;
			// onClick reads it back with the same key.
			convertView.setTag(convertView.getId(), order);
			convertView.setOnClickListener(clickListener);
			return convertView;
		}

		@Override
		protected void onClick(View v) {
			Intent intent = new Intent(getActivity(), OldModulesActivity.class);
			// The tapped view's id goes as FRAGMENT_ID along with the order stored on that view.
			intent.putExtra("FRAGMENT_ID", v.getId());
			intent.putExtra("order", (Order) v.getTag(v.getId()));
			startActivity(intent);
		}

		private class ViewHolder {
			public ImageView ivPic;
			public TextView tvOrderNo, tvStatus, tvName, tvCustomer, tvPrice, tvCreateTime, tvSize;
		}

	}

	protected class GetOrdersTask extends AsyncTask<Void, Void, String> {
		private int pageIndex;

		public GetOrdersTask(int pageIndex_) {
			super();
			// Takes the activity when the task is created, so the task must be built while the
			// fragment is attached.
			context_ = getActivity();
			pageIndex = pageIndex_;
		}

		@Override
		protected String doInBackground(Void... params) {
			// The array holds name/value pairs in turn; pageIndex becomes "index", counted from 1.
			ArrayList<BasicNameValuePair> myParams = getParams(new String[]{"aim", "getNewOrders",//获取订单
					"seller", Const.user(context_).getId(),
					"buyer", mCustomerId,
					"type", mOrderTypeOut == OrderTypeOut.ALL ? "" : "" + mOrderTypeOut.status,
					"key", mKeywords,//关键字
					"starttime", mStartDate,
					"endtime", mEndDate,
					"size", "24",//页大小
					"index", String.valueOf(pageIndex)});

			// Stays NET_ERROR when the HTTP call throws, so onPostExecute gets a failure status
			// instead of null.
			String myResult = NET_ERROR;
			try {
				myResult = OkHttpTools.toString("http://server.shop.example/json/index.ashx", myParams, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return myResult;
		}

		@Override
		protected void onPostExecute(String result) {
			ResultStatus rs = getResultStatus(result);
			ArrayList<Order> orders = null;
			if (rs.isStatusOK()) {
				try {
					orders = ResourceMaker.parseOrders(new JSONObject(result));
					if (orders != null) {
						// An empty page 1 gets a message naming the current status filter; an
						// empty later page just reports that there are no more orders.
						if (orders.size() == 0) {//空
							if (pageIndex == 1) {
								String orderTypeStr = "";
								if (mCustomerId != null) {
									orderTypeStr = context_.getString(mOrderTypeOut.strId);
								}
								rs.setMsg(context_.getString(R.string.noFormatOrders, orderTypeStr));
							} else {
								rs.setMsg(getString_(R.string.noMoreOrders));
							}
						}
					}
				} catch (JSONException e) {
					// On bad JSON, orders stays null and only the message changes.
					rs.setMsg(getString_(R.string.jsonError));
					e.printStackTrace();
				}
			}
			// The toast shows every time, including on success, with whatever message ResultStatus
			// holds.
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);

			// Skips the hand-off once the fragment has left its activity, since the list can no
			// longer be shown.
			if (getActivity() != null) {
				onGetDatasFinish(orders, rs.getMsg());
			}

			super.onPostExecute(result);
		}

	}

}
