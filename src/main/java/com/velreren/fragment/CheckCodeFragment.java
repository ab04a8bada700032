package com.velreren.fragment;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

/**
 * 带短信验证码的页面: setupPhoneCheckCode(layout) wires etPhoneNum, etPhoneCheckCode and
 * btnGetPhoneCheckCode; a subclass sends the code in phoneCheckCodeHttpWork (a JSON answer with
 * "status") and names the failure message in getResultMsg.
 */
public abstract class CheckCodeFragment extends BaseFragment {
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

	protected boolean isPhoneCheckValid() {
		return mCheckCode.isValid();
	}

	@Override
	public void onDestroyView() {
		mCheckCode.cancel();
		super.onDestroyView();
	}
}
