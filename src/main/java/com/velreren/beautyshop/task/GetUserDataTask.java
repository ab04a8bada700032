/*
 * Loads the current user's profile and hands it to the listener as a UserData built from
 * Const.user(context_). The isBankInfo flag given at construction is copied into the result.
 * doInBackground posts aim=getmyinfor with the user id. Any exception becomes NET_ERROR.
 * onPostExecute parses the "data" object, trims each string field, then hides the loading
 * indicator and shows a toast.
 */
package com.velreren.beautyshop.task;

import android.content.Context;
import android.widget.Toast;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.UserData;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserDataTask extends AsyncTask<Void, Void, String> {
	private boolean isBankInfo;

	/**
	 * Uses false for the bank-info flag.
	 */
	public GetUserDataTask(Context context) {
		this(context, false);
	}
	
	public GetUserDataTask(Context context, boolean isBankInfo) {
		context_ = context;
		this.isBankInfo = isBankInfo;
		showLoading();
	}

	@Override
	protected String doInBackground(Void... params) {
		String url = "https://api.shop.example/json/index.ashx";
		ArrayList<BasicNameValuePair> nvp = getParams(new String[]{
				"aim", "getmyinfor",
				"userid", Const.user(context_).getId()
		});
		String json = null;
		try {
			json = OkHttpTools.toString(url, nvp, 1);
		} catch (Exception e) {
			json = NET_ERROR;
			e.printStackTrace();
		}
		return json;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// When context_ is null, the loading indicator is hidden and the method returns early,
		// with no toast and no listener call.
		if ( context_ == null ) {//界面已退出   
			dismissLoading();
			return;
		}
		ResultStatus rs = getResultStatus(result);
		if ( rs.isStatusOK() ) {
			try {
				JSONObject obj = new JSONObject(result);
				if ( obj.getBoolean("status") ) {
					UserData ud = new UserData(Const.user(context_));
					ud.setBankInfo(isBankInfo);
					JSONObject data = obj.getJSONObject("data");
					// Every key here is required except bankNumber, which is read with optString.
					// The server key bankCode fills setBankAcc, and bankNumber fills setBankCode.
					ud.setPhone(data.getString("phone").trim());
					ud.setName(data.getString("name").trim());
					ud.setProvince(data.getString("province").trim());
					ud.setCity(data.getString("city").trim());
					ud.setCounty(data.getString("county").trim());
					ud.setArea(data.getString("area").trim());
					ud.setEmail(data.getString("email").trim());
					ud.setBankUser(data.getString("bankUser").trim());
					ud.setBankName(data.getString("bankName").trim());
					ud.setBankAcc(data.getString("bankCode").trim());
					ud.setIconUrl(data.getString("uimg").trim());
					ud.setBankCode(data.optString("bankNumber").trim());
					if ( onTaskListener != null ) {
						onTaskListener.onPostReturn(ud);
					}
				} else {
					// The failure text comes from the "error" key here; the activity tasks read
					// "errormsg" instead.
					rs.setMsg(obj.getString("error"));
				}
			} catch (JSONException e) {
				rs.setMsg(getString_(R.string.jsonError));
				e.printStackTrace();
			}
		}
		dismissLoading();
		makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
	}
	
	
}
