/*
 * setup binds three views and hooks the button to send. send checks the number's length, locks the
 * button behind a 60-second CountDownTimer and runs SendTask on Const2.LIMITED_TASK_EXECUTOR2.
 * SendTask's answer either confirms with a toast, or stops the countdown early and shows the
 * owner's message. cancel, called from the owners' onDestroyView, stops the timer and the task.
 */
package com.velreren.fragment;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;
import com.velreren.publicLib.R;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信验证码, shared by CheckCodeFragment and CheckCodeDialogFragment: the views etPhoneNum,
 * etPhoneCheckCode and btnGetPhoneCheckCode; a click sends the request (httpWork) and counts
 * down before the next one may be sent; an answer with "status" not true stops the count and
 * shows resultMsg.
 */
abstract class PhoneCheckCode {
	/**
	 * Sixty seconds in milliseconds, ticking each second; 42300 ms left shows 42 on the button.
	 */
	private static final long COUNT_DOWN = 60 * 1000;

	private EditText etPhoneNum;
	private EditText etPhoneCheckCode;
	private TextView btnGetPhoneCheckCode;
	private CountDownTimer timer;
	private SendTask sendTask;

	abstract String httpWork() throws Exception;

	abstract String resultMsg(JSONObject json);

	abstract Context context();

	EditText setup(View layout) {
		// The layout must contain btnGetPhoneCheckCode, since its listener is set without a null
		// check.
		etPhoneNum = (EditText) layout.findViewById(R.id.etPhoneNum);
		etPhoneCheckCode = (EditText) layout.findViewById(R.id.etPhoneCheckCode);
		btnGetPhoneCheckCode = (TextView) layout.findViewById(R.id.btnGetPhoneCheckCode);
		btnGetPhoneCheckCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		return etPhoneNum;
	}

	String getPhoneNum() {
		// Returns "" before setup; the same holds for getCheckCode.
		return etPhoneNum == null ? "" : etPhoneNum.getText().toString().trim();
	}

	String getCheckCode() {
		return etPhoneCheckCode == null ? "" : etPhoneCheckCode.getText().toString().trim();
	}

	void setCheckCode(String code) {
		if (etPhoneCheckCode != null)
			etPhoneCheckCode.setText(code);
	}

	/** 手机号和验证码都已填写; otherwise says which is missing */
	boolean isValid() {
		// Only the trimmed length is checked, 11 characters or more, and the check code need only
		// be non-empty; the first failed check shows its toast.
		if (getPhoneNum().length() < 11) {
			PControler2.makeToast(context(), R.string.plsInputRightPhoneNum, Toast.LENGTH_SHORT);
			return false;
		}
		if (getCheckCode().length() == 0) {
			PControler2.makeToast(context(), R.string.plsInputCheckCode, Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	void cancel() {
		// Works before setup: stopCountDown checks the button for null, and sendTask may be null.
		stopCountDown();
		if (sendTask != null)
			sendTask.cancel(true);
	}

	private void send() {
		if (getPhoneNum().length() < 11) {
			PControler2.makeToast(context(), R.string.plsInputRightPhoneNum, Toast.LENGTH_SHORT);
			return;
		}
		// The countdown starts before the request, so the button stays locked while it runs; a
		// failed answer unlocks it early.
		startCountDown();
		sendTask = new SendTask();
		sendTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	private void startCountDown() {
		btnGetPhoneCheckCode.setEnabled(false);
		timer = new CountDownTimer(COUNT_DOWN, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btnGetPhoneCheckCode.setText(
						btnGetPhoneCheckCode.getContext().getString(R.string.reGetCheckCode_, millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				stopCountDown();
			}
		}.start();
	}

	private void stopCountDown() {
		if (timer != null)
			timer.cancel();
		// Cancelling stops further ticks; the button is then re-enabled and relabelled.
		timer = null;
		if (btnGetPhoneCheckCode != null) {
			btnGetPhoneCheckCode.setEnabled(true);
			btnGetPhoneCheckCode.setText(R.string.getCheckCode);
		}
	}

	private class SendTask extends AsyncTask<Void, Void, String> {

		SendTask() {
			// Captured once, so the base class's makeToast shows the toasts.
			context_ = context();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				return httpWork();
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception becomes NET_ERROR, which ResultStatus treats as a failure with
				// that text.
				return NET_ERROR;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// With the owner detached nothing is shown and the countdown is left as is.
			if (context() == null)
				return;
			ResultStatus rs = getResultStatus(result);
			JSONObject json = null;
			try {
				// Parsed separately because success needs an explicit "status": true, while
				// ResultStatus accepts a missing status. For {"code":1}, rs is OK, but optBoolean
				// is false, so the failure branch runs.
				json = new JSONObject(result);
			} catch (JSONException e) {
				// NET_ERROR or no JSON
			}
			if (rs.isStatusOK() && json != null && json.optBoolean("status")) {
				makeToast(R.string.checkCodeHasSended, Toast.LENGTH_SHORT);
			} else {
				stopCountDown();
				// JSON answers show the owner's message. Otherwise ResultStatus's message is
				// shown: the NET_ERROR text, or "" for a non-JSON body, which makeToast skips.
				makeToast(json != null ? resultMsg(json) : rs.getMsg(), Toast.LENGTH_SHORT);
			}
		}
	}
}
