/*
 * Lets the user share a ShareItem as a web page. A list dialog built from a string array picks the
 * target, and the chosen position sends the item either to WeChat, as a webpage message to a chat
 * or to the timeline, or to QQ through the Tencent object. The IWXAPI and Tencent instances come
 * from the caller already set up and are only used here.
 */
package com.velreren.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.velreren.publicLib.R;
import com.velreren.utils.PControler2;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

/**
 * 分享网页: the user picks WeChat friends, WeChat moments or QQ.
 */
public class ShareTools {
	private final Activity activity;
	private final int iconRes;
	private final IWXAPI wxApi;
	private final Tencent tencent;

	public ShareTools(Activity activity, int iconRes, IWXAPI wxApi, Tencent tencent) {
		this.activity = activity;
		this.iconRes = iconRes;
		this.wxApi = wxApi;
		this.tencent = tencent;
	}

	public void shareWebUrl(final ShareItem item) {
		new AlertDialog.Builder(activity).setTitle(R.string.shareTo)
				.setItems(R.array.public_lib_share_targets, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The position in R.array.public_lib_share_targets picks the target: 2 is
						// QQ, 1 is the WeChat timeline, and any other position (0) is a WeChat
						// chat. Reordering that array changes which target each row reaches.
						if (which == 2)
							shareToQQ(item);
						else
							shareToWX(item, which == 1);
					}
				}).show();
	}

	private void shareToWX(ShareItem item, boolean timeline) {
		// Without WeChat installed, a toast is shown and no request is sent.
		if (!wxApi.isWXAppInstalled()) {
			PControler2.makeToast(activity, R.string.wxNotInstalled, Toast.LENGTH_SHORT);
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		// WeChat prefers wxOauthUrl when it is set; QQ always gets webUrl.
		webpage.webpageUrl = item.wxOauthUrl != null ? item.wxOauthUrl : item.webUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = item.title;
		msg.description = item.desc;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds keeps each request's transaction string distinct.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}

	// QQ 分享参数 (QQShare): req_type 1 is a web page
	private void shareToQQ(ShareItem item) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", item.title);
		params.putString("summary", item.desc);
		params.putString("targetUrl", item.webUrl);
		// Only a String image is passed, as imageUrl; any other image object is left out, and the
		// WeChat message carries no image at all.
		if (item.image instanceof String)
			params.putString("imageUrl", (String) item.image);
		// A null listener means no share result is reported back here.
		tencent.shareToQQ(activity, params, null);
	}
}
