/*
 * Dialog that asks for the SMS check code sent to a phone number passed through newInstance, and
 * hands a valid code back to the fragment set as its target. The number is kept in the arguments
 * bundle and read in onCreate. It is shown partly in the hint and copied into the field that the
 * superclass's setupPhoneCheckCode builds. Opening the dialog requests a code at once unless a
 * code typed before recreation was saved.
 */
package com.velreren.beautyshop.dialogfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velreren.beautyshop.R;
import com.velreren.beautyshopLib.fragment.MyCheckCodeDialogFragment;
import com.velreren.utils.PControler2;

/**
 * 提示用户输入短信校验码
 */
public class PhoneCheckCodeDialogFragment extends MyCheckCodeDialogFragment {
	public static final String PHONE_NUM = "phone_num";
	public static final String PHONE_CHECK_CODE = "phone_check_code";

	public static PhoneCheckCodeDialogFragment newInstance(String phoneNum) {
		PhoneCheckCodeDialogFragment phoneCheckCodeFragment = new PhoneCheckCodeDialogFragment();
		Bundle args = new Bundle();
		args.putString(PHONE_NUM, phoneNum);
		phoneCheckCodeFragment.setArguments(args);
		return phoneCheckCodeFragment;
	}

	String phoneNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.WBTheme_dialog_dim);
		// getArguments is non-null only when the instance came from newInstance or had arguments
		// set some other way.
		phoneNum = getArguments().getString(PHONE_NUM);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.dfr_phone_check_code,
				container, false);
		TextView tvDesc = (TextView) layout.findViewById(R.id.tvDesc);
		// With at least 8 characters the hint gets the first three and everything from index 7, so
		// 13812345678 yields 138 and 5678; a shorter or null number gives two empty parts.
		if (phoneNum != null && phoneNum.length() >= 8)
			tvDesc.setText(getString(R.string.checkCodeSendedHint,
					phoneNum.substring(0, 3), phoneNum.substring(7)));
		else
			tvDesc.setText(getString(R.string.checkCodeSendedHint, "", ""));
		EditText etPhoneNum = setupPhoneCheckCode(layout);
		etPhoneNum.setText(phoneNum);

		layout.findViewById(R.id.tvOK).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isPhoneCheckValid()) {// 验证码有效
							Intent i = new Intent();
							i.putExtra(PHONE_CHECK_CODE, getEtPhoneCheckCode());
							// The caller must set a target fragment, because its onActivityResult
							// receives the code under PHONE_CHECK_CODE with RESULT_OK.
							getTargetFragment().onActivityResult(
									getTargetRequestCode(), Activity.RESULT_OK,
									i);
							dismiss();
						}
					}
				});
		layout.findViewById(R.id.tvCancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		if (savedInstanceState != null
				&& savedInstanceState.containsKey(PHONE_CHECK_CODE))
			setPhoneCheckCode(savedInstanceState.getString(PHONE_CHECK_CODE));
		else// 自动发送短信验证码
			layout.findViewById(R.id.btnGetPhoneCheckCode).performClick();
		return layout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a non-empty code is saved, so recreating the dialog with an empty field sends a new
		// code request.
		if (PControler2.isNotEmpty(getPhoneCheckCode()))
			outState.putString(PHONE_CHECK_CODE, getPhoneCheckCode());
	}
}
