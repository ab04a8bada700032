package com.velreren.beautyshopLib.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.velreren.beautyshopLib.AuthenticatorActivity;
import com.velreren.beautyshopLib.R;
import com.velreren.beautyshopLib.sync.model.User;
import com.velreren.beautyshopLib.sync.provider.TodoContentProvider;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.beautyshopLib.utils.Prefs;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;
import com.velreren.utils.PControler2;

import org.json.JSONException;
import org.json.JSONObject;

//登录
public class LoginTask extends AsyncTask<String, Void, String> {

	/**
	 * The loading indicator shown here is dismissed on both return paths of onPostExecute.
	 */
	public LoginTask(Context context) {
		super();
		this.context_ = context;
		showLoading(R.string.logining);
	}

	@Override
	protected String doInBackground(String... p) {
		try {
			// An unset registration id yields just "and_", because getRegId falls back to an empty
			// string.
			String reg_id = new StringBuilder().append("and_").append(Prefs.getRegId(context_)).toString();
			// Any other argument count takes the code path with p[0]; zero arguments throws inside
			// the try, so the task returns NET_ERROR.
			if (p.length == 2)
				return OkHttpTools.toString("https://server.shop.example/Api/App/ApiUser.ashx", getParams(new String[]{"aim", "appLogin", "phone", p[0], "pwd", p[1], "ecode", reg_id}), 1);

			String url = "https://server.shop.example/json/index.ashx";
			return OkHttpTools.toString(url, getParams(new String[]{"aim", "weixinlogin", "code", p[0], "ecode", reg_id}), 1);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return NET_ERROR;
	}

	@Override
	protected void onPostExecute(String s) {
		if (context_ == null) {// 异常保护
			dismissLoading();
			return;
		}
		ResultStatus rs = getResultStatus(s);
		User user = null;
		if (rs.isStatusOK())
			try {
				JSONObject json = new JSONObject(s);
				// A false status copies errormsg into the result message, and user stays null.
				if (json.getBoolean("status")) {
					user = new User();
					// getString here and for parentId throws when the key is absent, which jumps
					// to the catch after user is already created, so the listener still gets the
					// partly filled object.
					user.setId(json.getString("id"));
					user.setUserType(json.optInt("userType"));
					user.setDataOK(json.optBoolean("isDataOK"));
					user.setFirstLogin(json.optBoolean("isFirtLogin"));
					user.setPaid(json.optBoolean("isPaid"));
					user.setName(json.optString("name"));
					user.setPhone(json.optString("phone"));
					user.setPassword(json.optString("password"));
					user.setRegFee((float) json.optDouble("regFee"));
					user.setIconUrl(json.optString("uimg"));
					user.setBandingBossId(json.getString("parentId"));
					user.setBandingBossName(json.optString("parentName"));
					user.setToken(json.optString("token"));

					if (PControler2.isEmpty(user.getPassword()))
						user.setPassword("123");

					Const.setUser(user);
					// 登录Android账号
					AccountManager am = AccountManager.get(context_);
					Account act = new Account(user.getId(), AuthenticatorActivity.PARAM_ACCOUNT_TYPE);
					// AccountManager returns false for an account that already exists; the result
					// is ignored, and the password and data below overwrite the stored values
					// either way.
					am.addAccountExplicitly(act, null, null);
					am.setPassword(act, user.getPassword());

					// User data values are strings, so numbers and booleans are joined with "",
					// e.g. userType 2 is stored as "2".
					am.setUserData(act, "id", user.getId() + "");
					am.setUserData(act, "userType", user.getUserType() + "");
					am.setUserData(act, "isDataOK", user.isDataOK() + "");
					am.setUserData(act, "isPaid", user.isPaid() + "");
					am.setUserData(act, "iconUrl", user.getIconUrl());
					am.setUserData(act, "name", user.getName());
					am.setUserData(act, "regFee", user.getRegFee() + "");
					am.setUserData(act, "iconUrl", user.getIconUrl() + "");
					am.setUserData(act, "bandingBossId", user.getBandingBossId() + "");
					am.setUserData(act, "bandingBossName", user.getBandingBossName());
					am.setUserData(act, "token", user.getToken());
					am.setUserData(act, "phone", user.getPhone());

					ContentResolver.setIsSyncable(act, TodoContentProvider.AUTHORITY, 1);// 设置为可同步
					ContentResolver.setSyncAutomatically(act, TodoContentProvider.AUTHORITY, true);// 设置为自动同步
					// The periodic sync interval is given to addPeriodicSync in seconds.
					ContentResolver.addPeriodicSync(act, TodoContentProvider.AUTHORITY, new Bundle(), AuthenticatorActivity.SYNC_FREQUENCY);// 添加周期性同步
					Const.user(context_).setAccount(act);
					Prefs.setLogout(context_, false);
				} else
					rs.setMsg(json.getString("errormsg"));
			} catch (JSONException e) {
				rs.setMsg(getString_(R.string.jsonError));
				e.printStackTrace();
			}

		// The listener runs before the loading indicator is dismissed and before the toast.
		if (onTaskListener != null)
			onTaskListener.onPostReturn(user);
		dismissLoading();
		makeToast(rs.getMsg(), Toast.LENGTH_LONG);
		super.onPostExecute(s);
	}
}
