/*
 * Before sending a password-reset code, checks that the phone number already has an account. An
 * unregistered number yields a locally built failure with status false and an errormsg text, which
 * is the key getResultMsg reads. Otherwise the code is sent with a key that is the MD5 of the
 * phone and the BSKEY string.
 */
package com.velreren.beautyshopLib.fragment;

import com.velreren.beautyshopLib.R;
import com.velreren.data.tools.HttpTools;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.utils.MD5Util;
import com.velreren.utils.PControler2;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdCheckCodeFragment extends MyCheckCodeFragment {
	@Override
	protected String phoneCheckCodeHttpWork() throws Exception {
		String s = HttpTools.toString("http://server.shopapi.example/json/index.ashx?aim=checkphone",
				PControler2.getParams(new String[] { "phone", getPhoneNum() }), 2);
		// checkphone answers status true when the number is not registered yet
		boolean unregistered = false;
		try {
			JSONObject json = new JSONObject(s);
			unregistered = json.getBoolean("status");
		} catch (JSONException e) {
		}
		if (unregistered) {
			JSONObject json = new JSONObject();
			json.put("errormsg", getString(R.string.thisPhoneNumUnregister));
			json.put("status", false);
			return json.toString();
		} else {
			return OkHttpTools.toString("http://server.shopapi.example/Api/PublicSendMessages.ashx?aim=appsendmsg",
					PControler2.getParams(new String[] { "key",
							MD5Util.getMD5String("phone=" + getPhoneNum() + "&BeautyShopKey=" + getString(R.string.BSKEY)),
							"phone", getPhoneNum() }), 2);
		}
	}
}
