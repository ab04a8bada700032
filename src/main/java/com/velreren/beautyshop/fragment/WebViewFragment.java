/*
 * Shows a shop web page in a WebView and links it to native screens. The page URL comes from the
 * launching intent, and login cookies are pushed into the WebView before the page loads. When the
 * URL's host is the shop site, the page calls back through this fragment's JavaScript methods,
 * exposed as "Pay" and "Home". appFunc maps numeric or page-name codes to handleClick, which picks
 * the target activity. Codes that need login are parked and replayed in onResume, and wxpay calls
 * run GetPrepayIdTask, whose result becomes a WeChat pay request through mWxApi.
 */
package com.velreren.beautyshop.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.beautyshop.HomeActivity;
import com.velreren.beautyshop.HomeMenuActivity;
import com.velreren.beautyshop.OldModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.utils.PControler;
import com.velreren.beautyshop.wxapi.WXEntryActivity;
import com.velreren.beautyshop.wxapi.WXPayEntryActivity;
import com.velreren.beautyshopLib.sync.model.User;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseWebViewFragment;
import com.velreren.os.AsyncTask;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zbar.lib.CaptureActivity;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFragment extends BaseWebViewFragment {
	/**
	 * Page to load. onCreate fills it from the "url" extra, then from the "fragment_item" extra,
	 * then from a fixed loading page, so it is non-empty afterwards; later calls such as
	 * mUrl.contains rely on that.
	 */
	String mUrl = "";
	public static final String URL = "url";
	/**
	 * Menu text view used as a close or title button. It stays null while the menu item is hidden,
	 * and then addBarButton does nothing.
	 */
	private TextView mActionLayout;
	private IWXAPI mWxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUrl = getActivity().getIntent().getStringExtra(URL);
		if (PControler2.isEmpty(mUrl)) {
			// The extra is cast, so a non-String value here throws ClassCastException.
			mUrl = (String)getActivity().getIntent().getSerializableExtra("fragment_item");
		}
		if (PControler2.isEmpty(mUrl)) {
			mUrl = "https://web.shop.example/BeautyShop/Loading2.2.html";
		}
		// Created and registered once here, then used by sendPayReq for every payment request.
		mWxApi = WXAPIFactory.createWXAPI(getActivity(),
				"YOUR_WECHAT_APP_ID");
		mWxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The home screen and the map page keep the default menu. Everywhere else the text item
		// becomes a close button that finishes the activity.
		if (getActivity() instanceof HomeActivity
				|| mUrl.contains("MapInformation.aspx")) {

		} else {
			MenuItem itemActionLayout = menu.findItem(R.id.textLayout);
			itemActionLayout.setVisible(true);
			mActionLayout = (TextView) MenuItemCompat
					.getActionView(itemActionLayout);
			mActionLayout.setText(R.string.close);
			mActionLayout.setBackgroundColor(Color.TRANSPARENT);
			mActionLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}

	}

	@JavascriptInterface
	public void addBarButton(final String titleName, final String pageName) {
		if (mActionLayout != null) {
			// JavaScript interface calls arrive off the UI thread, so the label change is posted
			// to the view's queue. For example, addBarButton("Cart", "Cart.aspx") relabels the
			// button, and a tap then opens Cart.aspx on the shop site.
			mActionLayout.post(new Runnable() {
				@Override
				public void run() {
					mActionLayout.setText(titleName);
					mActionLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int id = R.id.goodsItem;
							String url = "https://web.shop.example/BeautyShop/" + pageName;
							// The URL goes in the searchText slot because handleClick copies that
							// argument into the URL extra for goodsItem.
							handleClick(id, "", "", url);
						}
					});
				}
			});
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getActivity() instanceof HomeActivity || this instanceof MoreToolsFragment) {
			getPullToRefreshWebView().getLoadingLayoutProxy().setTextColor(Color.WHITE);
		}
		// Cookies are synced before the load is posted, so the first request already carries the
		// token.
		if (getWebView() != null && !TextUtils.isEmpty(mUrl)) {
			synCookies();
			getWebView().post(new Runnable() {
				@Override
				public void run() {
					getWebView().loadUrl(mUrl);
				}
			});
		}
		// 只对本站页面开放 Pay/Home 接口
		if ("web.shop.example".equals(Uri.parse(mUrl).getHost())) {
			// Both names point at this same object, so page scripts see the same methods under
			// either name.
			getWebView().addJavascriptInterface(this, "Pay");
			getWebView().addJavascriptInterface(this, "Home");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The check passes false as its second argument, unlike appFunc. A parked function is
		// replayed once the user comes back logged in; if still logged out it is dropped, so a
		// stale request cannot fire later.
		if (PControler.isLogin(getActivity(), false)) {
			if (mPendingFunc != null) {
				appFunc(mPendingFunc);
			}
		} else {
			mPendingFunc = null;
		}

		// Finishes a webAppLogin request that had to wait for the user to log in.
		if (isWebAppLoginHappened) {
			webAppLoginSuccess();
		}
	
	}

	@JavascriptInterface
	public void wxpay(final String orderId) {
		// Both pay entry points share one flow and differ only in the endpoint that returns the
		// prepay data.
		getPrePayId("https://server.shop.example/MDWeixinPay/apppayment.aspx", orderId);
	}
	@JavascriptInterface
	public void wxpayUpgrade(final String orderId) {
		getPrePayId("https://server.shop.example/weixinpay/upgrade.aspx", orderId);
	}

	// Function requested before login; replayed in onResume once logged in
	private String mPendingFunc;
	@JavascriptInterface
	public void appFunc(final String func) {
		appFunc(func, "", "", "");
	}

	@JavascriptInterface
	public void appFunc(final String func, String typeId, String brandId, String searchText) {
		// Codes that require login. For example, appFunc("4") while logged out stores "4" and
		// returns; after login, onResume calls appFunc("4"), which opens order_qry. The page name
		// must match exactly here.
		String[] loginStr = new String[]{"0", "2", "3", "4", "5", "6", "MoreTools2.0.aspx"};
		if (Arrays.asList(loginStr).contains(func)) {
			if (!PControler.isLogin(getActivity(), true)) {
				mPendingFunc = func;
				return;
			} else {
				mPendingFunc = null;
			}
		}
		if (func.equals("0")) {
			handleClick(R.id.my_beautyshop, typeId, brandId, searchText);
		} else if (func.equals("1")) {
			handleClick(R.id.goods_to_shelves, typeId, brandId, searchText);
		} else if (func.equals("2")) {
			handleClick(R.id.sale_mngt);
		} else if (func.equals("3")) {
			handleClick(R.id.customer_mngt);
		} else if (func.equals("4")) {
			handleClick(R.id.order_qry);
		} else if (func.equals("5")) {
			handleClick(R.id.my_income);
		} else if (func.equals("6")) {
			handleClick(R.id.to_promote);
		} else if (func.equals("7")) {
			handleClick(R.id.shopkeeper_welfare, typeId, brandId, searchText);
		} else if (func.equals("8")) {
			handleClick(R.id.brand_sale, typeId, brandId, searchText);
		} else if (func.equals("9")) {
			handleClick(R.id.professional_goods, typeId, brandId, searchText);
		} else if (func.equals("10")) {
			// 使用ZBar扫描
			Intent intent = new Intent(getActivity(), CaptureActivity.class);
			startActivityForResult(intent, SAOYISAO_REQUSTCODE);
		} else if (func.equals("11")) {
			handleClick(R.id.own_project);
		} else if (func.equals("14")) {
			handleClick(R.id.nearby_shop);
		} else if (func.equals("12")) {
			handleClick(R.id.bonded_goods, typeId, brandId, searchText);
		} else if (func.contains(".aspx")) {
			int id = R.id.goodsItem;
			String url = "https://web.shop.example/BeautyShop/" + func;
			if (func.contains("MoreTools")) {
				if (Const.user(getActivity()).isCustomer()) {
					 url = "https://web.shop.example/BeautyShop/UpgradeManager.aspx";
				} else {
					id = R.id.moreTools;
				}
				
			} 
			handleClick(id, "", "", url);
		} else if (func.equals("upgradeSuccess")) {
			// Type 4 is stored for the upgraded user, then the home screen is restarted and this
			// activity closes.
			User.updateUserType(getActivity(), 4);
			PControler2.makeToast(getActivity(), "升级成功", Toast.LENGTH_SHORT);
			getActivity().startActivity(new Intent(getActivity(), HomeActivity.class));
			getActivity().finish();
		} else if (func.equals("webAppLogin")) {
			// For this code, typeId carries the page to open after login.
			redirectPageName = typeId;
			// If already logged in, the redirect happens now; otherwise the flag lets onResume
			// complete it.
			if(PControler.isLogin(getActivity(), true)){
				webAppLoginSuccess();
			} else {
				isWebAppLoginHappened = true;
			}
		}
	}

	private boolean isWebAppLoginHappened = false;
	private String redirectPageName;

	private void webAppLoginSuccess(){
		// Runs on the UI thread because it is reached from JavaScript calls as well as onResume.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synCookies();
				if (PControler.isLogin(getActivity(),false) && redirectPageName!=null && redirectPageName.length()>0){
					String url;
					// A name ending in '#' is loaded under the shop's page folder, and any other
					// name from the site root. For example, "Order.aspx#" maps to the page folder
					// and "m/Index.aspx" to the root.
					if (redirectPageName.lastIndexOf("#")==redirectPageName.length()-1){
						url = "https://web.shop.example/BeautyShop/"+redirectPageName;
					} else {
						url = "https://web.shop.example/"+redirectPageName;
					}
					getWebView().loadUrl(url);
				} else {
					// With no login or no target page, the WebView steps back instead.
					getWebView().goBack();
				}

				// Cleared so the next onResume does not repeat the redirect.
				isWebAppLoginHappened = false;
				redirectPageName = null;
			}
		});
	}


	/**
	 * Last opened id, also mirrored into HomeMenuActivity when that is the host.
	 */
	private int mClickedId = -1;
	public void handleClick(int vId) {
		handleClick(vId, "", "", "");
	}

	public void handleClick(int vId, String typeId, String brandId, String searchText) {
		// The default target is OldModulesActivity. The listed ids go to WXEntryActivity, and
		// goodsItem and nearby_detail go to WXPayEntryActivity.
		Class<?> klass = OldModulesActivity.class;
		if (vId == R.id.my_beautyshop || 
				vId == R.id.goods_to_shelves
				|| vId == R.id.shopkeeper_welfare 
				|| vId == R.id.brand_sale
				|| vId == R.id.to_promote 
				|| vId == R.id.professional_goods 
				|| vId == R.id.own_project 
				|| vId == R.id.own_joinPro 
				|| vId == R.id.bonded_goods
				|| vId == R.id.news) {
			klass = WXEntryActivity.class;
		} else if (vId == R.id.goodsItem || vId == R.id.nearby_detail) {
			klass = WXPayEntryActivity.class;
		}
		Intent intent1 = new Intent(getActivity(), klass);
		intent1.putExtra("FRAGMENT_ID", vId);
		intent1.putExtra("typeId", typeId);
		intent1.putExtra("brandId", brandId);
		intent1.putExtra("searchText", searchText);
		// Only these two ids treat searchText as the page URL.
		if (vId == R.id.moreTools || vId == R.id.goodsItem) {
			intent1.putExtra(URL, searchText);
		}
		switch (vId) {
		// The account payment screen is started for a result with request code 0.
		case R.id.toPayForAcc:
			startActivityForResult(intent1, 0);
			break;

		default:
			// An unpaid user with a registration fee who taps goods_to_shelves gets an alert
			// instead. For example, with a fee of 30 and isPaid false, the alert quotes 30, and
			// "go to pay" opens the toPayForAcc screen.
			if (!Const.user(getActivity()).isPaid() && 
					Const.user(getActivity()).getRegFee() > 0 && 
					vId == R.id.goods_to_shelves) {
				
				AlertUtils.showAlert(
						getActivity(),
						getString(R.string.onlyPay_, Const.user(
								getActivity()).getRegFee()),
						R.string.payToOpenAllModule,
						R.string.goToPay,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								Intent intent1 = new Intent(getActivity(),
										WXPayEntryActivity.class);
								intent1.putExtra("FRAGMENT_ID",
										R.id.toPayForAcc);
								startActivityForResult(intent1, 0);
							}
						}, R.string.cancel, null);
			} else {
				mClickedId = vId;
				if (getActivity() instanceof HomeMenuActivity) {
					((HomeMenuActivity) getActivity()).mClickedId = vId;
				}
				startActivity(intent1);
			}
			break;
		}
	}
	
	

	public void synCookies() {
		// CookieSyncManager.getInstance throws unless createInstance has run first.
		CookieSyncManager.createInstance(getActivity());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// When logged out, TOKEN and ShopId are set empty, which replaces any values left from an
		// earlier session. isApp=1 is set in every case.
		if (!PControler.isLogin(getActivity(),false)){
			cookieManager.setCookie("https://web.shop.example","TOKEN=");
			cookieManager.setCookie("https://web.shop.example","ShopId=");
		} else {
			cookieManager.setCookie("https://web.shop.example","TOKEN="+Const.user(getActivity()).getToken());
			cookieManager.setCookie("https://web.shop.example","ShopId="+Const.user(getActivity()).getId());
		}
		cookieManager.setCookie("https://web.shop.example","isApp=1");
		CookieSyncManager.getInstance().sync();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The map page is left without fitsSystemWindows.
		if (!mUrl.contains("MapInformation.aspx")) {
			setFitsSystemWindows();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected void setFitsSystemWindows() {
		// setFitsSystemWindows exists only from API 14, hence the version guard.
		if (getView() != null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getView().setFitsSystemWindows(true);
		}
	}
	/**
	 * Request code for the scanner started by appFunc("10"), matched in onActivityResult.
	 */
	public static final int SAOYISAO_REQUSTCODE = 23;
	
	

	
	
	private GetPrepayIdTask mGetPrepayIdTask;
	protected void getPrePayId(String url, String orderId) {
		// Each call replaces the field with a new task, and onDestroy cancels whichever task the
		// field holds.
		mGetPrepayIdTask = new GetPrepayIdTask();
		mGetPrepayIdTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2, 
				url, orderId);
	}
	
	private void sendPayReq(GetPrepayIdResult result) {
		PayReq req = new PayReq();
		req.appId = result.appid;
		req.partnerId = result.partnerId;
		req.prepayId = result.prepayId;
		req.nonceStr = result.nonceStr;
		req.timeStamp = result.timestamp;
		// Fixed package string for app payment. The other fields are copied unchanged from the
		// server reply.
		req.packageValue = "Sign=WXPay";
		req.sign = result.sign;
		mWxApi.sendReq(req);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mGetPrepayIdTask != null) {
			mGetPrepayIdTask.cancel(true);
		}
	}
	
	
	/**
	 * Fields filled from the server's "data" object. If that object is null or empty, they stay
	 * null and only a log line is written.
	 */
	class GetPrepayIdResult{
		public String appid;
		public String partnerId;
		public String prepayId;
		public String nonceStr;
		public String timestamp;
		public String sign;
		public void parseFrom(JSONObject json) throws JSONException {
			if (json != null && json.length() > 0) {
				appid = json.getString("appid");
				nonceStr = json.getString("noncestr");
				partnerId = json.getString("partnerid");
				prepayId = json.getString("prepayid");
				sign = json.getString("sign");
				timestamp = json.getString("timestamp");
			} else {
				Log.i("PayForBossFragment", "content获取出错");
			}
		}
	}
	
	protected class GetPrepayIdTask extends
			AsyncTask<String, Void, String> {
		public GetPrepayIdTask() {
			// Holds the activity and shows the loading indicator as soon as the task is built,
			// before execute; onPostExecute dismisses it.
			context_ = getActivity();
			showLoading();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Sends the order id as order_no. Any exception becomes NET_ERROR, which
				// getResultStatus turns into an error message.
				result = OkHttpTools.toString(params[0],
						getParams(new String[]{"order_no", params[1]}), 1);
			} catch (Exception e) {
				result = NET_ERROR;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// If the fragment has been detached, only the loading indicator is removed.
			if (getActivity() == null) {
				dismissLoading();
				return;
			}

			ResultStatus rs = getResultStatus(result);
			// A server status of false shows the server's errormsg, and a parse failure shows
			// jsonError. The toast below is shown on every outcome, success included.
			if (rs.isStatusOK()) {
				try {
					JSONObject json = new JSONObject(result);
					boolean serverStatus = json.getBoolean("status");
					if (serverStatus) {
						GetPrepayIdResult GetPrepayIdResult = new GetPrepayIdResult();
						GetPrepayIdResult.parseFrom(json.getJSONObject("data"));
						sendPayReq(GetPrepayIdResult);
					} else {
						rs.setMsg(json.getString("errormsg"));
					}
				} catch (JSONException e) {
					rs.setMsg(getString_(R.string.jsonError));
					e.printStackTrace();
				}
			}
			dismissLoading();
			makeToast(rs.getMsg(), Toast.LENGTH_LONG);
			super.onPostExecute(result);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SAOYISAO_REQUSTCODE:
				// Scanned text without an http or https scheme is shown in a dialog with a copy
				// button; otherwise it is opened as a goodsItem page.
				final String content = data.getStringExtra("result");
				if (!PControler2.isEmpty(content)) {
					if (!content.contains("http://")
							&& !content.contains("https://")) {
						AlertUtils.showAlert(getActivity(), content,
								R.string.hasScanStringHint, R.string.close,
								null, R.string.copy,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										PControler2.copyStringToClip(
												getActivity(), content);
									}
								});
					} else {
						Intent intent1 = new Intent(getActivity(),
								WXPayEntryActivity.class);
						intent1.putExtra("FRAGMENT_ID",
								R.id.goodsItem);
						intent1.putExtra(URL, content);
						startActivity(intent1);
					}
				}
				break;

			default:
				break;
			}
		}
	}

}
