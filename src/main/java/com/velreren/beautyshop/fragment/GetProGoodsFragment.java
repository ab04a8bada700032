/*
 * Shows a paged, pull-to-refresh list of products from the shop web API, filtered by the category,
 * brand and search values in the hosting activity's intent. Refresh and load-more each start a
 * GetProGoodsTask. The task posts the filters with a page number and hands the parsed goods to the
 * base list through onGetDatasFinish, which feeds ProGoodsAdapter. Each row's share, copy-link and
 * row click handlers find their product through a view tag keyed by the clicked view's id. Sharing
 * takes two steps: a ShareModifyDialogFragment opens with this fragment as its target, and its
 * edited ShareItem comes back through onActivityResult to ShareTools, which uses the WeChat and QQ
 * handles created in onCreate.
 */
package com.velreren.beautyshop.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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

import com.velreren.beautyshop.OldModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.dialogfragment.ShareModifyDialogFragment;
import com.velreren.beautyshop.model.ProGoods;
import com.velreren.beautyshop.model.ResourceMaker;
import com.velreren.beautyshop.utils.PControler;
import com.velreren.beautyshop.wxapi.WXPayEntryActivity;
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
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProGoodsFragment extends BaseLoaderPtrListFragment<ProGoods> {

	protected final static int RQC_SEARCH_GOODS = 1;
	protected final static int RQC_EDIT_DATA = 2;

	/**
	 * Products marked for removal. The adapter's constructor creates the set, so it is null until
	 * a ProGoodsAdapter exists, and setDatas empties it whenever the list is replaced.
	 */
	public Set<ProGoods> mSelectedSet;
	private Tencent mTencent;

	/**
	 * Request code under which the share dialog returns its edited ShareItem to onActivityResult.
	 */
	protected static final int REQ_MODIFY_SHARE = 4;

	protected IWXAPI mWXApi;

	/**
	 * Filter values sent by GetProGoodsTask. onCreate overwrites the type, brand and search text
	 * from the intent, and the keyword, type and brand also decide which empty text is shown.
	 */
	protected String mTypes = "";
	protected String mBrands = "";
	protected String mKeywords = "";
	protected String mFunctions = "";
	protected String searchText = "";
	protected String mOrderBy = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWXApi = WXAPIFactory.createWXAPI(getActivity(),
				"YOUR_WECHAT_APP_ID");
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getActivity());

		// A missing extra sets these fields to null rather than keeping the empty default.
		mTypes = getActivity().getIntent().getStringExtra("typeId");
		mBrands = getActivity().getIntent().getStringExtra("brandId");
		searchText = getActivity().getIntent().getStringExtra("searchText");

	}

	@Override
	protected String getEmptyText() {
		// The empty view is restyled as a pink button whose click opens the goods-to-shelves
		// screen with blank filters; when there is no empty view, only the text is returned.
		if (mEmptyView != null) {
			mEmptyView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.add_while, 0, 0, 0);
			mEmptyView.setBackgroundColor(getResources().getColor(
					R.color.bg_tv_pink));
			mEmptyView.setTextColor(getResources().getColor(R.color.white));

			mEmptyView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							OldModulesActivity.class);
					intent.putExtra("FRAGMENT_ID",
							R.id.goods_to_shelves);
					intent.putExtra("typeId", "");
					intent.putExtra("brandId", "");
					intent.putExtra("searchText", "");
					startActivity(intent);
				}
			});
		}
		// With no keyword, type or brand, the generic retry text is used; otherwise the text says
		// the search found nothing. searchText and mFunctions play no part in this choice.
		return (!PControler2.isNotEmpty(mKeywords)
				&& !PControler2.isNotEmpty(mTypes) && !PControler2
					.isNotEmpty(mBrands)) ? getString(R.string.noRelativeDatas_ptrRetry2)
				: getString(R.string.noRelativeSearchGoods);
	}

	@Override
	protected void startRefreshTask() {
		// Refresh always reloads from page 1.
		mRefreshTask = new GetProGoodsTask(1);
		mRefreshTask.executeOnExecutor(
				Const2.LIMITED_TASK_EXECUTOR2);
	}

	@Override
	protected void startLoadMoreTask() {
		// Load-more requests the page after the last one loaded, e.g. page 3 when mPageIndex is 2.
		mLoadMoreTask = new GetProGoodsTask(mPageIndex + 1);
		mLoadMoreTask
				.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	public class ProGoodsAdapter extends BaseLoaderDataAdapter {

		/**
		 * Holder of the row most recently bound; getView reassigns it on every call.
		 */
		ViewHolder holder = null;
		private ArrayList<ProGoods> proGoodsList = new ArrayList<ProGoods>(0);

		public ProGoodsAdapter() {
			super(0);
			mSelectedSet = new HashSet<ProGoods>();
		}

		@Override
		public void setDatas(ArrayList<ProGoods> dataList) {
			// The new list replaces the old one by reference, and selections are dropped along
			// with the previous items.
			proGoodsList = dataList;
			mSelectedSet.clear();
			notifyDataSetChanged();
		}

		@Override
		public void addDatas(ArrayList<ProGoods> dataList) {
			// Appends the next page after the rows already shown.
			proGoodsList.addAll(dataList);
			notifyDataSetChanged();
		}

		@Override
		public void clearDatas() {
			proGoodsList.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return proGoodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return proGoodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void removeSelectedDatas() {
			// Removes every item found in mSelectedSet, matching by ProGoods equality, then clears
			// the set. If the list ends up empty, the empty text is refreshed, and setEmptyText is
			// used when no empty view exists yet.
			proGoodsList.removeAll(mSelectedSet);
			notifyDataSetChanged();
			mSelectedSet.clear();
			if (isEmpty()) {
				if (mEmptyView == null) {
					setEmptyText(getEmptyText());
				} else {
					mEmptyView.setText(getEmptyText());
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProGoods proGoods = proGoodsList.get(position);
			// Rows are recycled: only a new row inflates the layout and looks up its views. The
			// holder goes in the view's untagged slot, which the id-keyed tags set below leave
			// untouched.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_goods, null);
				holder = new ViewHolder();

				holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.tvSize = (TextView) convertView.findViewById(R.id.tvSize);
				holder.tvFinalPrice = (TextView) convertView
						.findViewById(R.id.tvFinalPrice);
				holder.tvMarketPrice = (TextView) convertView
						.findViewById(R.id.tvMarketPrice);
				holder.tvSaleInfo = (TextView) convertView
						.findViewById(R.id.tvSaleInfo);
				holder.checbox = (CheckBox) convertView
						.findViewById(R.id.checbox);

				holder.tvCopy = (TextView) convertView
						.findViewById(R.id.tvCopy);
				holder.tvShare = (CheckBox) convertView
						.findViewById(R.id.tvShare);
				holder.tvK = (TextView) convertView.findViewById(R.id.tvK);
				holder.tvZheKou = (TextView) convertView
						.findViewById(R.id.tvZheKou);
				holder.lineM = convertView.findViewById(R.id.lineM);
				holder.lineM1 = convertView.findViewById(R.id.lineM1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvTitle.setText(proGoods.getProductName());

			// Discount on a ten-point scale: a price of 68 over a market price of 100 gives 6.8,
			// shown as 6.8折 with one decimal place.
			Double zheKou = (Double.parseDouble(proGoods.getPrice()) / Double
					.parseDouble(proGoods.getMarketPrice())) * 10;
			holder.tvZheKou
					.setText(String.format("%.1f", zheKou).toString() + "折");

			holder.tvSize.setText(Html.fromHtml(getString(R.string.size)
					+ "<font color=#FF444444><strong>" + proGoods.getSize()
					+ "</strong></font>"));

			holder.tvK.setText(Html.fromHtml(getString(R.string.stock_)
					+ "<font color=#FF444444><strong>"
					+ proGoods.getSellNumber()+"</strong></font>"));

			holder.tvFinalPrice
					.setText(Html
							.fromHtml(getString(R.string.weiShanPrice_)
									+ "<font color=#F1007E><big><big><strong>"
									+ getString(R.string.rmbSign)+proGoods.getPrice()
									+ "</strong></big></big></font>"));

			holder.tvMarketPrice.setText(getString(R.string.rmbSign)
					+ proGoods.getMarketPrice());
			holder.tvMarketPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			// 中划线加抗锯齿

			displayImage(proGoods.getMainImgUrl(), holder.ivPic);

			// The selection checkbox and its divider lines stay hidden in this list.
			holder.checbox.setVisibility(View.GONE);
			holder.checbox.setOnClickListener(clickListener);
			holder.lineM.setVisibility(View.INVISIBLE);
			holder.lineM1.setVisibility(View.INVISIBLE);

			holder.tvSaleInfo.setVisibility(View.GONE);
			// The copy and share buttons carry their product under a tag keyed by their own id,
			// which matches how onClick reads it back with v.getTag(v.getId()).
			holder.tvCopy.setTag(holder.tvCopy.getId(), proGoods);
			holder.tvShare.setTag(holder.tvShare.getId(), proGoods);
			holder.tvShare.setTag(holder.ivPic);
			holder.tvShare.setOnClickListener(clickListener);
			holder.tvCopy.setText(R.string.copyAddress1);
			holder.tvCopy.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_link_gray, 0, 0, 0);
			holder.tvCopy.setOnClickListener(clickListener);

			// The row is keyed by its root view's id, so a row click reaches the goodsItem case
			// only when the layout's root has that id.
			convertView.setOnClickListener(clickListener);
			convertView.setTag(convertView.getId(), proGoods);
			return convertView;
		}

		private class ViewHolder {
			public ImageView ivPic; // 图像
			public TextView tvTitle; // 标题
			public TextView tvSize; // 规格
			public TextView tvFinalPrice; // 最终价格
			public TextView tvMarketPrice; // 市场价格
			public TextView tvSaleInfo; // 销售信息
			public CheckBox checbox; // 是否选中
			public TextView tvCopy; // 复制链接
			public CheckBox tvShare; // 分享
			public TextView tvK;// 库存
			public TextView tvZheKou;// 折扣
			public View lineM; // 是否选中时候下面显示的分割线
			public View lineM1; // 是否选中时候下面显示的分割线
		}

		/** 点击 */
		@Override
		protected void onClick(View v) {
			// A null or non-ProGoods tag makes every branch do nothing, and each branch also
			// requires PControler.isLogin to pass.
			Object proGoods = v.getTag(v.getId());

			switch (v.getId()) {
			case R.id.tvShare:
				if (PControler.isLogin(getActivity(), true)) {
					if (proGoods instanceof ProGoods) {

						// 获取分享URL
						String goodsUrl = Urls.getGoodsShareUrl(
								getActivity(),
								((ProGoods) proGoods).getProductId());
						// The image URL is the server host prefixed to the product's relative
						// image path.
						String imageUri = "http://server.shop.example"
								+ ((ProGoods) proGoods).getMainImgUrl();
						String name = ((ProGoods) proGoods)
								.getProductName();
						String size = ((ProGoods) proGoods).getSize();
						// 显示弹窗
						ShareModifyDialogFragment shareModifyFragment = ShareModifyDialogFragment
								.newInstance(new ShareItem(Urls
										.getWeiXinPayUrl(goodsUrl),
										goodsUrl, imageUri, name, size));
						// Setting this fragment as target with REQ_MODIFY_SHARE routes the
						// dialog's result to onActivityResult, which performs the actual share.
						shareModifyFragment
								.setTargetFragment(
										GetProGoodsFragment.this,
										REQ_MODIFY_SHARE);
						shareModifyFragment
								.show(getChildFragmentManager(),
										"shareModifyFragment");
					}
				}

				break;
			case R.id.goodsItem:
				if (PControler.isLogin(getActivity(), true)) {
					if (proGoods instanceof ProGoods) {

						String goodsUrl = Urls.getGoodsShareUrl(getActivity(),
								((ProGoods) proGoods).getProductId());

						// Opens the product's share page inside WXPayEntryActivity, which picks
						// its content by FRAGMENT_ID.
						Intent intent = new Intent(getActivity(),
								WXPayEntryActivity.class);
						intent.putExtra("FRAGMENT_ID",
								R.id.goodsItem);
						intent.putExtra("url", goodsUrl);
						startActivity(intent);
					}
				}
				break;

			case R.id.tvCopy:
				if (PControler.isLogin(getActivity(), true)) {
					if (proGoods instanceof ProGoods) {

						String goodsUrl = Urls.getGoodsShareUrl(getActivity(),
								((ProGoods) proGoods).getProductId());
						// Before API 11 only the text-based ClipboardManager exists; later
						// versions take a ClipData labelled GoodsUrl.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {// 如果API版本低于11
							ClipboardManager clipboardMgr = (ClipboardManager) getActivity()
									.getSystemService(Context.CLIPBOARD_SERVICE);
							clipboardMgr.setText(goodsUrl);
						} else {
							android.content.ClipboardManager clipboardMgr = (android.content.ClipboardManager) getActivity()
									.getSystemService(
											Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("GoodsUrl",
									goodsUrl);
							clipboardMgr.setPrimaryClip(clip);
						}
						PControler2.makeToast(getActivity(),
								R.string.copySuccess, Toast.LENGTH_LONG);
					}
				}
				break;
			}
		}

	}
	/**
	 * Loads one page of goods. The constructor shows the loading indicator, so the task must be
	 * built on the UI thread, and onPostExecute hides the indicator again.
	 */
	class GetProGoodsTask extends AsyncTask<Void, Void, String> {

		private int pageIndex;

		public GetProGoodsTask(int pageIndex) {
			this.pageIndex = pageIndex;
			context_ = getActivity();
			showLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Parameters are name/value pairs in order. The page size is fixed at 24, and index is
			// the 1-based page number.
			ArrayList<BasicNameValuePair> mParams = getParams(new String[] {
					"aim", "allProduct", "brand", mBrands, "category", mTypes,
					"key", mKeywords, "size", "24", "index",
					String.valueOf(pageIndex), "orderBy", mOrderBy,
					"functions", mFunctions });
			String mResult;
			try {
				mResult = OkHttpTools.toString("http://server.shop.example/Api/Web/WebApiUser.ashx", mParams, 1);
			} catch (IOException e) {
				// On a network failure, NET_ERROR takes the place of the response body for
				// onPostExecute to report.
				mResult = NET_ERROR;
				e.printStackTrace();
			}
			return mResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			ResultStatus rs = getResultStatus(result);
			ArrayList<ProGoods> proGoodses = null;

			// The server's errormsg becomes the toast text. Goods are parsed only when status is
			// true, so a false status delivers null.
			if (rs.isStatusOK()) {
				try {
					JSONObject json = new JSONObject(result);
					rs.setMsg(json.getString("errormsg"));
					if (json.getBoolean("status")) {
						proGoodses = ResourceMaker.parseProgoods(json);
					}
					// An empty page marks the end of the data. On page 1 the empty text is shown,
					// which needs an attached activity; later pages say there are no more goods.
					if(proGoodses != null && proGoodses.size()==0) {
						if(pageIndex == 1) {
							rs.setMsg(getActivity() != null ? getEmptyText() : "");
						} else {
							rs.setMsg(context_.getString(R.string.noMoreGoods));
						}
					}
				} catch (JSONException e) {
					// A malformed response leaves the list null and reports a JSON error.
					rs.setMsg(getString_(R.string.jsonError));
					e.printStackTrace();
				}
			}
			dismissLoading();
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
			// Results reach the list only while the fragment is attached, but the loading
			// indicator is dismissed and the toast shown either way.
			if (getActivity() != null) {
				Log.d("BasePtrListFragment", "onGetMoreProductsFinish");
				onGetDatasFinish(proGoodses, rs.getMsg());
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 分享网页
	 * 
	 * @param webUrl
	 *            分享的链接
	 * @param imageUri
	 *            分享的图标
	 */
	protected void shareWebUrl(String webUrl, Object imageUri) {
		// Shares the user's own shop link. Nothing happens without a URL or a signed-in user; the
		// user's name fills the title and a fixed support-me line fills the description.
		if (webUrl != null && Const.user(getActivity()) != null) {
			ShareModifyDialogFragment shareModifyFragment = ShareModifyDialogFragment
					.newInstance(new ShareItem(Urls.getWeiXinPayUrl(webUrl),
							webUrl, imageUri, Const.user(getActivity())
									.getName(), getString(R.string.thisIsMyBeautyShop_supportMe)));
			shareModifyFragment
					.setTargetFragment(GetProGoodsFragment.this,
							REQ_MODIFY_SHARE);
			shareModifyFragment.show(getChildFragmentManager(),
					"shareModifyFragment");
		}
	}

	/**
	 * 分享网页
	 */
	protected void shareWebUrl(ShareItem shareItem) {
		// Second share step, reached from onActivityResult with the item the dialog edited.
		if (shareItem != null && shareItem.webUrl != null) {
			ShareTools shareTools = new ShareTools(getActivity(),
					R.drawable.my_beautyshop_normal, mWXApi, mTencent);
			shareTools.shareWebUrl(shareItem);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// QQ share callbacks also arrive here, so every result goes to mTencent before the request
		// code is checked.
		mTencent.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQ_MODIFY_SHARE:
				// The dialog returns its edited item under the share_item extra.
				ShareItem shareItem = (ShareItem) data
						.getSerializableExtra("share_item");
				shareWebUrl(shareItem);
				break;

			default:
				break;
			}
		}
	}

}
