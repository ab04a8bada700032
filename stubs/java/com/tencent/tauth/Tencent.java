// Stand-in for QQ's sign-in and share service handle.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** Hands the share to QQ's share screen (req_type, title, summary, targetUrl, imageUrl). */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mobileqq").putExtras(params));
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
