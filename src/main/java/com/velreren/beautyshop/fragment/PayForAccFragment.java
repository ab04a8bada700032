/*
 * Asks the user to pay the account registration fee, showing the user's phone number and fee from
 * Const.user, with a Pay action in the options menu. Tapping Pay runs PayForAccTask on a shared
 * limited executor. The task posts the user id, and on a status-OK reply it reads "remark" and
 * "tn" from the JSON and passes the tn to ToPay.tn. The outcome comes back to onActivityResult as
 * a "pay_result" extra. On success it writes the paid flag to both the account's user data and the
 * in-memory user, then finishes the activity.
 */
package com.velreren.beautyshop.fragment;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.beautyshop.R;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseFragment;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;
import com.velreren.utils.ToPay;

import org.json.JSONException;
import org.json.JSONObject;

public class PayForAccFragment extends BaseFragment {
	private PayForAccTask mPayForAccTask;

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		MenuItem itemActionLayout = menu.findItem(R.id.textLayout);
		itemActionLayout.setVisible(true);
		TextView finish = (TextView) MenuItemCompat.getActionView(itemActionLayout);
		finish.setText(R.string.pay);
		finish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every tap creates a new task. Only the most recent one is kept in the field, so
				// only that one is cancelled in onDestroy.
				mPayForAccTask = new PayForAccTask();
				mPayForAccTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fr_pay_for_acc, container, false);
		TextView tvWelcome = (TextView) layout.findViewById(R.id.tvWelcome);
		tvWelcome.setText(getString(R.string.welcome_)
				+ Const.user(getActivity()).getPhone());
		TextView tvPayForAcc = (TextView) layout.findViewById(R.id.tvPayForAcc);
		// The formatted string is passed through Html.fromHtml so it can carry markup. The fee
		// fills its placeholder.
		tvPayForAcc.setText(Html.fromHtml(getString(R.string.plsPayForAcc_,
				Const.user(getActivity()).getRegFee())));
		return layout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPayForAccTask != null) {
			mPayForAccTask.cancel(true);
		}
	}

	private class PayForAccTask extends AsyncTask<Void, Void, String> {
		/**
		 * The constructor runs on the thread that creates the task, which is the click handler's
		 * thread, so the loading indicator appears before the request starts.
		 */
		public PayForAccTask() {
			this.context_ = getActivity();
			showLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			// NET_ERROR is returned when the request throws, and getResultStatus then turns it
			// into the message shown in the toast.
			String result = NET_ERROR;
			try {
				result = OkHttpTools.toString(
						"http://server.payhost.example/json/mobilepay/regfee.aspx",
						getParams(new String[] { "userid",
								String.valueOf(Const.user(getActivity()).getId()) }),
						1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// If the fragment is no longer attached, the task only dismisses the loading
			// indicator, with no toast and no payment.
			if (getActivity() == null) {
				dismissLoading();
			} else {
				ResultStatus rs = getResultStatus(result);
				if (rs.isStatusOK()) {
					try {
						JSONObject json = new JSONObject(result);
						// The remark replaces the status message. If "tn" is missing, the
						// JSONException overwrites that message with jsonError, even when the
						// remark was read.
						rs.setMsg(json.getString("remark"));
						ToPay.tn(getActivity(), json.getString("tn"));
					} catch (JSONException e) {
						rs.setMsg(getString(R.string.jsonError));
						e.printStackTrace();
					}
				}
				dismissLoading();
				makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
				super.onPostExecute(result);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with non-null data is examined, and other result codes are ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String str = data.getExtras().getString("pay_result");
				if (PControler2.isNotEmpty(str)) {
					// A value other than success, fail or cancel leaves msg empty, and an empty
					// toast is still shown.
					String msg = "";
					if (str.equalsIgnoreCase("success")) {
						AccountManager accountManager = AccountManager
								.get(getActivity());
						// Stores "true" under "isPaid" in the account's user data so it persists,
						// and also sets the in-memory user so the current session sees the change
						// at once.
						accountManager.setUserData(Const.user(getActivity())
								.getAccount(), "isPaid", String.valueOf(true));
						Const.user(getActivity()).setPaid(true);
						getActivity().finish();
						msg = getString(R.string.paySuccess);
					} else if (str.equalsIgnoreCase("fail")) {
						msg = getString(R.string.payFail);
					} else if (str.equalsIgnoreCase("cancel")) {
						msg = getString(R.string.payCancel);
					}
					PControler2.makeToast(getActivity(), msg, Toast.LENGTH_LONG);
				}
			}
		}
	}
}
