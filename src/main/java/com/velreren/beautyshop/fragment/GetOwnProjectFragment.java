/*
 * Pages through the signed-in user's own projects from a server, shows them in a pull-to-refresh
 * list, and lets each row open details, edit, delete, share or copy its link. Refresh and
 * load-more both run GetOWnProTask, page 1 or the next page, sending mSort and mOrderBy, and hand
 * the parsed list to onGetDatasFinish on the UI thread. A delete reloads from page 1 when its task
 * returns. Sharing opens a dialog targeted at this fragment; its result returns through
 * onActivityResult and is sent with the WX and Tencent handles created in onCreate.
 */
package com.velreren.beautyshop.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.activity.ModulesActivity;
import com.velreren.adapter.listener.SimpleTaskListener;
import com.velreren.beautyshop.OldModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.dialogfragment.ShareModifyDialogFragment;
import com.velreren.beautyshop.model.OwnPro;
import com.velreren.beautyshop.model.ResourceMaker;
import com.velreren.beautyshop.task.PostOwnDelectTask;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.beautyshopLib.utils.Urls;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseLoaderPtrListFragment;
import com.velreren.os.AsyncTask;
import com.velreren.share.ShareItem;
import com.velreren.share.ShareTools;
import com.velreren.utils.Const2;
import com.velreren.utils.Log;
import com.velreren.utils.PControler2;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetOwnProjectFragment extends
		BaseLoaderPtrListFragment<OwnPro> {

	/**
	 * Request codes for startActivityForResult and setTargetFragment; only REQ_MODIFY_SHARE is
	 * acted on in onActivityResult.
	 */
	protected static final int CREATE_PROJECT = 1;
	protected static final int RQC_EDIT_DATA = 2;
	protected static final int REQ_MODIFY_SHARE = 4;

	/**
	 * Created once in onCreate and passed to every ShareTools instance; mTencent also receives
	 * every activity result.
	 */
	protected IWXAPI mWXApi;
	private Tencent mTencent;
	/**
	 * Sent as the "sort" and "orderBy" request values, so a change takes effect on the next
	 * refresh; the sort default comes from Sort.toString, which is "0".
	 */
	public String mSort = Sort.FIRST_DATE.toString();
	public String mOrderBy = "0";
	/**
	 * Reassigned each time the menu is prepared.
	 */
	private TextView mItemActionLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWXApi = WXAPIFactory.createWXAPI(getActivity(),
				"YOUR_WX_APP_ID");
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getActivity());
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// The menu must already hold this item, or findItem returns null and setVisible throws.
		MenuItem item1 = menu.findItem(R.id.iconTextLayout1);
		
		item1.setVisible(true);
		mItemActionLayout = (TextView) MenuItemCompat.getActionView(item1);
		mItemActionLayout.setText(R.string.dataDetail);
		mItemActionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ModulesActivity.newInstance(getActivity(),
						WebViewFragment.class, R.string.dataDetail,
						"http://web.shop.example/BeautyShop/MyShopList.aspx");
			}
		});

	}

	@Override
	protected void startRefreshTask() {
		// A refresh always restarts at page 1, whatever mPageIndex holds.
		mRefreshTask = new GetOWnProTask(1);
		mRefreshTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	@Override
	protected void startLoadMoreTask() {
		// mPageIndex is the last page loaded, so after page 2 this asks for page 3.
		mLoadMoreTask = new GetOWnProTask(mPageIndex + 1);
		mLoadMoreTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	private void startDelTask(Context context, String activityId) {
		// Skipped once detached, since the task needs a context and the reload touches the list.
		if (getActivity() != null) {
			PostOwnDelectTask task = new PostOwnDelectTask(context, activityId);
			task.setOnTaskListener(new SimpleTaskListener() {

				@Override
				public void onPostReturn() {
					// The list is reloaded from page 1 whenever the delete task reports it has
					// returned.
					resetToRefresh(R.string.loadingData);
				}

			});
			task.execute();
		}
	}

	protected class GetOWnProTask extends AsyncTask<Void, Void, String> {
		private int pageIndex;

		/**
		 * 
		 * @param pageIndex
		 *            跳转到第几页
		 */
		public GetOWnProTask(int pageIndex) {
			// Captured on the UI thread before execution so the background step and the empty-list
			// message have a context.
			context_ = getActivity();
			this.pageIndex = pageIndex;
			showLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			// getParams takes alternating name and value entries; pages hold 24 items.
			ArrayList<BasicNameValuePair> myParams = getParams(
					new String[] { "aim", "getActivity",
							"userid", Const.user(context_).getId(),
							"pageSize", "24",
							"join", "-1",
							"sort", mSort,
							"orderBy", mOrderBy,
							"pageIndex", String.valueOf(pageIndex),
							"type", "1" });
			String myResult;
			try {
				myResult = OkHttpTools.toString(
						"http://server.shop.example/Api/ApiActivity.ashx", myParams, 1);
			} catch (Exception e) {
				// Any exception becomes the NET_ERROR string, which onPostExecute passes to
				// getResultStatus like any other reply.
				myResult = NET_ERROR;
				e.printStackTrace();
			}
			return myResult;
		}

		@Override
		protected void onPostExecute(String result) {
			ResultStatus rs = getResultStatus(result);
			// Stays null unless both the status check and the JSON "status" flag pass, and null is
			// what onGetDatasFinish then receives.
			ArrayList<OwnPro> products = null;
			if (rs.isStatusOK()) {

				try {
					JSONObject json = new JSONObject(result);
					// The server message is read first so it becomes the toast text even on
					// success, unless an empty list replaces it below.
					rs.setMsg(json.getString("errormsg"));
					if (json.getBoolean("status")) {
						products = ResourceMaker.parseOwnPro(json);
					}
					// An empty first page shows the fragment's empty text; an empty later page
					// shows the no-more-items message instead.
					if (products != null && products.size() == 0)
						if (pageIndex == 1)
							rs.setMsg(getActivity() != null ? getEmptyText() : "");
						else
							rs.setMsg(context_.getString(R.string.noMoreGoods));

				} catch (JSONException e) {
					rs.setMsg(getString_(R.string.jsonError));
					e.printStackTrace();
				}
			}
			dismissLoading();
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
			// Data is only delivered while attached, but the toast above is shown regardless.
			if (getActivity() != null) {
				Log.d("BasePtrListFragment", "onGetMoreProductsFinish");
				onGetDatasFinish(products, rs.getMsg());
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels in-flight loads so their results are not delivered after destruction.
		if (mRefreshTask != null)
			mRefreshTask.cancel(true);
		if (mLoadMoreTask != null)
			mLoadMoreTask.cancel(true);
	}

	/**
	 * Each clickable view carries its OwnPro as a tag keyed by the view's own id, which onClick
	 * reads back with v.getTag(v.getId()).
	 */
	protected class GetOWnProAdapter extends BaseLoaderDataAdapter {

		/**
		 * setDatas keeps the caller's list itself, so later addDatas and clearDatas change that
		 * same list; it must not be null or getCount throws.
		 */
		private ArrayList<OwnPro> ownProList = new ArrayList<OwnPro>(0);
		/**
		 * Shared across getView calls and reassigned on every call.
		 */
		ViewHolder holder = null;

		public GetOWnProAdapter() {
			super(0);
		}

		@Override
		protected void onClick(View v) {
			// The row root is tagged under its own id too, so this lookup works for the ownProItem
			// case as well as the buttons.
			OwnPro ownPro = (OwnPro) v.getTag(v.getId());
			switch (v.getId()) {
			case R.id.ownProItem:
				ModulesActivity.newInstance(getActivity(),
						WebViewFragment.class, R.string.proDetail,
						"http://web.shop.example/BeautyShop/ProjectContent.aspx?activityId="
								+ ownPro.getActivityId() + "&shopId="
								+ Const.user(getActivity()).getId());
				break;
			case R.id.checbox:
				// Opens the project for editing in OldModulesActivity, picking the screen by
				// FRAGMENT_ID and passing the project id.
				Intent intent = new Intent(getActivity(),
						OldModulesActivity.class);
				intent.putExtra("FRAGMENT_ID",
						R.id.own_createPro);
				intent.putExtra("activityId", ownPro.getActivityId());
				startActivityForResult(intent, CREATE_PROJECT);
				break;
			case R.id.tvDelecte:
				startDelTask(getActivity(), ownPro.getActivityId());
				break;
			case R.id.tvShare:
				String ownProUrl = Urls.getOwnProShareUrl(
						ownPro.getActivityId(), Const.user(getActivity()).getId());
				// Uses the first image, so getImages must not be empty.
				ShareModifyDialogFragment shareModifyFragment = ShareModifyDialogFragment
						.newInstance(new ShareItem(ownProUrl, "http://server.shop.example"
								+ ownPro.getImages().get(0), ownPro.getTitle(),
								ownPro.getRemark()));
				// Targeting this fragment routes the dialog's result back to onActivityResult
				// under REQ_MODIFY_SHARE.
				shareModifyFragment.setTargetFragment(GetOwnProjectFragment.this,
						REQ_MODIFY_SHARE);
				shareModifyFragment.show(getChildFragmentManager(),
						"shareModifyFragment");
				break;
			case R.id.tvCopy:
				// Builds the same link as the share case and puts it on the clipboard.
				String goodsUrl = Urls.getOwnProShareUrl(
						ownPro.getActivityId(), Const.user(getActivity()).getId());
				PControler2.copyStringToClip(getActivity(), goodsUrl);
			default:
				break;
			}
		}

		@Override
		public void setDatas(ArrayList<OwnPro> datas) {
			ownProList = datas;
			notifyDataSetChanged();
		}

		@Override
		public void addDatas(ArrayList<OwnPro> datas) {
			ownProList.addAll(datas);
			notifyDataSetChanged();
		}

		@Override
		public void clearDatas() {
			ownProList.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return ownProList.size();
		}

		@Override
		public Object getItem(int position) {
			return ownProList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across data changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OwnPro ownPro = ownProList.get(position);
			// Rows are inflated once and then recycled, and the holder travels in the view's
			// untagged slot.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_own, null);
				holder = new ViewHolder();
				holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.tvFinalPrice = (TextView) convertView
						.findViewById(R.id.tvFinalPrice);
				holder.tvMarketPrice = (TextView) convertView
						.findViewById(R.id.tvMarketPrice);
				holder.checbox = (CheckBox) convertView
						.findViewById(R.id.checbox);
				holder.tvCopy = (TextView) convertView.findViewById(R.id.tvCopy);
				holder.tvDelecte = (TextView) convertView
						.findViewById(R.id.tvDelecte);
				holder.tvShare = (CheckBox) convertView
						.findViewById(R.id.tvShare);
				holder.tvEndDateTime = (TextView) convertView
						.findViewById(R.id.tvEndDateTime);
				holder.tvStartDateTime = (TextView) convertView
						.findViewById(R.id.tvStartDateTime);
				// The untagged slot holds the holder; the keyed tags set later use separate slots
				// and do not clash with it.
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.tvTitle.setText(ownPro.getTitle());

			// Builds HTML so the current price and the integral appear enlarged in one colour
			// after the label.
			holder.tvFinalPrice.setText(Html.fromHtml("现价："
					+ "<font color=#F1007E><big><big>"
					+ getString(R.string.rmbSign) + ownPro.getPresentPrice()
					+ "</big></big></font>" + " + <font color=#F1007E><big><big>"
					+ ownPro.getIntegral() + "美分</big></big></font>"));
			holder.tvMarketPrice.setText("原价：" + getString(R.string.rmbSign)
					+ ownPro.getOriginalPrice());
			// setFlags replaces all paint flags, so anti-aliasing is named again next to
			// strike-through.
			holder.tvMarketPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			// Loads the first image from Const2.IMG_HOST, showing a placeholder until it arrives.
			Picasso.with(getActivity())
					.load(Const2.IMG_HOST + ownPro.getImages().get(0))
					.placeholder(R.drawable.product_placeholder)
					.into(holder.ivPic);

			holder.tvStartDateTime.setText("开始：" + ownPro.getStartDateTime());
			holder.tvEndDateTime.setText("结束：" + ownPro.getEndDateTime());

			// Tags and listeners are reset on every bind so a recycled row acts on the item now
			// shown, not the one it held before.
			holder.tvCopy.setTag(holder.tvCopy.getId(), ownPro);
			holder.tvShare.setTag(holder.tvShare.getId(), ownPro);
			holder.checbox.setTag(holder.checbox.getId(), ownPro);
			holder.tvDelecte.setTag(holder.tvDelecte.getId(), ownPro);
			holder.checbox.setOnClickListener(clickListener);
			holder.tvCopy.setOnClickListener(clickListener);
			holder.tvDelecte.setOnClickListener(clickListener);
			holder.tvShare.setOnClickListener(clickListener);
			convertView.setOnClickListener(clickListener);
			convertView.setTag(convertView.getId(), ownPro);

			return convertView;
		}

		
		/**
		 * Caches the row's child views so findViewById runs only when a row is first inflated.
		 */
		private class ViewHolder {
			public ImageView ivPic;
			public TextView tvTitle;
			public TextView tvFinalPrice;
			public TextView tvMarketPrice;
			public CheckBox checbox;
			public TextView tvCopy;
			public TextView tvDelecte;
			public CheckBox tvShare;
			public TextView tvEndDateTime;
			public TextView tvStartDateTime;
		}

	}

	protected void shareWebUrl(ShareItem shareItem) {
		// Nothing is shared when the dialog returns no item or an item without a web URL.
		if (shareItem != null && shareItem.webUrl != null) {
			new ShareTools(getActivity(), R.drawable.my_beautyshop_normal,
					mWXApi, mTencent).shareWebUrl(shareItem);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to Tencent first so its share callbacks arrive whatever the
		// request code.
		mTencent.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQ_MODIFY_SHARE:
				// On RESULT_OK the intent is expected to carry a ShareItem under "share_item".
				ShareItem si = (ShareItem) data.getSerializableExtra("share_item");
				shareWebUrl(si);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Each constant's toString gives the value sent as "sort"; for example PRICE sends "3".
	 */
	protected enum Sort {
		FIRST_DATE("0"), LAST_DATE("1"), PRO_NAME("2"), PRICE("3");

		Sort(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}

		private String value;
	}
}
