// Stand-in for simonvt's DatePicker: the framework's spinner DatePicker, its day column given the app's id "day".
package net.simonvt.datepicker;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

public class DatePicker extends android.widget.DatePicker {

	public DatePicker(Context context) {
		super(context, null, 0, android.R.style.Widget_DatePicker);
		View day = findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
		int dayId = context.getResources().getIdentifier("day", "id", context.getPackageName());
		if (day != null && dayId != 0) {
			day.setId(dayId);
		}
	}
}
