/*
 * Loads one shop's activity list page by page and binds it to a list whose rows offer share,
 * copy-link and detail actions. startRefreshTask and startLoadMoreTask each start a
 * GetNearbyDetailTask for page 1 or mPageIndex + 1. The task posts mShopId, mSort and mOrderBy in
 * the background, then parses the reply on the main thread, stores the shop header in shop and
 * hands the items to onGetDatasFinish. NearbyDetailAdapter draws those items and sends clicks to
 * its onClick, where the share button opens ShareModifyDialogFragment targeted at this fragment
 * with REQ_MODIFY_SHARE. The edited ShareItem returns through onActivityResult to shareWebUrl,
 * which uses the handles built in onCreate.
 */
package com.velreren.beautyshop.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.activity.ModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.dialogfragment.ShareModifyDialogFragment;
import com.velreren.beautyshop.model.NearbyDetail;
import com.velreren.beautyshop.model.NearbyDetailShop;
import com.velreren.beautyshop.model.ResourceMaker;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.beautyshopLib.utils.Urls;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseLoaderPtrListFragment;
import com.velreren.os.AsyncTask;
import com.velreren.share.ShareItem;
import com.velreren.share.ShareTools;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetNearbyDetailFragment extends
	BaseLoaderPtrListFragment<NearbyDetail> {

	/**
	 * Sent as shopId in every request and placed into the share and detail URLs; empty until
	 * assigned.
	 */
	public String mShopId = "";
	/**
	 * Rebuilt from the "data" object of each response whose status is true; null before the first
	 * such response.
	 */
	public NearbyDetailShop shop = null;
	/**
	 * Holds the enum's code, not its name, because Sort.toString returns the code: FIRST_DATE
	 * gives "0".
	 */
	public String mSort = Sort.FIRST_DATE.toString();
	public String mOrderBy = "0";
	
	/**
	 * Request code under which the share-edit dialog's result comes back to onActivityResult.
	 */
	protected static final int REQ_MODIFY_SHARE = 4;
	protected IWXAPI mWXApi;
	private Tencent mTencent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both handles must exist before any share or result arrives, since shareWebUrl passes
		// them on and onActivityResult calls mTencent without a null check.
		mWXApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
		mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID" , getActivity());
	}
	
	@Override
	protected void startRefreshTask() {
		// A refresh always asks for page 1.
		mRefreshTask = new GetNearbyDetailTask(1);
		mRefreshTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	@Override
	protected void startLoadMoreTask() {
		// Asks for the page after mPageIndex: with mPageIndex 2 the request is for page 3.
		mLoadMoreTask = new GetNearbyDetailTask(mPageIndex + 1);
		mLoadMoreTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	/**
	 * The constructor runs on the caller's thread and shows the loading indicator at once;
	 * doInBackground returns the raw body or NET_ERROR, and onPostExecute turns it into list data.
	 */
	protected class GetNearbyDetailTask extends
			AsyncTask<Void, Void, String> {
		private int pageIndex;

		public GetNearbyDetailTask(int pageIndex) {
			this.context_ = getActivity();
			this.pageIndex = pageIndex;

			showLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Page size is fixed at 24; the sort and order fields are read when the request is
			// built, so a change made after this runs affects only the next request.
			ArrayList<BasicNameValuePair> myParams = getParams(
					"aim", "single",
					"userId", Const.user(context_).getId(),
					"pageSize", "24",
					"sort", mSort,
					"orderBy", mOrderBy,
					"pageIndex", String.valueOf(pageIndex),
					"shopId", mShopId);
			String myResult;
			try {
				// Any exception is turned into NET_ERROR so that onPostExecute still runs and
				// reports the failure through getResultStatus.
				myResult = OkHttpTools.toString("http://api.shop.example/Api/ApiActivity.ashx", myParams, 1);
			} catch (Exception e) {
				myResult = NET_ERROR;
				e.printStackTrace();
			}
			return myResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// JSON is parsed only when getResultStatus reports OK; otherwise products stays null
			// and only the status message is shown.
			ResultStatus rs = getResultStatus(result);
			ArrayList<NearbyDetail> products = null;
			if (rs.isStatusOK()) {
				try {
					JSONObject json = new JSONObject(result);
					// A false status leaves products null and shop unchanged, so onGetDatasFinish
					// receives no list.
					if (json.getBoolean("status")) {
						products = ResourceMaker
								.parseNearbyDetail(json);
						shop = new NearbyDetailShop(json.getJSONObject("data"));
					}

					// An empty list is a valid page, unlike null: on page 1 the message becomes
					// the empty-list text, while an empty page 3 gives the noMoreOwnPro string.
					if (products != null && products.size() == 0) {
						// 本页没有数据
						if (pageIndex == 1) {
							// The fragment may have been detached while the request ran, so
							// getEmptyText is called only while an activity is attached.
							rs.setMsg(getActivity() != null ? getEmptyText() : "");
						} else {
							rs.setMsg(context_
									.getString(R.string.noMoreOwnPro));
						}
					}
				} catch (JSONException e) {
					// A parse failure replaces the message with the jsonError string, which is
					// then shown in the toast.
					rs.setMsg(getString_(R.string.jsonError));
					e.printStackTrace();
				}
			}

			// Loading is dismissed and the message shown before the callback, and onGetDatasFinish
			// is skipped once the fragment has no activity.
			dismissLoading();
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
			if (getActivity() != null) {
				onGetDatasFinish(products, rs.getMsg());
			}
			super.onPostExecute(result);
		}

	}
	
	protected class NearbyDetailAdapter extends
			BaseLoaderPtrListFragment<NearbyDetail>.BaseLoaderDataAdapter {

		private ArrayList<NearbyDetail> nearbyDetails = new ArrayList<NearbyDetail>(
				0);

		public NearbyDetailAdapter() {
			super(0);
		}

		@Override
		public void setDatas(ArrayList<NearbyDetail> dataList) {
			// Keeps the caller's list itself, so later addDatas and clearDatas calls change that
			// same list.
			this.nearbyDetails = dataList;
			notifyDataSetChanged();
		}

		@Override
		public void addDatas(ArrayList<NearbyDetail> dataList) {
			this.nearbyDetails.addAll(dataList);
			notifyDataSetChanged();
		}

		@Override
		public void clearDatas() {
			nearbyDetails.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return nearbyDetails.size();
		}

		@Override
		public Object getItem(int position) {
			return nearbyDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, so ids follow list order, not the items.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NearbyDetail ownPro = nearbyDetails.get(position);
			ViewHolder holder;
			// A holder is built only when a row is inflated; recycled rows reuse the holder stored
			// in their plain tag.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_own, parent, false);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.tvStartDateTime = (TextView) convertView
						.findViewById(R.id.tvStartDateTime);
				holder.tvEndDateTime = (TextView) convertView
						.findViewById(R.id.tvEndDateTime);
				holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
				holder.tvCopy = (TextView) convertView.findViewById(R.id.tvCopy);
				holder.tvShare = (CheckBox) convertView
						.findViewById(R.id.tvShare);
				holder.checbox = (CheckBox) convertView
						.findViewById(R.id.checbox);
				holder.lineM = convertView
						.findViewById(R.id.lineM);
				holder.lineM2 = convertView
						.findViewById(R.id.lineM2);
				holder.tvDelecte = (TextView) convertView
						.findViewById(R.id.tvDelecte);
				
				holder.tvOldPrice = (TextView) convertView.findViewById(R.id.tvMarketPrice);
				holder.tvNewPrice = (TextView) convertView.findViewById(R.id.tvFinalPrice);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The row layout is item_own, and its checkbox, divider lines and delete button are
			// hidden on every bind because this list never uses them.
			holder.checbox.setVisibility(View.GONE);
			holder.lineM.setVisibility(View.GONE);
			holder.lineM2.setVisibility(View.GONE);
			holder.tvDelecte.setVisibility(View.GONE);

			holder.tvTitle.setText(ownPro.getTitle());
			holder.tvStartDateTime.setText("开始:" + ownPro.getStartDateTime());
			holder.tvEndDateTime.setText(" 结束:" + ownPro.getEndDateTime());
			
			holder.tvOldPrice.setText(
						"原价：" + getString(R.string.rmbSign)
							+ ownPro.getOriginalPrice());
			// The present price is built as HTML so that price and integral show in one larger
			// coloured span: a price of 99 with integral 10 reads as the currency sign, "99 + 10"
			// and the unit suffix.
			holder.tvNewPrice.setText(Html.fromHtml(
					"现价："
					+ "<font color=#F1007E><big>" + getString(R.string.rmbSign)
					+ ownPro.getPresentPrice() + " + " + ownPro.getIntegral()
					+ "美分</big></font>"));

			// Only the first image is shown, prefixed with IMG_HOST; the placeholder stays until
			// Picasso finishes loading.
			Picasso.with(getActivity())
					.load(Const2.IMG_HOST + ownPro.getImages().get(0))
					.placeholder(R.drawable.product_placeholder)
					.into(holder.ivPic);

			// The item is stored under each view's own id as key, so onClick can read it back with
			// v.getTag(v.getId()) without touching the holder kept in the row's plain tag.
			holder.tvCopy.setTag(holder.tvCopy.getId(), ownPro);
			holder.tvShare.setTag(holder.tvShare.getId(), ownPro);
			convertView.setTag(convertView.getId(), ownPro);

			holder.tvCopy.setOnClickListener(clickListener);
			holder.tvShare.setOnClickListener(clickListener);
			// A row click reaches the ownProItem case only if the row's root view carries that id,
			// since both the tag key and the switch use v.getId().
			convertView.setOnClickListener(clickListener);
			
			return convertView;
		}

		@Override
		protected void onClick(View v) {
			NearbyDetail ownPro = (NearbyDetail) v
					.getTag(v.getId());
			switch (v.getId()) {
			// The share dialog is targeted at the outer fragment, so its result arrives in
			// onActivityResult under REQ_MODIFY_SHARE.
			case R.id.tvShare:
				// 弹窗修改分享信息
				String url = Urls.getOwnProShareUrl(
						ownPro.getActivityId(),
						mShopId);
				
				ShareModifyDialogFragment shareModifyFragment = ShareModifyDialogFragment
						.newInstance(new ShareItem(
								url,
								Const2.IMG_HOST
										+ ownPro.getImages().get(0),
								ownPro.getTitle(), ownPro
										.getRemark()));
				shareModifyFragment.setTargetFragment(GetNearbyDetailFragment.this,
						REQ_MODIFY_SHARE);

				shareModifyFragment.show(getChildFragmentManager(),
						"shareModifyFragment");
				break;
			case R.id.ownProItem:

				// Opens WebViewFragment inside ModulesActivity, titled proDetail, on the detail
				// page for this activity id and mShopId.
				ModulesActivity.newInstance(getActivity(),
						WebViewFragment.class, R.string.proDetail, 
						"http://web.shop.example/BeautyShop/ProjectContent.aspx?activityId=" + ownPro.getActivityId() + "&shopId=" + mShopId);

				break;
			case R.id.tvCopy:
				String newUrl = Urls.getOwnProShareUrl(
						ownPro.getActivityId(),
						mShopId);
				// Before Honeycomb only the android.text clipboard exists; later versions store a
				// labelled ClipData holding the same share URL.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					android.text.ClipboardManager clipboardMgr = (android.text.ClipboardManager) getActivity()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardMgr.setText(newUrl);
				} else {
					android.content.ClipboardManager clipboardMgr = (android.content.ClipboardManager) getActivity()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("NewsUrl", newUrl);
					clipboardMgr.setPrimaryClip(clip);
				}
				PControler2.makeToast(getActivity(), R.string.copySuccess,
						Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}

		private class ViewHolder {
			public ImageView ivPic;
			public TextView tvTitle;
			public TextView tvStartDateTime;
			public TextView tvEndDateTime;

			public CheckBox tvShare;
			public TextView tvCopy;

			public CheckBox checbox;
			public View lineM;
			public View lineM2;
			public TextView tvDelecte;
			
			public TextView tvOldPrice;
			public TextView tvNewPrice;
		}
	}
	
	/**
	 * Shares only when the item and its webUrl are both non-null, building a new ShareTools for
	 * each call.
	 */
	protected void shareWebUrl(ShareItem item) {
		if(item != null && item.webUrl != null) {
			new ShareTools(getActivity() , R.drawable.my_beautyshop_normal , mWXApi , mTencent)
			.shareWebUrl(item);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every result goes to mTencent first, whatever the request code, before this fragment
		// checks its own codes.
		mTencent.onActivityResult(requestCode, resultCode, data);
		
		// Only an OK result is handled, so a cancelled share dialog shares nothing.
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQ_MODIFY_SHARE:
				ShareItem item = (ShareItem) data.getSerializableExtra("share_item");
				shareWebUrl(item);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Each constant carries the code sent as the sort parameter, and toString returns that code
	 * instead of the constant name.
	 */
	protected enum Sort {
		// 时间排序
		FIRST_DATE("0"), LAST_DATE("1"), 
		// 字母排序
		PRO_NAME("2"),
		// 价格排序
		PRICE("3");

		private String value;

		private Sort(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}
	}
}
