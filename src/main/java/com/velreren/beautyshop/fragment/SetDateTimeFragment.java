/*
 * Lets the user pick a date on a calendar view and a time on a time picker, and collects both into
 * one Calendar. OK returns that Calendar as the activity result, but only if it is not earlier
 * than now; Cancel just finishes. A layout listener hides the calendar while the visible window is
 * much shorter than the root view, which is taken as a sign that the soft keyboard is up.
 */
package com.velreren.beautyshop.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TimePicker;
import android.widget.Toast;

import com.velreren.beautyshop.R;
import com.velreren.fragment.BaseFragment;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;

import java.util.Calendar;

import net.simonvt.calendarview.CalendarView;

public class SetDateTimeFragment extends BaseFragment {
	private Calendar mCalendar;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View layout = inflater.inflate(R.layout.fr_date_time_picker, container, false);
		final CalendarView calendarView = (CalendarView)layout.findViewById(R.id.calendarView1);
		ViewGroup.LayoutParams params = calendarView.getLayoutParams();
		// The calendar is limited to half of the display height stored in Const2.
		params.height = Const2.displayHeight/2;
		calendarView.setLayoutParams(params);
		TimePicker timePicker = (TimePicker)layout.findViewById(R.id.timePicker1);
		final ViewTreeObserver viewTreeObserver = layout.getViewTreeObserver();
		// 监听视图树 VTO 监听软键盘弹出
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {            @Override
		public void onGlobalLayout() {
			Rect r = new Rect();
			layout.getWindowVisibleDisplayFrame(r);

			//获取屏幕的高度
			int screenHeight = layout.getRootView().getHeight();
			// keyHeight is the part of the root view outside the visible frame. For example, a
			// root of 1920 and a frame of 1200 give 720, which is above 100, so the calendar is
			// hidden.
			int keyHeight = screenHeight - (r.bottom - r.top);
			if(keyHeight>100){
				if(calendarView.getVisibility()==View.VISIBLE){
					calendarView.setVisibility(View.GONE);
				}
			}else{
				if(calendarView.getVisibility()==View.GONE){
					calendarView.setVisibility(View.VISIBLE);
				}
			}
		}
		});
		// Starts at the current moment, so any field the user never changes keeps today's value.
		// Milliseconds are never reset.
		mCalendar = Calendar.getInstance();
		calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
					@Override
					public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
						mCalendar.set(Calendar.YEAR, year);
						// month is stored unchanged, so it has to use the same zero-based
						// numbering as Calendar.MONTH.
						mCalendar.set(Calendar.MONTH,month);
						mCalendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
					}

		});
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
				mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				mCalendar.set(Calendar.MINUTE,minute);
				// Seconds are zeroed only when the time changes; if only the date is picked, the
				// current seconds remain.
				mCalendar.set(Calendar.SECOND, 0);
			}
		});
		return layout;
	}

	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.tvOK:
			Log.d("SetDateTimeFragment", mCalendar.getTime().toLocaleString());
			long currentTime = System.currentTimeMillis();
			long setTime = mCalendar.getTimeInMillis();
			// Only a strictly earlier time is rejected; the toast appears and the screen stays
			// open for another pick.
			if(currentTime>setTime){
				PControler2.makeToast(getActivity(),R.string.setTimeCanNotBeLessThanCurrentTime, Toast.LENGTH_LONG);
			}else{
				Intent intent = new Intent();
				// Calendar is Serializable, so the whole object goes back to the caller as one
				// extra.
				intent.putExtra("calendar", mCalendar);
				getActivity().setResult(Activity.RESULT_OK,intent);
				getActivity().finish();
			}
			break;
		case R.id.tvCancel:
			// Finishing without setResult leaves the caller with the default cancelled result.
			getActivity().finish();
		}
		
	}
	
}
