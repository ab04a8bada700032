/*
 * Collects a phone number, asks the server whether it may register, and on success opens
 * MakeAccountActivity at its REGIST_INFO step. A text watcher keeps phoneNum current and toggles
 * the action-bar Next view. Clicking Next runs a CheckPhoneTask, whose result either launches that
 * screen or shows an error toast. A RESULT_OK return from that screen is passed on to the host
 * activity, which then finishes.
 */
package com.velreren.beautyshopLib.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.beautyshopLib.MakeAccountActivity;
import com.velreren.beautyshopLib.R;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseFragment;
import com.velreren.listener.SimpleTextWatcher;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPhoneFragment extends BaseFragment {
	String phoneNum;
	CheckPhoneTask checkPhoneTask;
	TextView next;

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The menu can be prepared after text was entered, so Next's state is recomputed from
		// phoneNum: 11 or more characters enables it, and fewer disables it.
		MenuItem item = menu.findItem(R.id.textLayout);
		item.setVisible(true);
		next = (TextView) MenuItemCompat.getActionView(item);
		next.setText(R.string.next);

		if (!PControler2.isNotEmpty(phoneNum) || phoneNum.length() < 11)
			setNextEnabled(false);
		else
			setNextEnabled(true);

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the latest task is kept, so onDestroy cancels that one alone.
				checkPhoneTask = new CheckPhoneTask(phoneNum);
				checkPhoneTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2, new Void[0]);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_regist_phone, container, false);
		EditText etPhoneNum = (EditText) view.findViewById(R.id.etPhoneNum);
		etPhoneNum.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Before the menu exists, setNextEnabled does nothing, since next is still null.
				phoneNum = s.toString();
				if (s.length() >= 11)
					setNextEnabled(true);
				else
					setNextEnabled(false);
			}
		});

		return view;
	}

	private void setNextEnabled(boolean b) {
		if (next != null)
			if (b) {
				if (!next.isEnabled())
					next.setEnabled(true);
			} else {
				if (next.isEnabled())
					next.setEnabled(false);
			}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (checkPhoneTask != null)
			checkPhoneTask.cancel(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from REGIST_INFO is forwarded, and its data is handed up before
		// the host closes.
		if (resultCode == Activity.RESULT_OK && requestCode == MakeAccountActivity.REGIST_INFO && getActivity() != null) {
			getActivity().setResult(resultCode, data);
			getActivity().finish();
		}
	}

	class CheckPhoneTask extends AsyncTask<Void, Void, String> {
		String phone;

		public CheckPhoneTask(String phone) {
			context_ = getActivity();
			this.phone = phone;
			// This runs on the click, so the loading indicator shows before the request starts;
			// each path of onPostExecute dismisses it.
			showLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result;
			try {
				result = HttpTools.toString("http://server.shopapi.example/json/index.ashx?aim=checkphone",
						getParams(new String[] { "phone", phone }), 2);
			} catch (Exception e) {
				// Any exception becomes the NET_ERROR marker, which getResultStatus then reads.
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
					// A true status lets the number register, and the phone travels to the next
					// step.
					if (json.getBoolean("status")) {
						Intent intent = new Intent(getActivity(), MakeAccountActivity.class);
						intent.putExtra("phone", phone);
						intent.putExtra(MakeAccountActivity.FRAGMENT_INDEX, MakeAccountActivity.REGIST_INFO);
						startActivityForResult(intent, MakeAccountActivity.REGIST_INFO);
					} else {
						// The server's error text becomes the message that the toast below
						// reports.
						rs.setMsg(json.getString("error"));
					}
				} catch (JSONException e) {
					rs.setMsg(getString(R.string.jsonError));
					e.printStackTrace();
				}
			}
			dismissLoading();
			// The toast is shown on success too, with whatever message rs holds at this point.
			makeToast(rs.getMsg(), Toast.LENGTH_LONG);
			super.onPostExecute(result);
		}

	}

}
