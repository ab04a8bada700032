// Stand-in for simonvt's DatePickerDialog: an AlertDialog around the DatePicker, answering on OK.
package net.simonvt.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateSetListener {
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	private final DatePicker mDatePicker;
	private final OnDateSetListener mCallBack;

	public DatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context);
		mCallBack = callBack;
		mDatePicker = new DatePicker(context);
		mDatePicker.init(year, monthOfYear, dayOfMonth, null);
		setView(mDatePicker);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && mCallBack != null) {
			mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(),
					mDatePicker.getDayOfMonth());
		}
	}
}
