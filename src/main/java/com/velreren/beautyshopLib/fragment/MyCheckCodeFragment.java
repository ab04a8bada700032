/*
 * Fragment version of the same verification-code step, and the base that
 * ForgetPwdCheckCodeFragment and RegistCheckCodeFragment extend. It posts the phone plus an MD5
 * key built from the phone and the BSKEY string.
 */
package com.velreren.beautyshopLib.fragment;

import com.velreren.beautyshopLib.R;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.fragment.CheckCodeFragment;
import com.velreren.utils.MD5Util;
import com.velreren.utils.PControler2;

import org.json.JSONObject;

public class MyCheckCodeFragment extends CheckCodeFragment {
	@Override
	protected String phoneCheckCodeHttpWork() throws Exception {
		return OkHttpTools.toString("http://server.shopapi.example/Api/PublicSendMessages.ashx?aim=appsendmsg",
				PControler2.getParams(new String[] { "key",
						MD5Util.getMD5String("phone=" + getPhoneNum() + "&BeautyShopKey=" + getString(R.string.BSKEY)), "phone",
						getPhoneNum() }), 2);
	}

	@Override
	protected String getResultMsg(JSONObject json) {
		return json.optString("errormsg");
	}
}
