/*
 * The dialog hands its check-code work to a PhoneCheckCode whose three hooks call back here: the
 * subclass's request, its failure message and the hosting activity. setupPhoneCheckCode must run
 * on the dialog's layout before the getters return entered text. onDestroyView stops the countdown
 * and any pending send.
 */
package com.velreren.fragment;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

/**
 * 短信验证码对话框, as CheckCodeFragment.
 */
public abstract class CheckCodeDialogFragment extends BaseDialogFragment {
	private final PhoneCheckCode mCheckCode = new PhoneCheckCode() {
		@Override
		String httpWork() throws Exception {
			return phoneCheckCodeHttpWork();
		}

		@Override
		String resultMsg(JSONObject json) {
			return getResultMsg(json);
		}

		@Override
		Context context() {
			// Read when a send starts and again when it ends; null after detaching, in which case
			// the result is dropped.
			return getActivity();
		}
	};

	/** 发送验证码 (runs in the background) */
	protected abstract String phoneCheckCodeHttpWork() throws Exception;

	protected abstract String getResultMsg(JSONObject json);

	/** @return the phone number's EditText */
	protected EditText setupPhoneCheckCode(View layout) {
		return mCheckCode.setup(layout);
	}

	protected String getPhoneNum() {
		return mCheckCode.getPhoneNum();
	}

	protected String getEtPhoneCheckCode() {
		return mCheckCode.getCheckCode();
	}

	/** 已输入的验证码 */
	protected String getPhoneCheckCode() {
		return mCheckCode.getCheckCode();
	}

	/**
	 * Does nothing before setupPhoneCheckCode has run.
	 */
	protected void setPhoneCheckCode(String code) {
		mCheckCode.setCheckCode(code);
	}

	protected boolean isPhoneCheckValid() {
		return mCheckCode.isValid();
	}

	@Override
	public void onDestroyView() {
		mCheckCode.cancel();
		super.onDestroyView();
	}
}
