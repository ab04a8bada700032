/*
 * Deletes an activity. doInBackground posts the user id, the activity id and a signed key to the
 * delActivity endpoint using request mode 2. When the server returns status true, onPostExecute
 * calls the listener and shows own_delSuccess. Otherwise it shows the server's errormsg. The
 * loading indicator is hidden before the toast.
 */
package com.velreren.beautyshop.task;

import android.content.Context;
import android.widget.Toast;

import com.velreren.beautyshop.R;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PostOwnDelectTask extends AsyncTask<Void, Void, String> {
	String activityId = "";

	public PostOwnDelectTask(Context context, String activityId) {
		context_ = context;
		this.activityId = activityId;
		showLoading();
	}
	
	/*************   userId、activityId  *************/
	@Override
	protected String doInBackground(Void... params) {
		String url = "http://api.shop.example/Api/ApiActivity.ashx?aim=delActivity";
		// The key is a lower-cased signature over userId and activityId, in that order.
		ArrayList<BasicNameValuePair> nvps = getParams(new String[]{
				"userId", Const.user(context_).getId(),
				"activityId", activityId,
				"key", getSignString("userId", Const.user(context_).getId(), 
						"activityId", activityId).toLowerCase()
		});
		String json = null;
		try {
			json = OkHttpTools.toString(url, nvps, 2);
		} catch (IOException e) {
			json = NET_ERROR;
			e.printStackTrace();
		}
		return json;
	}
	
	@Override
	protected void onPostExecute(String result) {
		ResultStatus rs = getResultStatus(result);
		if ( rs.isStatusOK() ) {
			try {
				JSONObject obj = new JSONObject(result);
				if ( obj.getBoolean("status") ) {
					if ( onTaskListener != null ) {
						onTaskListener.onPostReturn();
					}
					// Set after the listener call, so the success toast appears only once the
					// listener has run without throwing.
					rs.setMsg(getString_(R.string.own_delSuccess));
				} else {
					rs.setMsg(obj.getString("errormsg"));
				}
			} catch (JSONException e) {
				rs.setMsg(getString_(R.string.jsonError));
				e.printStackTrace();
			}
		}
		dismissLoading();
		makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
		super.onPostExecute(result);
	}
	
	
}
