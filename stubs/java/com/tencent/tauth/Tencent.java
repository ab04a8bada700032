// Stand-in for QQ's sign-in and share service handle.
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
