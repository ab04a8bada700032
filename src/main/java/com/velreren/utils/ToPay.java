package com.velreren.utils;

import android.app.Activity;

import com.unionpay.UPPayAssistEx;

/**
 * 银联支付: the result comes back to the activity's onActivityResult with the extra "pay_result"
 * (success / fail / cancel).
 */
public class ToPay {
	/** "00" 正式环境 */
	private static final String MODE = "00";

	public static void tn(Activity activity, String tn) {
		UPPayAssistEx.startPay(activity, null, null, tn, MODE);
	}
}
