// Stand-in for the WeChat app: answers sign-in with a "wx-" code and payment as cancelled, via the app's .wxapi activities; a share is handed to WeChat's share screen.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

class WXApiStandIn implements IWXAPI {
	private final Context mContext;

	WXApiStandIn(Context context) {
		mContext = context;
	}

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		// Always true in this stub; the SDK reports whether the WeChat app is actually installed.
		return true;
	}

	@Override
	public boolean openWXApp() {
		// Always false here, and nothing is launched; the SDK starts the WeChat app.
		return false;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (req instanceof SendAuth.Req) {
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = BaseResp.ErrCode.ERR_OK;
			resp.state = ((SendAuth.Req) req).state;
			resp.code = "wx-" + UUID.randomUUID().toString().replace("-", "");
			answer(".wxapi.WXEntryActivity", resp);
			return true;
		}
		if (req instanceof PayReq) {
			PayResp resp = new PayResp();
			resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
			answer(".wxapi.WXPayEntryActivity", resp);
			return true;
		}
		if (req instanceof SendMessageToWX.Req) {
			SendMessageToWX.Req share = (SendMessageToWX.Req) req;
			Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mm");
			intent.putExtra("scene", share.scene);
			intent.putExtra("title", share.message.title);
			intent.putExtra("description", share.message.description);
			if (share.message.mediaObject instanceof WXWebpageObject)
				intent.putExtra("url", ((WXWebpageObject) share.message.mediaObject).webpageUrl);
			if (!(mContext instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			return true;
		}
		return false;
	}

	private void answer(String entryActivity, BaseResp resp) {
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		Intent intent = new Intent();
		intent.setClassName(mContext, mContext.getPackageName() + entryActivity);
		intent.putExtras(extras);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra("commandType")) {
			return false;
		}
		BaseResp resp;
		// Only sign-in and payment answers reach the handler here, through onResp; the SDK also
		// passes requests coming from WeChat to onReq.
		switch (intent.getIntExtra("commandType", 0)) {
		case ConstantsAPI.COMMAND_SENDAUTH:
			resp = new SendAuth.Resp();
			break;
		case ConstantsAPI.COMMAND_PAY_BY_WX:
			resp = new PayResp();
			break;
		default:
			return false;
		}
		resp.fromBundle(intent.getExtras());
		handler.onResp(resp);
		return true;
	}
}
