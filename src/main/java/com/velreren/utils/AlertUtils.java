package com.velreren.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertUtils {

	/**
	 * 提示框: message, title, positive button (and its listener), negative button (and its
	 * listener). A button text res 0 leaves that button out.
	 */
	public static AlertDialog showAlert(Context context, String msg, int titleRes, int positiveRes,
			DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg);
		if (titleRes != 0)
			builder.setTitle(titleRes);
		if (positiveRes != 0)
			builder.setPositiveButton(positiveRes, positive);
		if (negativeRes != 0)
			builder.setNegativeButton(negativeRes, negative);
		return show(builder.create());
	}

	public static AlertDialog showAlert(Context context, int msgRes, int titleRes, int positiveRes,
			DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
		return showAlert(context, context.getString(msgRes), titleRes, positiveRes, positive, negativeRes, negative);
	}

	/** 显示(未显示时); null 原样返回 */
	public static AlertDialog show(AlertDialog dialog) {
		if (dialog != null && !dialog.isShowing())
			dialog.show();
		return dialog;
	}
}
