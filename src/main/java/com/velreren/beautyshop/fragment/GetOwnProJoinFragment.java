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

import com.velreren.adapter.listener.SimpleTaskListener;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.dialogfragment.ShareModifyDialogFragment;
import com.velreren.beautyshop.model.OwnPro;
import com.velreren.beautyshop.model.ResourceMaker;
import com.velreren.beautyshop.task.PostOwnJoinCancelTask;
import com.velreren.beautyshop.task.PostOwnJoinTask;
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

/**
 * An abstract paged list of OwnPro items whose behaviour switches on mOwnType: "0" shows a join
 * action, and any other value shows a cancel action. Each row can share or copy a link built from
 * the item's activity id and mShopId.
 */
public abstract class GetOwnProJoinFragment extends BaseLoaderPtrListFragment<OwnPro> {
	/**
	 * Request code given to ShareModifyDialogFragment through setTargetFragment; onActivityResult
	 * matches it to share the edited item.
	 */
	protected final static int REQ_MODIFY_SHARE = 4;
	protected IWXAPI mWXApi;
	private Tencent mTencent;
	public String mOwnType = "1";//0-加入隐藏专场
	/**
	 * Shop id used in share and copy URLs and sent by the join task; when it is empty, joining in
	 * mode "0" is refused with a toast.
	 */
	public String mShopId = "";
	public String mShopName = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both SDK clients are built here and later used by shareWebUrl and onActivityResult, so
		// those calls depend on onCreate having run.
		mWXApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WEIXIN_APP_ID");
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
	}

	@Override
	protected void startRefreshTask() {
		// A refresh always asks for page 1, which is why onPostExecute shows the empty text rather
		// than the no-more message when a refresh returns nothing.
		mRefreshTask = new GetOWnProTask(1);
		mRefreshTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	@Override
	protected void startLoadMoreTask() {
		// Load-more asks for the page after the inherited mPageIndex; for example, mPageIndex 2
		// requests page 3.
		mLoadMoreTask = new GetOWnProTask((mPageIndex + 1));
		mLoadMoreTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	@Override
	public void onDestroy() {
		// Pending page tasks are cancelled with interruption so a request in flight is not left
		// running for a destroyed fragment.
		if (mRefreshTask != null) {
			mRefreshTask.cancel(true);
		}
		if (mLoadMoreTask != null) {
			mLoadMoreTask.cancel(true);
		}
		super.onDestroy();
	}

	protected void shareWebUrl(ShareItem shareItem) {
		// Sharing needs a web URL; a missing item or URL is silently ignored.
		if (shareItem == null || shareItem.webUrl == null) {
			return;
		}
		ShareTools shareTools = new ShareTools(getActivity(), R.drawable.my_beautyshop_normal, mWXApi, mTencent);
		shareTools.shareWebUrl(shareItem);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The QQ client receives every result before the resultCode check, so its callbacks also
		// see cancelled results.
		mTencent.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQ_MODIFY_SHARE:
					// The dialog returns the edited ShareItem under "share_item", which is then
					// shared directly.
					ShareItem shareItem = (ShareItem) data.getSerializableExtra("share_item");
					shareWebUrl(shareItem);
					break;
			}
		}
	}

	/**
	 * Loads one page; the constructor runs on the calling thread, capturing the context and
	 * showing the loading indicator that onPostExecute dismisses.
	 */
	protected class GetOWnProTask extends AsyncTask<Void, Void, String> {
		private int pageIndex;

		public GetOWnProTask(int pageIndex) {
			context_ = getActivity();
			this.pageIndex = pageIndex;
			showLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			// NET_ERROR stays the result when the request throws, so onPostExecute gets a non-OK
			// status instead of null.
			String myResult = NET_ERROR;
			// Flat key/value pairs: a fixed page size of 24, the requested page, mOwnType as
			// "join", and sort, orderBy and type all fixed at "0".
			ArrayList<BasicNameValuePair> myParams = getParams(new String[] {
					"aim", "getActivity",
					"userid", Const.user(context_).getId(),
					"pageSize", "24",
					"pageIndex", String.valueOf(pageIndex),
					"join", mOwnType,
					"sort", "0",
					"orderBy", "0",
					"type", "0"
			});
			try {
				myResult = OkHttpTools.toString("http://server.shop.example/Api/ApiActivity.ashx", myParams, 1);
			} catch (final Exception e) {
				e.printStackTrace();
			}
			return myResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only a result classified as OK is parsed; otherwise products stays null and the
			// status message is shown.
			ResultStatus rs = getResultStatus(result);
			ArrayList<OwnPro> products = null;
			if (rs.isStatusOK()) {
				try {
					JSONObject json = new JSONObject(result);
					// The server's errormsg becomes the toast text even on success, unless it is
					// replaced by one of the empty-list messages below.
					rs.setMsg(json.getString("errormsg"));
					// When the server status is false, products stays null, so onGetDatasFinish
					// receives null together with the server's message.
					if (json.getBoolean("status")) {
						products = ResourceMaker.parseOwnPro(json);
					}
					// An empty list on page 1 shows the empty text, or "" when detached; on a
					// later page, for example page 3 returning [], it shows the no-more message.
					if (products != null && products.size() == 0) {
						if (pageIndex == 1) {
							rs.setMsg(getActivity() != null ? getEmptyText() : "");
						} else {
							rs.setMsg(context_.getString(R.string.noMoreOwnPro));
						}
					}
				} catch (JSONException e) {
					// On malformed JSON, products keeps whatever value it had when parsing
					// stopped, and the message becomes the JSON error text.
					rs.setMsg(getString_(R.string.jsonError));
					e.printStackTrace();
				}
			}
			// Loading is dismissed before the toast and the data hand-off, which pairs it with
			// showLoading in the constructor.
			dismissLoading();
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
			if (getActivity() != null) {//有可能用户退出第而请求还没结束
				onGetDatasFinish(products, rs.getMsg());
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * This and the next two helpers choose the join button's icon, colour and label from mOwnType,
	 * giving mode "0" its join visuals and every other mode its cancel visuals.
	 */
	private int getCheckBoxIcon() {
		int icon = R.drawable.ic_delete_own;
		if (mOwnType.equals("0")) {
			icon = R.drawable.own_join;
		}
		return icon;
	}

	private int getTextColor() {
		int color = getResources().getColor(R.color.GRAY_a);
		if (mOwnType.equals("0")) {
			color = getResources().getColor(R.color.meihongOwn);
		}
		return color;
	}

	private String getJoinText() {
		String text = getString(R.string.own_joinProCancel);
		if (mOwnType.equals("0")) {
			text = getString(R.string.own_joinPro1);
		}
		return text;
	}

	/**
	 * Cancels membership for one activity, then resets and reloads the list so the removed item
	 * disappears; nothing is started once the fragment is detached.
	 */
	private void startDelTask(Context context, String id) {
		if (getActivity() == null) {
			return;
		}
		PostOwnJoinCancelTask task = new PostOwnJoinCancelTask(context, id);
		task.setOnTaskListener(new SimpleTaskListener() {
			@Override
			public void onPostReturn() {
				resetToRefresh(R.string.loadingData);
			}
		});
		task.execute();
	}

	/**
	 * Joins the activity under the given shop, then reloads the list so it reflects the change;
	 * nothing is started once the fragment is detached.
	 */
	private void startJoinTask(Context context, String id, String shopId) {
		if (getActivity() == null) {
			return;
		}
		PostOwnJoinTask task = new PostOwnJoinTask(context, id, shopId);
		task.setOnTaskListener(new SimpleTaskListener() {
			@Override
			public void onPostReturn() {
				resetToRefresh(R.string.loadingData);
			}
		});
		task.execute();
	}

	protected class OwnProJoinAdapter extends BaseLoaderDataAdapter {
		/**
		 * Starts empty so getCount returns 0 before the first setDatas.
		 */
		private ArrayList<OwnPro> ownProList = new ArrayList<>(0);

		public OwnProJoinAdapter() {
			super(0);
		}

		@Override
		public void setDatas(ArrayList<OwnPro> datas) {
			// Takes the given list as its own backing list, so later addDatas and clearDatas
			// change that same list.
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final OwnPro ownPro = ownProList.get(position);
			ViewHolder mViewHolder;
			// A new row is inflated only when no recycled view is offered; its views are looked up
			// once and cached in a ViewHolder stored as the tag.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_ownjoin, parent, false);
				mViewHolder = new ViewHolder();
				mViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				mViewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				mViewHolder.ivNew = (ImageView) convertView.findViewById(R.id.ivNew);
				mViewHolder.tvCopy = (TextView) convertView.findViewById(R.id.tvCopy);
				mViewHolder.tvShare = (CheckBox) convertView.findViewById(R.id.tvShare);
				mViewHolder.tvOldPrice = (TextView) convertView.findViewById(R.id.tvOldPrice);
				mViewHolder.tvNewPrice = (TextView) convertView.findViewById(R.id.tvNewPrice);
				mViewHolder.tvJoinPro = (TextView) convertView.findViewById(R.id.tvJoinPro);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			mViewHolder.tvTitle.setText(ownPro.getTitle());
			mViewHolder.tvTime.setText("开始:" + ownPro.getStartDateTime() + " 结束:" + ownPro.getEndDateTime());
			mViewHolder.tvOldPrice.setText("原价：" + getString(R.string.rmbSign) + ownPro.getOriginalPrice());
			mViewHolder.tvNewPrice.setText(Html.fromHtml("现价：<font color=#F1007E><big>" + getString(R.string.rmbSign)
					+ ownPro.getPresentPrice() + " + " + ownPro.getIntegral() + "美分" + "</big></font>"));
			// Loads the first image into a box one display-width wide and half as tall, for
			// example 1080 by 540; centerInside keeps the image's aspect ratio within that box.
			Picasso.with(getActivity()).load(Const2.IMG_HOST + ownPro.getImages().get(0)).placeholder(null)
					.resize(Const2.displayWidth, Const2.displayWidth / 2).centerInside().into(mViewHolder.ivNew);
			// Each button stores the item under its own view id, so onClick can read it back; it
			// is rebound on every call because recycled rows show other items.
			mViewHolder.tvCopy.setTag(mViewHolder.tvCopy.getId(), ownPro);
			mViewHolder.tvShare.setTag(mViewHolder.tvShare.getId(), ownPro);
			mViewHolder.tvJoinPro.setTag(mViewHolder.tvJoinPro.getId(), ownPro);
			// The mode-dependent visuals are reapplied on every bind, so a recycled row never
			// keeps the look of another mode.
			mViewHolder.tvJoinPro.setText(getJoinText());
			mViewHolder.tvJoinPro.setCompoundDrawablesWithIntrinsicBounds(getCheckBoxIcon(), 0, 0, 0);
			mViewHolder.tvJoinPro.setTextColor(getTextColor());
			mViewHolder.tvCopy.setOnClickListener(clickListener);
			mViewHolder.tvShare.setOnClickListener(clickListener);
			mViewHolder.tvJoinPro.setOnClickListener(clickListener);
			return convertView;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onClick(View v) {
			// Reads the item that getView stored under this view's id.
			OwnPro ownPro = (OwnPro) v.getTag(v.getId());
			String newUrl;
			switch (v.getId()) {
				case R.id.tvShare:
					// Opens an editable share dialog; the edited item comes back through
					// onActivityResult with REQ_MODIFY_SHARE and is then passed to shareWebUrl.
					newUrl = Urls.getOwnProShareUrl(ownPro.getActivityId(), mShopId);
					ShareModifyDialogFragment shareModifyFragment = ShareModifyDialogFragment
							.newInstance(new ShareItem(newUrl, Const2.IMG_HOST + ownPro.getImages().get(0), ownPro
									.getTitle(), ownPro.getRemark()));
					// The target fragment is what lets the dialog's result reach this fragment's
					// onActivityResult.
					shareModifyFragment.setTargetFragment(GetOwnProJoinFragment.this, REQ_MODIFY_SHARE);
					shareModifyFragment.show(getChildFragmentManager(), "shareModifyFragment");
					break;
				case R.id.tvCopy:
					newUrl = Urls.getOwnProShareUrl(ownPro.getActivityId(), mShopId);
					// Below Honeycomb only the text ClipboardManager exists; newer devices use the
					// content ClipboardManager with a ClipData.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager clipboardMgr = (ClipboardManager) getActivity().getSystemService(
								Context.CLIPBOARD_SERVICE);
						clipboardMgr.setText(newUrl);
					} else {
						android.content.ClipboardManager clipboardMgr = (android.content.ClipboardManager) getActivity()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						// label用户界面的标签，当前上下文环境没用到
						ClipData clip = ClipData.newPlainText("NewsUrl", newUrl);
						clipboardMgr.setPrimaryClip(clip);
					}
					PControler2.makeToast(getActivity(), R.string.copySuccess, Toast.LENGTH_LONG);
					break;
				case R.id.tvJoinPro:
					// In mode "0" the button joins and needs a chosen shop; in any other mode it
					// cancels membership without a shop.
					if (mOwnType.equals("0")) {
						if (PControler2.isEmpty(mShopId)) {
							PControler2.makeToast(getActivity(), "请先选择店铺", Toast.LENGTH_SHORT);
						} else {
							startJoinTask(getActivity(), ownPro.getActivityId(), mShopId);
						}
					} else {
						startDelTask(getActivity(), ownPro.getActivityId());
					}
					break;
			}
		}

		/**
		 * Caches a row's views so findViewById runs only when the row is first inflated.
		 */
		private class ViewHolder {
			public TextView tvTitle;
			public TextView tvTime;
			public ImageView ivNew;
			public TextView tvCopy;
			public CheckBox tvShare;
			public TextView tvOldPrice;
			public TextView tvNewPrice;
			public TextView tvJoinPro;
		}
	}

}
