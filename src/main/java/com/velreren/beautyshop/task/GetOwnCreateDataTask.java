/*
 * Loads the details of one activity by its id and hands them to the listener as an OwnPro. The
 * constructor shows the loading indicator. doInBackground posts aim=detail with the user id and
 * activity id, and returns the response body or NET_ERROR. onPostExecute checks the result with
 * getResultStatus, parses the JSON fields into an OwnPro and passes it to onTaskListener. It then
 * hides the loading indicator and shows the status message as a toast.
 */
package com.velreren.beautyshop.task;

import android.content.Context;
import android.widget.Toast;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.OwnPro;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOwnCreateDataTask extends AsyncTask<Void, Void, String> {
	String activityId;
	public GetOwnCreateDataTask(Context context, String activityId) {
		context_ = context;
		this.activityId = activityId;
		// The loading indicator appears as soon as the task is built, before execute, and is
		// hidden only in onPostExecute.
		showLoading();
	}

	@Override
	protected String doInBackground(Void... params) {
		String url = "http://api.shop.example/Api/ApiActivity.ashx";
		ArrayList<BasicNameValuePair> nvp = getParams(new String[]{
				"aim",		"detail",
				"userId",	Const.user(context_).getId(),
				"activityId", activityId
		});
		String json = null;
		try {
			json = OkHttpTools.toString(url, nvp, 1);
		} catch (IOException e) {
			// On an IOException, onPostExecute receives the NET_ERROR string instead of null, so
			// getResultStatus still has text to check.
			json = NET_ERROR;
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * { "status":true, "title":"", "originalPrice":0, "presentPrice":0, "integral":0,
	 * "remark":"", "images":[url*4] , "startDateTime":"", "endDateTime":"",
	 * "shopList":{"key":"value"} }
	 */
	@Override
	protected void onPostExecute(String result) {
		ResultStatus rs = getResultStatus(result);
		if ( rs.isStatusOK() ) {
			try {
				JSONObject obj = new JSONObject(result);
				// When the server reports status false, its errormsg replaces the toast text and
				// the listener is not called.
				if ( obj.getBoolean("status") ) {
					OwnPro ownPro = new OwnPro(activityId);
					ownPro.setTitle(obj.getString("title"));
					ownPro.setOriginalPrice(obj.getInt("originalPrice"));
					ownPro.setPresentPrice(obj.getInt("presentPrice"));
					ownPro.setIntegral(obj.getInt("integral"));
					ownPro.setRemark(obj.getString("remark"));
					
					  JSONArray array = obj.getJSONArray("images");  
					  ArrayList<String> data = new ArrayList<String>();
					  // The image URLs are copied in array order; the loop takes however many the
					  // array holds, not a fixed four.
					  for (int i = 0; i < array.length(); i++) {  
					        String item = new String();  
					        item = array.getString(i).toString();  
					        data.add(item);  
					  }
					ownPro.setImages(data);
					ownPro.setStartDateTime(obj.getString("startDateTime"));
					ownPro.setEndDateTime(obj.getString("endDateTime"));
					HashMap<String, String> shopList = toHashMap(obj.getJSONObject("shopList"));
					ownPro.setShopList(shopList);
					if ( onTaskListener != null ) {
						onTaskListener.onPostReturn(ownPro);
					}
				} else {
					rs.setMsg(obj.getString("errormsg"));
				}
			} catch (JSONException e) {
				rs.setMsg(getString_(R.string.jsonError));
				e.printStackTrace();
			}
		}
		dismissLoading();
		// The toast is shown on every path, success included, with whatever message rs holds at
		// this point.
		makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
		super.onPostExecute(result);
	}
	
	/**
	 * Turns each key of the JSON object into a map entry. A JSONException is only printed, and the
	 * key is still stored with a null value. A value that is not a JSON string fails the String
	 * cast with ClassCastException, which this catch does not handle.
	 */
	private static HashMap<String, String> toHashMap(JSONObject jsonobject) {
		HashMap<String, String> data = new HashMap<String, String>();
		Iterator<String> it = jsonobject.keys();
		while (it.hasNext()) {
			String key = String.valueOf(it.next());
			String value = null;
			try {
				value = (String) jsonobject.get(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			data.put(key, value);
		}
		return data;
	}
	
	
}
