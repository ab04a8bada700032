/*
 * An activity that receives WeChat Pay results. newInstance starts it with a url and FRAGMENT_ID
 * set to goodsItem. onCreate and onNewIntent pass each intent to the SDK, which reports back
 * through onResp. Only pay responses are acted on: each one shows a toast. Success also refreshes
 * the static _7UpToBossFragment instance, when one exists, and closes this activity.
 */
package com.velreren.beautyshop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.velreren.beautyshop.OldModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.fragment._7UpToBossFragment;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends OldModulesActivity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI mWXApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		mWXApi.registerApp("YOUR_WX_APP_ID");
		mWXApi.handleIntent(getIntent(), this);
	}

	/**
	 * Starts this activity from the given activity with the url extra and FRAGMENT_ID preset to
	 * goodsItem.
	 */
	public static void newInstance(Activity activity, String url) {
		Intent intent = new Intent(activity, WXPayEntryActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("FRAGMENT_ID", R.id.goodsItem);
		activity.startActivity(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The FRAGMENT_ID is read from the old intent before setIntent replaces it, then copied
		// onto the new one; it defaults to 0 when absent.
		int id = getIntent().getIntExtra("FRAGMENT_ID", 0);
		intent.putExtra("FRAGMENT_ID", id);
		super.onNewIntent(intent);
		setIntent(intent);
		mWXApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Responses of any type other than pay are ignored.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

			int result = 0;

			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				result = R.string.errcode_pay_success;
				if (_7UpToBossFragment.s_7UpToBossFragment != null) {
					_7UpToBossFragment.s_7UpToBossFragment.getStatus();
				}
				// Only success finishes the activity. Cancel, deny and unknown errors leave it
				// open after the toast.
				finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = R.string.errcode_user_cancel;
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = R.string.errcode_pay_deny;
				break;
			default:
				result = R.string.errcode_unknown;
				break;
			}
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		}
	}
}
