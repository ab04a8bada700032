/*
 * Searches for shops near a coordinate, page by page, and lists each one with image, name,
 * distance, consumer count and full address; tapping a row opens a detail screen. Refresh and
 * load-more start a GetNearbyShopTask for page 1 or mPageIndex + 1, which posts the coordinates,
 * keyword, a fixed range of 2000 and page size 24, then parses the reply on the main thread and
 * hands the shops to onGetDatasFinish. onDestroy cancels both tasks. NearbyShopAdapter binds the
 * rows, and its onClick launches WXEntryActivity with the chosen NearbyShop.
 */
package com.velreren.beautyshop.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.NearbyShop;
import com.velreren.beautyshop.model.ResourceMaker;
import com.velreren.beautyshop.wxapi.WXEntryActivity;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseLoaderPtrListFragment;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetNearbyShopAddressFragment extends
		BaseLoaderPtrListFragment<NearbyShop> {

	protected String mKeywords = "";// 搜索关键字
	/**
	 * Coordinates are sent as strings exactly as stored; both are empty until assigned.
	 */
	protected String mLongitude = "";
	protected String mLatitude = "";
	protected IWXAPI mWXApi;
	private Tencent mTencent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWXApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
		mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID" ,
				getActivity());
	}

	@Override
	protected void startRefreshTask() {
		mRefreshTask = new GetNearbyShopTask(1);
		mRefreshTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	@Override
	protected void startLoadMoreTask() {
		mLoadMoreTask = new GetNearbyShopTask(mPageIndex + 1);
		mLoadMoreTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each task is cancelled only if it was ever started, covering both the refresh and the
		// load-more request.
		if (mRefreshTask != null) {
			mRefreshTask.cancel(true);
		}
		if (mLoadMoreTask != null) {
			mLoadMoreTask.cancel(true);
		}
	}

	protected class GetNearbyShopTask extends
			AsyncTask<Void, Void, String> {
		private int pageIndex;

		public GetNearbyShopTask(int pageIndex) {
			this.context_ = getActivity();
			this.pageIndex = pageIndex;

			// The loading indicator shows as soon as the task is built, before it runs on the
			// executor.
			showLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			ArrayList<BasicNameValuePair> myParams = getParams(
					"aim", "nearby",
					"longitude", mLongitude, "latitude", mLatitude, "range",
					"2000", "keyword", mKeywords, "pageSize", "24",
					"pageIndex", String.valueOf(pageIndex));
			String myResult;
			try {
				myResult = OkHttpTools.toString("http://api.shop.example/Api/ApiShopAddress.ashx", myParams,
						1);
			} catch (Exception e) {
				myResult = NET_ERROR;
				e.printStackTrace();
			}
			return myResult;
		}

		@Override
		protected void onPostExecute(String result) {
			ResultStatus rs = getResultStatus(result);
			ArrayList<NearbyShop> products = null;
			if (rs.isStatusOK()) {
				try {
					JSONObject json = new JSONObject(result);
					// The server's errormsg becomes the toast text even when status is true,
					// unless an empty page replaces it below.
					rs.setMsg(json.getString("errormsg"));
					if (json.getBoolean("status")) {
						products = ResourceMaker
								.parseNearbyShops(json);
					}

					// On page 1 an empty result shows the empty-list text; an empty later page
					// shows the noMoreGoods string.
					if (products != null && products.size() == 0) {
						// 本页没有数据
						if (pageIndex == 1) {
							rs.setMsg(getActivity() != null ? getEmptyText() : "");
						} else {
							rs.setMsg(context_
									.getString(R.string.noMoreGoods));
						}
					}
				} catch (JSONException e) {
					rs.setMsg(getString_(R.string.jsonError));
					e.printStackTrace();
				}
			}

			dismissLoading();
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
			if (getActivity() != null) {
				onGetDatasFinish(products, rs.getMsg());
			}
			super.onPostExecute(result);
		}

	}
	
	protected class NearbyShopAdapter extends
			BaseLoaderPtrListFragment<NearbyShop>.BaseLoaderDataAdapter {
		/**
		 * The holder is an adapter field that each getView call reassigns, so it is only
		 * meaningful during that call.
		 */
		ViewHolder holder = null;
		private ArrayList<NearbyShop> goodsList = new ArrayList<NearbyShop>(0);

		public NearbyShopAdapter() {
			super(0);
		}

		@Override
		public void setDatas(ArrayList<NearbyShop> goods) {
			// Keeps the caller's list itself, so later addDatas and clearDatas change that same
			// list.
			this.goodsList = goods;
			notifyDataSetChanged();
		}

		@Override
		public void addDatas(ArrayList<NearbyShop> goods) {
			this.goodsList.addAll(goods);
			notifyDataSetChanged();
		}

		@Override
		public void clearDatas() {
			goodsList.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			NearbyShop goods = goodsList.get(position);
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.item_nearby_address, null);
				holder = new ViewHolder();
				holder.ivPic = (ImageView) view.findViewById(R.id.ivPic);
				holder.tvName = (TextView) view.findViewById(R.id.tvName);
				holder.tvSize = (TextView) view.findViewById(R.id.tvSize);
				holder.tvNum = (TextView) view.findViewById(R.id.tvNum);
				holder.tvAddress = (TextView) view.findViewById(R.id.tvAddress);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The image path from getImages is appended straight to IMG_HOST as one value.
			Picasso.with(getActivity()).load(Const2.IMG_HOST + goods.getImages())
				.placeholder(R.drawable.product_placeholder)
				.into(holder.ivPic);
			holder.tvName.setText(goods.getShopName());
			// The distance is passed through Double.valueOf and shown with one decimal, so 1234.56
			// shows as 1234.6 followed by the unit.
			holder.tvSize.setText(String.format("%.1f", Double.valueOf(goods.getDistance()))
					+ "米");
			holder.tvNum.setText(
					String.valueOf(goods.getConsumption())
					+ "人消费过");
			// Province, city, area and street are joined with no separator.
			String address = goods.getProvinces() + goods.getCity()
					+ goods.getArea() + goods.getAddress();
			holder.tvAddress.setText(address);
			view.setOnClickListener(clickListener);
			// The shop is stored under the view's id as key, so onClick can read it back alongside
			// the holder kept in the plain tag.
			view.setTag(view.getId(), goods);
			return view;
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		protected void onClick(View v) {
			Object obj = v.getTag(v.getId());
			switch (v.getId()) {
			case R.id.nearbyShopItem:
				// The type check skips the launch when no NearbyShop is stored under that key.
				if (obj instanceof NearbyShop) {
					Intent intent = new Intent(getActivity(), WXEntryActivity.class);
					// The screen receives the nearby_detail id as FRAGMENT_ID and the whole shop
					// under nearbyShop, which putExtra accepts because NearbyShop is serializable
					// or parcelable.
					intent.putExtra("FRAGMENT_ID", R.id.nearby_detail);
					intent.putExtra("nearbyShop", (NearbyShop)obj);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}

		private class ViewHolder {
			public ImageView ivPic;
			public TextView tvName;
			public TextView tvSize;
			public TextView tvNum;
			public TextView tvAddress;
		}

	}
}
