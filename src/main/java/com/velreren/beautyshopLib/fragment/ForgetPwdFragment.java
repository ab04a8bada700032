/*
 * Password-reset form with phone, verification code, new password and confirmation; the
 * code-sending step is inherited from ForgetPwdCheckCodeFragment. Two text watchers keep phoneNum
 * and password current and enable the finish button only when the phone is non-empty and the
 * password has at least 6 characters. Clicking it checks the code, compares the two passwords and
 * runs ForgetPwdTask with the MD5 of the password. On success the phone and that hash go back to
 * the calling activity, which then finishes. Focus changes on the four fields scroll the form so
 * the focused field's center sits a quarter of the display height below the top.
 */
package com.velreren.beautyshopLib.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.beautyshopLib.R;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.listener.SimpleTextWatcher;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.velreren.utils.MD5Util;
import com.velreren.utils.PControler2;
import com.nineoldandroids.animation.ObjectAnimator;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdFragment extends ForgetPwdCheckCodeFragment {
	TextView finish;
	private String phoneNum;
	private String password;
	private View layout_2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout_2 = inflater.inflate(R.layout.fr_forget_pwd, container, false);
		final EditText etPhoneNum = setupPhoneCheckCode(layout_2);
		final EditText etPassword = (EditText) layout_2.findViewById(R.id.etPassword);
		etPassword1 = (EditText) layout_2.findViewById(R.id.etPassword1);
		finish = (TextView) layout_2.findViewById(R.id.btnModifyAtOnce);
		setupEditText(R.id.etPhoneNum);
		setupEditText(R.id.etPhoneCheckCode);
		setupEditText(R.id.etPassword);
		setupEditText(R.id.etPassword1);
		etPassword.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				password = s.toString();
				// Both fields are needed: 6 or more password characters and a non-empty phone. For
				// example, a 5-character password keeps the button disabled whatever the phone
				// holds.
				if (s.length() >= 6 && etPhoneNum.getText().toString().length() > 0)
					setFinishEnabled(true);
				else
					setFinishEnabled(false);
			}
		});
		etPhoneNum.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				phoneNum = s.toString();
				if (s.length() > 0 && etPassword.getText().toString().length() >= 6)
					setFinishEnabled(true);
				else
					setFinishEnabled(false);
			}
		});
		// The watchers fire only on edits, so the initial state is set here from the stored
		// values; until both have been typed, the button starts disabled.
		if (PControler2.isNotEmpty(phoneNum) && PControler2.isNotEmpty(password) && password.length() >= 6)
			setFinishEnabled(true);
		else
			setFinishEnabled(false);
		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password1 = etPassword1.getText().toString();
				// isPhoneCheckValid comes from the parent and decides whether the entered code may
				// be submitted; on false the click stops here.
				if (!isPhoneCheckValid())
					return;
				// If password is still null, equals returns false and the mismatch toast is shown.
				if (password1.equals(password)) {
					new ForgetPwdTask(phoneNum, MD5Util.getMD5String(password)).executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2, new Void[0]);
				} else {
					PControler2.makeToast(getActivity(), R.string.passwordIsNotSame, Toast.LENGTH_LONG);
				}
			}
		});
		return layout_2;
	}

	EditText etPassword1;

	private void setupEditText(int tvResId) {
		final EditText et = (EditText) layout_2.findViewById(tvResId);

		final LinearLayout llayout = (LinearLayout) layout_2.findViewById(R.id.llayout);

		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				// Scrolls now and once more after the next layout pass; the listener removes
				// itself so it runs once per focus change, on both gaining and losing focus.
				llayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						llayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						scrollViewToYCenter(v);
					}
				});
				scrollViewToYCenter(v);
			}
		});
	}

	private void scrollViewToYCenter(final View v) {
		layout_2.post(new Runnable() {
			@Override
			public void run() {
				int y;
				// getTop is relative to the parent, and the code field sits one container deeper,
				// so its parent's top is added. Example: top 400, height 80 and display height
				// 1600 give y = 400 + 40 - 400 = 40.
				if (v.getId() == R.id.etPhoneCheckCode) {
					int top = v.getTop();
					top += ((View) v.getParent()).getTop();
					y = top + v.getHeight() / 2 - Const2.displayHeight / 4;
				} else
					y = v.getTop() + v.getHeight() / 2 - Const2.displayHeight / 4;
				ObjectAnimator anim = ObjectAnimator.ofInt(layout_2, "scrollY", y);
				anim.start();
			}
		});
	}

	class ForgetPwdTask extends AsyncTask<Void, Void, String> {
		String phone;
		String password;

		public ForgetPwdTask(String phone, String password) {
			context_ = getActivity();
			this.phone = phone;
			this.password = password;
			showLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result;
			try {
				result = HttpTools.toString("http://server.shopapi.example/Api/App/ApiUser.ashx?aim=findPwd",
						getParams(new String[] { "phone", phone, "pwd", password, "phoneCode", getEtPhoneCheckCode() }), 2);
			} catch (Exception e) {
				result = NET_ERROR;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (getActivity() == null) {
				dismissLoading();
				return;
			}
			ResultStatus rs = getResultStatus(result);
			if (rs.isStatusOK()) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getBoolean("status")) {
						Intent data = new Intent();
						data.putExtra("phone", phone);
						// pwd carries the MD5 hash, not the typed text, since the task was built
						// with the hashed value.
						data.putExtra("pwd", password);
						getActivity().setResult(Activity.RESULT_OK, data);
						getActivity().finish();
					} else
						rs.setMsg(json.getString("errormsg"));
				} catch (JSONException e) {
					rs.setMsg(getString(R.string.jsonError));
					e.printStackTrace();
				}
			}
			dismissLoading();
			makeToast(rs.getMsg(), Toast.LENGTH_LONG);
			super.onPostExecute(result);
		}
	}

	/**
	 * Calls setEnabled only when the state changes, and does nothing while finish is null.
	 */
	private void setFinishEnabled(boolean b) {
		if (finish != null)
			if (b) {
				if (!finish.isEnabled())
					finish.setEnabled(true);
			} else {
				if (finish.isEnabled())
					finish.setEnabled(false);
			}
	}

}
