// Stand-in for the UnionPay payment entry: starts the stand-in pay screen, which answers unpaid.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

	public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
		Intent intent = new Intent(activity, PayActivity.class);
		activity.startActivityForResult(intent, 10);
		return 0;
	}
}
