/*
 * Before sending a registration code, asks the checkphone endpoint whether the number is free. A
 * false status is turned into a failure that carries the server's error text under errormsg, the
 * key getResultMsg reads, so no code is sent.
 */
package com.velreren.beautyshopLib.fragment;

import com.velreren.beautyshopLib.R;
import com.velreren.data.tools.HttpTools;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.utils.MD5Util;
import com.velreren.utils.PControler2;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistCheckCodeFragment extends MyCheckCodeFragment {
	@Override
	protected String phoneCheckCodeHttpWork() throws Exception {
		String s = HttpTools.toString("http://server.shopapi.example/json/index.ashx?aim=checkphone",
				PControler2.getParams(new String[] { "phone", getPhoneNum() }), 2);
		try {
			JSONObject json = new JSONObject(s);
			if (!json.getBoolean("status")) {
				JSONObject json2 = new JSONObject();
				json2.put("status", false);
				json2.put("errormsg", json.getString("error"));
				return json2.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return OkHttpTools.toString("http://server.shopapi.example/Api/PublicSendMessages.ashx?aim=appsendmsg",
				PControler2.getParams(new String[] { "key",
						MD5Util.getMD5String("phone=" + getPhoneNum() + "&BeautyShopKey=" + getString(R.string.BSKEY)), "phone",
						getPhoneNum() }), 2);
	}
}
