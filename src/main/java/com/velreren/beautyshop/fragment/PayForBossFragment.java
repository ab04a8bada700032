/*
 * Takes payment for an upgrade, reading the price and upgradeId from the host activity's intent
 * and offering two payment modes through a RadioGroup. The menu's Pay action dispatches on the
 * checked button. For rbUnionpay, GetTnTask posts the user id and passes the returned tn to
 * ToPay.tn. For rbWxPay, GetPrepayIdTask posts upgradeId, parses the signed reply into
 * GetPrepayIdResult, and sends a PayReq through the WeChat SDK api created in onCreateView. The tn
 * path reports its outcome to onActivityResult, which on success records the paid flag and
 * finishes the activity.
 */
package com.velreren.beautyshop.fragment;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.beautyshop.R;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseFragment;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;
import com.velreren.utils.ToPay;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PayForBossFragment extends BaseFragment {
	private GetTnTask mGetPayTnTask;
	private GetPrepayIdTask mGetPrepayIdTask;
	private RadioGroup mRgPayMode;
	private IWXAPI api;
	private String upgradeId;

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		MenuItem itemActionLayout = menu.findItem(R.id.textLayout);
		itemActionLayout.setVisible(true);
		TextView finish = (TextView) MenuItemCompat
				.getActionView(itemActionLayout);
		finish.setText(R.string.pay);
		finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When no button is checked, the group returns -1, the default branch is taken,
				// and nothing happens.
				switch (mRgPayMode.getCheckedRadioButtonId()) {
				case R.id.rbUnionpay:
					getTn();
					break;
				case R.id.rbWxPay:
					// 微信支付
					getPrePayId();
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fr_pay_for_acc, container,
				false);
		TextView tvWelcome = (TextView) layout.findViewById(R.id.tvWelcome);
		tvWelcome.setText(
				getString(R.string.welcome_)
						+ Const.user(getActivity()).getPhone());
		TextView tvPayForAcc = (TextView) layout.findViewById(R.id.tvPayForAcc);
		String price = getActivity().getIntent().getStringExtra("price");
		// Kept as a field because GetPrepayIdTask reads it on the background thread. It is null if
		// the intent has no such extra.
		upgradeId = getActivity().getIntent().getStringExtra("upgradeId");
		tvPayForAcc.setText(Html.fromHtml(getString(R.string.plsPayForBoss_,
				price)));
		mRgPayMode = (RadioGroup) layout.findViewById(R.id.rgPayMode);
		// sendPayReq sends its requests through this api instance.
		api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
		return layout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mGetPayTnTask != null) {
			mGetPayTnTask.cancel(true);
		}
	}

	protected void getPrePayId() {
		mGetPrepayIdTask = new GetPrepayIdTask();
		mGetPrepayIdTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	/**
	 * Holds the signed fields of the prepay reply, which sendPayReq copies into a PayReq.
	 */
	class GetPrepayIdResult {
		public String appid;
		public String nonceStr;
		public String partnerId;
		public String prepayId;
		public String sign;
		public String timestamp;

		public void parseFrom(String result) throws JSONException {
			// A null or empty result is only logged and leaves every field null. A present reply
			// that lacks any key throws a JSONException, which GetPrepayIdTask.onPostExecute
			// catches and reports as jsonError.
			if (result != null && result.length() > 0) {
				JSONObject json = new JSONObject(result);
				this.appid = json.getString("appid");
				this.nonceStr = json.getString("noncestr");
				this.partnerId = json.getString("partnerid");
				this.prepayId = json.getString("prepayid");
				this.sign = json.getString("sign");
				this.timestamp = json.getString("timestamp");
			} else {
				Log.i("PayForBossFragment", "content获取出错");
			}
		}
	}

	private void sendPayReq(GetPrepayIdResult result) {
		PayReq req = new PayReq();
		req.appId = result.appid;
		req.partnerId = result.partnerId;
		req.prepayId = result.prepayId;
		req.nonceStr = result.nonceStr;
		req.timeStamp = result.timestamp;
		// Uses a fixed package value, while every other field comes from the server's signed
		// reply.
		req.packageValue = "Sign=WXPay";
		req.sign = result.sign;
		api.sendReq(req);
	}

	protected class GetPrepayIdTask extends AsyncTask<Void, Void, String> {
		public GetPrepayIdTask() {
			this.context_ = getActivity();
			showLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = NET_ERROR;
			try {
				// This request is keyed by the upgrade id from the intent, not by the user id.
				result = OkHttpTools
						.toString("http://server.payhost.example/myweixin/appUpgralPay.aspx",
								getParams(new String[] { "upid", upgradeId }), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (getActivity() == null) {
				dismissLoading();
			} else {
				ResultStatus rs = getResultStatus(result);
				if (rs.isStatusOK()) {
					try {
						GetPrepayIdResult getPrepayIdResult = new GetPrepayIdResult();
						// On a parse failure, the exception is caught below, so sendPayReq never
						// runs with a half-filled result.
						getPrepayIdResult.parseFrom(result);
						sendPayReq(getPrepayIdResult);
					} catch (JSONException e) {
						rs.setMsg(getString(R.string.jsonError));
						e.printStackTrace();
					}
				}
				dismissLoading();
				// The toast shows either the server status message or jsonError, for the long
				// duration.
				makeToast(rs.getMsg(), Toast.LENGTH_LONG);
				super.onPostExecute(result);
			}
		}
	}

	protected void getTn() {
		mGetPayTnTask = new GetTnTask();
		mGetPayTnTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	protected class GetTnTask extends AsyncTask<Void, Void, String> {
		public GetTnTask() {
			this.context_ = getActivity();
			showLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = NET_ERROR;
			try {
				result = OkHttpTools
						.toString("http://server.payhost.example/json/mobilepay/purchase.aspx",
								getParams(
										new String[] {
												"userid",
												String.valueOf(Const.user(
														context_).getId()) }),
								1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (getActivity() == null) {
				dismissLoading();
			} else {
				ResultStatus rs = getResultStatus(result);
				if (rs.isStatusOK()) {
					try {
						JSONObject json = new JSONObject(result);
						// As in the prepay task, a missing "tn" replaces any remark already read
						// with jsonError.
						rs.setMsg(json.getString("remark"));
						ToPay.tn(getActivity(), json.getString("tn"));
					} catch (JSONException e) {
						rs.setMsg(getString(R.string.jsonError));
						e.printStackTrace();
					}
				}
				dismissLoading();
				makeToast(rs.getMsg(), Toast.LENGTH_LONG);
				super.onPostExecute(result);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// Handles the outcome of the tn path, interpreting "pay_result" the same way as
				// the account-fee screen: success persists the paid flag and finishes the
				// activity, and an unrecognised value toasts an empty message.
				String str = data.getExtras().getString("pay_result");
				if (PControler2.isNotEmpty(str)) {
					String msg = "";
					if (str.equalsIgnoreCase("success")) {
						AccountManager accountManager = AccountManager
								.get(getActivity());
						accountManager.setUserData(Const.user(getActivity())
								.getAccount(), "isPaid", String.valueOf(true));
						Const.user(getActivity()).setPaid(true);
						getActivity().finish();
						msg = getString(R.string.paySuccess);
					} else if (str.equalsIgnoreCase("fail")) {
						msg = getString(R.string.payFail);
					} else if (str.equalsIgnoreCase("cancel")) {
						msg = getString(R.string.payCancel);
					}
					PControler2.makeToast(getActivity(), msg, Toast.LENGTH_LONG);
				}
			}
		}
	}
}
