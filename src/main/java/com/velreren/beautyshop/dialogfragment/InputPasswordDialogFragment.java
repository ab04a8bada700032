/*
 * Asks for a password in a titleless dimmed dialog and hands it straight to the fragment set as
 * its target. OK with an empty field only shows a toast; otherwise it hashes the text and calls
 * the target's onActivityResult directly with its target request code and RESULT_OK, leaving the
 * dialog open. Cancel dismisses it.
 */
package com.velreren.beautyshop.dialogfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.velreren.beautyshop.R;
import com.velreren.fragment.BaseDialogFragment;
import com.velreren.utils.MD5Util;
import com.velreren.utils.PControler2;

/**
 * 提示用户输入登录密码（提现前确认）。OK passes the MD5 of the password to the target fragment as
 * "pwd"; the target dismisses this dialog when its request succeeds.
 */
public class InputPasswordDialogFragment extends BaseDialogFragment {
	public static final String PWD = "pwd";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.WBTheme_dialog_dim);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dfr_input_password, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final EditText etPassword = (EditText) view.findViewById(R.id.etPassword);
		view.findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String password = etPassword.getText().toString();
				// Empty input never reaches the target; the user stays in the dialog to try again.
				if (PControler2.isEmpty(password)) {
					PControler2.makeToast(getActivity(), R.string.passwordIsEmpty, Toast.LENGTH_SHORT);
				} else {
					Intent i = new Intent();
					i.putExtra(PWD, MD5Util.getMD5String(password));
					// The result goes by a direct call rather than an activity result, so the
					// dialog must have been given a target with setTargetFragment before it is
					// shown.
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
				}
			}
		});
		view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
