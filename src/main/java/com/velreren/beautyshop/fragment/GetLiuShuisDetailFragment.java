/*
 * Loads a paged list of order records for the id in mLiuShuiId and the store type in mStoretype,
 * and shows each record as a row with its order id, the amount paid and the profit. A refresh
 * requests page 1 and a load-more requests the page after mPageIndex. Each request runs a
 * GetLiuShuiDetailTask on Const2.LIMITED_TASK_EXECUTOR2. The task fetches the JSON in
 * doInBackground, parses it in onPostExecute, and passes the list and a message to
 * onGetDatasFinish. Both fields are read when the request runs, so they must be set before a task
 * starts.
 */
package com.velreren.beautyshop.fragment;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.LiuShuiDetail;
import com.velreren.beautyshop.model.ResourceMaker;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseLoaderPtrListFragment;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetLiuShuisDetailFragment extends
		BaseLoaderPtrListFragment<LiuShuiDetail> {
	protected String mLiuShuiId;
	public int mStoretype;
	
	protected class LiuShuiDetailAdatper extends BaseLoaderDataAdapter {

		/**
		 * Starts as an empty list so getCount returns 0 before any data arrives.
		 */
		private ArrayList<LiuShuiDetail> liuShuiDetails = new ArrayList<LiuShuiDetail>(0);

		public LiuShuiDetailAdatper() {
			super(0);
		}

		@Override
		public void setDatas(ArrayList<LiuShuiDetail> dataList) {
			// Keeps the caller's list itself rather than a copy, so later addDatas and clearDatas
			// change that same list; dataList must not be null, or getCount will throw.
			liuShuiDetails = dataList;
			notifyDataSetChanged();
		}

		@Override
		public void addDatas(ArrayList<LiuShuiDetail> dataList) {
			liuShuiDetails.addAll(dataList);
			notifyDataSetChanged();
		}

		@Override
		public void clearDatas() {
			liuShuiDetails.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return liuShuiDetails.size();
		}

		@Override
		public Object getItem(int position) {
			return liuShuiDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LiuShuiDetail liuShuiDetail = liuShuiDetails.get(position);
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so the views are looked up
			// only when a row is first inflated.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_liushui_detail, parent, false);
				holder = new ViewHolder();
				holder.tvOrder_id = (TextView) convertView
						.findViewById(R.id.tvOrder_id);
				holder.tvTotalPrice = (TextView) convertView
						.findViewById(R.id.tvTotalPrice);
				holder.tvMyProfit = (TextView) convertView
						.findViewById(R.id.tvMyProfit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvOrder_id.setText("订单号：" + liuShuiDetail.getOrder_id());
			// htmlEncode escapes the currency sign and amount, so a character such as < or & is
			// shown as text and not read as markup by Html.fromHtml.
			holder.tvTotalPrice.setText(Html
					.fromHtml("实付（不含邮费）"
							+ "<font color=#F82081><big><strong>"
							+ TextUtils.htmlEncode(getString(R.string.rmbSign) + liuShuiDetail.getTotalPrice())
							+ "</strong></big></font>"));

			holder.tvMyProfit.setText(Html
					.fromHtml("您提成了："
							+ "<font color=#F82081><big><strong>"
							+ TextUtils.htmlEncode(getString(R.string.rmbSign) + liuShuiDetail
									.getMyProfit()) + "</strong></big></font>"));
			// Stores the record under the row's view id as the key; onClick below does nothing
			// with it.
			convertView.setTag(convertView.getId(), liuShuiDetail);
			return convertView;
		}

		public class ViewHolder {
			TextView tvOrder_id;
			TextView tvTotalPrice;
			TextView tvMyProfit;
		}
		
		@Override
		protected void onClick(View v) {
			
		}
	}

	@Override
	protected void startRefreshTask() {
		mRefreshTask = new GetLiuShuiDetailTask(1);
		mRefreshTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	@Override
	protected void startLoadMoreTask() {
		// For example, with mPageIndex at 2 this requests page 3.
		mLoadMoreTask = new GetLiuShuiDetailTask(mPageIndex + 1);
		mLoadMoreTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}


	public class GetLiuShuiDetailTask extends AsyncTask<Void, Void, String> {
		private int pageindex;

		public GetLiuShuiDetailTask(int pageindex) {
			this.context_ = getActivity();
			this.pageindex = pageindex;
		}

		@Override
		protected String doInBackground(Void... params) {
			// The array alternates keys and values; pagesize is fixed at 20 rows.
			ArrayList<BasicNameValuePair> myParams = getParams(new String[] {
					"aim", "getStoreOrder",
					"userid", mLiuShuiId,
					"storetype", String.valueOf(mStoretype),
					"pagesize", "20", "pageindex", String.valueOf(pageindex) });
			String myResult;
			
			try {
				myResult = OkHttpTools.toString("http://server.shop.example/json/index.ashx", myParams, 1);
			} catch (IOException e1) {
				// A network failure still returns a string, so onPostExecute always runs and
				// leaves getResultStatus to judge NET_ERROR.
				myResult = NET_ERROR;
				e1.printStackTrace();
			}

			return myResult;
		}

		@Override
		protected void onPostExecute(String myResult) {
			ResultStatus rs = getResultStatus(myResult);
			ArrayList<LiuShuiDetail> liuShuiDetails = null;
			if (rs.isStatusOK()) {
				try {
					JSONObject json = new JSONObject(myResult);
					// When the server's status flag is false, its errormsg becomes the message and
					// the list stays null.
					if (json.getBoolean("status")) {
						liuShuiDetails = ResourceMaker.parseLiuShuiDetail(json);
					} else {
						rs.setMsg(json.getString("errormsg"));
					}
					if (liuShuiDetails != null) {
						// An empty reply gets the "no details" message on page 1 and the "no more"
						// message on any later page.
						if (liuShuiDetails.size() == 0) {
							if (pageindex == 1) {
								rs.setMsg(getString_(R.string.no_detailDianMingXi));
							} else {
								rs.setMsg(getString_(R.string.noMore_detailDianMingXi));
							}
						}
					}

				} catch (JSONException e) {
					rs.setMsg(getString_(R.string.jsonError));
					e.printStackTrace();
				}
			}
			// The callback is skipped once the fragment has no activity, but super.onPostExecute
			// still runs.
			if (getActivity() != null) {
				onGetDatasFinish(liuShuiDetails, rs.getMsg());
			}
			super.onPostExecute(myResult);
		}
	}

}
