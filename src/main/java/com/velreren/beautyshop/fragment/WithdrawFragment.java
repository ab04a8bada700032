/*
 * Handles a cash withdrawal: it checks the typed amount against the user's saved bank details,
 * bound phone number, a minimum of 50 and the remaining balance, then asks for a password and
 * posts the request. onCreate reads the TotalIncoms from the host activity's intent. refresh()
 * loads the user data and sets the two readiness flags, and it opens the phone-binding or
 * bank-info screen when something is missing. onActivityResult reloads after those screens close.
 * When the password dialog returns, it starts PostWithdrawTask with the stored amount. onDestroy
 * cancels both tasks.
 */
package com.velreren.beautyshop.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.adapter.listener.SimpleTaskListener;
import com.velreren.beautyshop.OldModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.dialogfragment.InputPasswordDialogFragment;
import com.velreren.beautyshop.model.TotalIncoms;
import com.velreren.beautyshop.model.UserData;
import com.velreren.beautyshop.task.GetUserDataTask;
import com.velreren.beautyshopLib.MakeAccountActivity;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseFragment;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawFragment extends BaseFragment {

	/**
	 * Request codes for the bank-info screen and the password dialog, matched in onActivityResult;
	 * phone binding uses the literal code 2.
	 */
	private final static int INPUT_BANK_INFO = 3;
	private final static int INPUT_PASSWORD = 4;

	/**
	 * Both start false, so withdrawal stays blocked until refresh() has loaded the user data.
	 */
	private boolean isBankInfoOK = false, isPhoneNumOK = false;
	private TextView tvInputBankAcc;
	private TotalIncoms totalIncoms;
	private EditText etWithdraw;
	/**
	 * Kept from the click until the password result arrives, then sent as the total parameter.
	 */
	private double inputMoney;
	private InputPasswordDialogFragment inputPasswordDialogFragment;

	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.tvInputBankAcc:
			toInputBankInfo();
			break;
		case R.id.tvWithdraw:
			// Without a TotalIncoms from the intent, the withdraw button does nothing.
			if (totalIncoms != null) {
				inputMoney = 0;
				try {
					// Empty or non-numeric input leaves 0, which then fails the minimum check.
					inputMoney = Double.valueOf(etWithdraw.getText().toString());
				} catch (NumberFormatException e) {
				}
				String msg = "";
				// The first failing check sets the message. For example, with everything set up, a
				// remaining balance of 30 and an input of 60, the remaining amount is appended to
				// the limit text. An input of 40 gets the minimum message whatever the balance.
				if (!isBankInfoOK) {
					msg = getString(R.string.plsInputBankCardInfo);
				} else if (!isPhoneNumOK) {
					msg = getString(R.string.bandingPhoneToWithdraw);
					// A missing phone number also opens the binding screen, along with the toast.
					toBandingPhone();
				} else if (inputMoney < 50) {
					msg = getString(R.string.everyWithdrawMustMoreThan50);
				} else if (inputMoney > totalIncoms.getMoneyRemaining()) {
					if (totalIncoms.getMoneyRemaining() > 0) {
						msg = getString(R.string.canWithdrawLessThan_) + totalIncoms.getMoneyRemaining();
					} else {
						msg = getString(R.string.canWithdrawMoneyIs0);
					}
				}
				// An empty message means every check passed. The dialog targets this fragment with
				// INPUT_PASSWORD, so its result reaches onActivityResult.
				if (PControler2.isEmpty(msg)) {
					inputPasswordDialogFragment = new InputPasswordDialogFragment();
					inputPasswordDialogFragment.setTargetFragment(this, INPUT_PASSWORD);
					inputPasswordDialogFragment.show(getChildFragmentManager(), "inputPasswordDialogFragment");
				} else {
					PControler2.makeToast(getActivity(), msg, Toast.LENGTH_LONG);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		totalIncoms = (TotalIncoms) getActivity().getIntent().getSerializableExtra("fragment_item");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fr_withdraw, container, false);
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvInputBankAcc = (TextView) view.findViewById(R.id.tvInputBankAcc);
		etWithdraw = (EditText) view.findViewById(R.id.etWithdraw);
		etWithdraw.setHintTextColor(getResources().getColor(R.color.GRAY_a));

		refresh();
	}

	private void refresh() {
		mGetUserDataTask = new GetUserDataTask(getActivity(), true);
		mGetUserDataTask.setOnTaskListener(new SimpleTaskListener() {
			@Override
			public void onPostReturn(Serializable result) {
				if (result instanceof UserData) {
					UserData userData = (UserData) result;
					// Bank info counts as present only when the bank name, account and holder are
					// all non-empty.
					if (PControler2.isAllNotEmpty(userData.getBankName(), userData.getBankAcc(), userData.getBankUser())) {
						isBankInfoOK = true;
					} else {
						isBankInfoOK = false;
					}
					if (PControler2.isNotEmpty(userData.getPhone())) {
						isPhoneNumOK = true;
					} else {
						isPhoneNumOK = false;
					}
					// The bank name goes on the first line, with the account and holder in small
					// text below it.
					String subTitleFormat = userData.getBankName() + "<br><small>%1$s  %2$s</small>";
					tvInputBankAcc.setText(Html.fromHtml(String.format(subTitleFormat, userData.getBankAcc(), userData.getBankUser())));
					// Phone binding takes precedence, so each refresh opens at most one setup
					// screen.
					if (!isPhoneNumOK) {
						toBandingPhone();
					} else if (!isBankInfoOK) {
						toInputBankInfo();
					}
				}
			}
		});
		mGetUserDataTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	private void toBandingPhone() {
		Intent intent = new Intent(getActivity(), MakeAccountActivity.class);
		intent.putExtra("FRAGMENT_INDEX", MakeAccountActivity.REGIST_INFO);
		intent.putExtra("isBandingPhone", true);
		startActivityForResult(intent, 2);
	}

	private void toInputBankInfo() {
		Intent intent = new Intent(getActivity(), OldModulesActivity.class);
		intent.putExtra("FRAGMENT_ID", R.id.editData);
		intent.putExtra("isInputBankInfo", true);
		intent.putExtra("isBankInfoOK", isBankInfoOK);
		startActivityForResult(intent, INPUT_BANK_INFO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed screens leave the state unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// After phone binding (code 2) or bank entry, the user data is reloaded to update the
			// flags and title.
			case 2:
			case INPUT_BANK_INFO:
				refresh();
				break;
			case INPUT_PASSWORD:
				// The password and the amount become params[0] and params[1] of doInBackground.
				String pwd = data.getStringExtra("pwd");
				mPostWithdrawTask = new PostWithdrawTask();
				mPostWithdrawTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2, pwd, String.valueOf(inputMoney));
				break;
			}
		}
	}

	private PostWithdrawTask mPostWithdrawTask;
	private GetUserDataTask mGetUserDataTask;

	@Override
	public void onDestroy() {
		// Cancels any request still running when the fragment is destroyed.
		if (mGetUserDataTask != null) {
			mGetUserDataTask.cancel(true);
		}
		if (mPostWithdrawTask != null) {
			mPostWithdrawTask.cancel(true);
		}
		super.onDestroy();
	}

	private class PostWithdrawTask extends AsyncTask<String, Void, String> {
		/**
		 * The loading indicator shows as soon as the task is constructed, before it executes.
		 */
		private PostWithdrawTask() {
			setContext_(WithdrawFragment.this.getActivity());
			showLoading();
		}

		@Override
		protected String doInBackground(String... params) {
			// NET_ERROR is returned when the request throws IOException.
			String result = NET_ERROR;
			try {
				result = OkHttpTools.toString("https://server.shop.example/AllinPay/Withdrawals.ashx", getParams("uid", Const.user(WithdrawFragment.this.getActivity()).getId(), "pwd", params[0], "total", params[1]), 2);
			} catch (IOException e) {
				result = NET_ERROR;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			ResultStatus rs = getResultStatus(result);
			// The body is parsed only when the base status check passes. The server's errormsg
			// becomes the toast unless status is true, in which case a success text replaces it.
			if (rs.isStatusOK()) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					rs.setMsg(jsonObject.getString("errormsg"));
					if (jsonObject.getBoolean("status")) {
						// The activity is finished only when the password dialog reference exists.
						if (inputPasswordDialogFragment != null) {
							inputPasswordDialogFragment.dismiss();
							WithdrawFragment.this.getActivity().finish();
						}
						rs.setMsg(WithdrawFragment.this.getString(R.string.submitSuccessNew));
					}
				} catch (JSONException e) {
					rs.setMsg(WithdrawFragment.this.getString(R.string.jsonError));
					e.printStackTrace();
				}
			}
			dismissLoading();
			makeToast(rs.getMsg(), Toast.LENGTH_LONG);
			super.onPostExecute(result);
		}
	}
}
