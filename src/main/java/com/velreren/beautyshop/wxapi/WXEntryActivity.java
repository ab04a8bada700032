/*
 * An activity that receives WeChat SDK callbacks. onCreate builds and registers the API object and
 * passes it the launching intent, so the SDK calls back onReq or onResp here. Each later intent is
 * handled the same way after it takes over the FRAGMENT_ID of the current one. A response goes to
 * the WXLoginAuthFragment when mFr is one; otherwise it becomes a toast describing the result.
 */
package com.velreren.beautyshop.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.velreren.beautyshop.OldModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.fragment.WXLoginAuthFragment;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends OldModulesActivity implements IWXAPIEventHandler {
	private final String TAG = "WXEntryActivity";
	private IWXAPI mWXApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		mWXApi.registerApp("YOUR_WX_APP_ID");
		mWXApi.handleIntent(getIntent(), this);

	}

	@Override
	protected void onNewIntent(Intent intent) {

		// The id is read from the old intent before setIntent replaces it, so the new intent keeps
		// it; it defaults to 0 when absent.
		int id = getIntent().getIntExtra("FRAGMENT_ID", 0);
		intent.putExtra("FRAGMENT_ID", id);
		super.onNewIntent(intent);
		setIntent(intent);
		mWXApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Only the get-message and show-message request types are dispatched; any other type is
		// ignored.
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			goToGetMsg();
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// A login fragment handles the response itself, and no toast is shown in that case.
		if (mFr instanceof WXLoginAuthFragment) {
			((WXLoginAuthFragment) mFr).onResp(resp);
		} else {
			int result = 0;

			// Any error code other than success, cancel or auth-denied falls through to the
			// unknown-error message.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				result = R.string.errcode_success;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = R.string.errcode_cancel;
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = R.string.errcode_deny;
				break;
			default:
				result = R.string.errcode_unknown;
				break;
			}
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		}

	}

	private void goToGetMsg() {
	}

	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
	}

}
