package com.velreren.entity;

import android.text.TextUtils;

import com.velreren.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求结果状态: whether a response body can be used, and the message to show.
 * <ul>
 * <li>NET_ERROR, empty or null: not OK, the network-error message;</li>
 * <li>a JSON object whose "status" is there and not true: not OK, its "errormsg" or "error";</li>
 * <li>anything else: OK, no message.</li>
 * </ul>
 */
public class ResultStatus {
	private boolean statusOK = true;
	private String msg = "";

	public ResultStatus(String result) {
		if (TextUtils.isEmpty(result) || AsyncTask.NET_ERROR.equals(result)) {
			statusOK = false;
			msg = AsyncTask.NET_ERROR;
			return;
		}
		String body = result.trim();
		if (body.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(body);
				if (json.has("status") && !json.optBoolean("status")) {
					statusOK = false;
					msg = json.has("errormsg") ? json.optString("errormsg") : json.optString("error");
				}
			} catch (JSONException e) {
				// not JSON after all: left to the caller's own parsing
			}
		}
	}

	public boolean isStatusOK() {
		return statusOK;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
