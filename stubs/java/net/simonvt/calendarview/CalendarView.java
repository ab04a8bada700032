// Stand-in for simonvt's CalendarView: the framework's CalendarView with simonvt's listener type.
package net.simonvt.calendarview;

import android.content.Context;
import android.util.AttributeSet;

public class CalendarView extends android.widget.CalendarView {

	public interface OnDateChangeListener {
		void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDateChangeListener(final OnDateChangeListener listener) {
		super.setOnDateChangeListener(new android.widget.CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(android.widget.CalendarView view, int year, int month, int dayOfMonth) {
				listener.onSelectedDayChange(CalendarView.this, year, month, dayOfMonth);
			}
		});
	}
}
