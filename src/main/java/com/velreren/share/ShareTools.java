package com.velreren.share;

import android.app.Activity;
import android.content.Intent;

import com.velreren.publicLib.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

/**
 * 分享网页: title, description and address sent through the system's share sheet.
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

	public void shareWebUrl(ShareItem item) {
		StringBuilder text = new StringBuilder();
		if (item.title != null)
			text.append(item.title).append('\n');
		if (item.desc != null)
			text.append(item.desc).append('\n');
		text.append(item.wxOauthUrl != null ? item.wxOauthUrl : item.webUrl);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, item.title);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.shareTo)));
	}
}
