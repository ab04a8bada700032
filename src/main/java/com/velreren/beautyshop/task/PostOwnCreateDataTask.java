/*
 * Creates or edits an activity by sending its fields and up to four image files in one multipart
 * POST. A non-empty activityId selects the modifyActivity path: each field comes from data, or
 * from ownPro when the data value is null. An empty activityId selects addActivity and uses only
 * data. doInBackground returns either the OkHttp Response or the NET_ERROR string, and
 * onPostExecute branches on which one it got. This task does not show a loading indicator.
 */
package com.velreren.beautyshop.task;

import android.content.Context;
import android.widget.Toast;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.OwnCreateData;
import com.velreren.beautyshop.model.OwnPro;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.os.AsyncTask;
import com.velreren.utils.PControler2;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class PostOwnCreateDataTask extends AsyncTask<Void, Void, Object> {
	/**
	 * Whether this is empty, as checked by PControler2.isNotEmpty, decides both the parameter set
	 * and the URL, so the two checks always agree.
	 */
	String activityId = "";
	OwnCreateData data;
	OwnPro ownPro;

	public PostOwnCreateDataTask(Context context, String activityId, OwnCreateData data, OwnPro ownPro) {
		context_ = context;
		this.data = data;
		this.activityId = activityId;
		this.ownPro = ownPro;
	}
	
	/**
	 * aim=addActivity / modifyActivity
	 * userId、shopId、title、originalPrice、presentPrice、integral、remark、startDateTime、endDateTime、Filedata1、Filedata2、Filedata3、Filedata4
	 * userId、shopId、title、originalPrice、presentPrice、integral、remark、startDateTime、endDateTime、activityId、Filedata1、Filedata2、Filedata3、Filedata4
	 */
	@Override
	protected Object doInBackground(Void... params) {
		ArrayList<BasicNameValuePair> nvps = null;
		if ( PControler2.isNotEmpty(activityId) ) {
			// Edited values in data win over the loaded ownPro. For example, a null data title
			// with an ownPro title of "A" sends "A". Numeric ownPro values are turned into text,
			// so a presentPrice of 30 is sent as "30".
			String shopId = data.getShopId() != null ? data.getShopId() : ownPro.getShopIds();
			String title = data.getTitle() != null ? data.getTitle() : ownPro.getTitle();
			String remark = data.getRemark() != null ? data.getRemark() : ownPro.getRemark();
			String originalPrice = data.getOriginalPrice() != null ? data.getOriginalPrice() : String.valueOf(ownPro.getOriginalPrice());
			String presentPrice = data.getPresentPrice() != null ? data.getPresentPrice() : String.valueOf(ownPro.getPresentPrice());
			String integral = data.getIntegral() != null ? data.getIntegral() : String.valueOf(ownPro.getIntegral());
			String startDateTime = data.getStartDateTime() != null ? data.getStartDateTime() : ownPro.getStartDateTime();
			String endDateTime = data.getEndDateTime() != null ? data.getEndDateTime() : ownPro.getEndDateTime();
			// The key is a lower-cased signature over only userId and shopId, even though more
			// fields are sent.
			nvps = getParams(false, new String[]{
					"userId", Const.user(context_).getId(),
					"activityId", activityId,
					"title", title,
					"remark", remark,
					"originalPrice", originalPrice,
					"presentPrice", presentPrice,
					"integral", integral,
					"startDateTime", startDateTime,
					"endDateTime", endDateTime,
					"shopId", shopId,
					"key", getSignString("userId", Const.user(context_).getId(), "shopId", shopId).toLowerCase()
			});
		} else {
			// In add mode, no activityId is sent and each data value is passed exactly as it is.
			nvps = getParams(false, new String[]{
					"userId", Const.user(context_).getId(),
					"title", data.getTitle(),
					"remark", data.getRemark(),
					"originalPrice", data.getOriginalPrice(),
					"presentPrice", data.getPresentPrice(),
					"integral", data.getIntegral(),
					"startDateTime", data.getStartDateTime(),
					"endDateTime", data.getEndDateTime(),
					"shopId", data.getShopId(),
					"key", getSignString("userId", Const.user(context_).getId(), "shopId", data.getShopId()).toLowerCase()
			});
		}
		Object resp = null;
		try {
			// The aim is placed in the query string, not in the form parameters.
			String url = PControler2.isNotEmpty(activityId)
					? "http://api.shop.example/Api/ApiActivity.ashx?aim=modifyActivity"
					: "http://api.shop.example/Api/ApiActivity.ashx?aim=addActivity";
			// getPaths pairs the form names Filedata1 to Filedata4 with the file paths held in
			// data.
			resp = OkHttpTools.postMultipart(url, getPaths(
					"Filedata1", data.getFiledata1(), 
					"Filedata2", data.getFiledata2(), 
					"Filedata3", data.getFiledata3(), 
					"Filedata4", data.getFiledata4()), nvps);
		} catch (IOException e) {
			resp = NET_ERROR;
			e.printStackTrace();
		}
		PControler2.syso(resp + "sssssssssssss");
		return resp;
	}
	
	/**
	 * 成功时响应头带 path，失败时响应头带 error（没有 error 时显示 HTTP 状态说明）
	 */
	@Override
	protected void onPostExecute(Object result) {
		// Any value that is not a Response came from the IOException path, so its text goes
		// through getResultStatus to get a toast message.
		if ( !(result instanceof Response) ) {
			// 网络异常时 result 是 NET_ERROR 字符串
			makeToast(getResultStatus(String.valueOf(result)).getMsg(), Toast.LENGTH_SHORT);
			super.onPostExecute(result);
			return;
		}
		Response resp = (Response) result;
		// Only HTTP 200 counts as success. The listener is called with no arguments, and the toast
		// depends on whether this was an edit or a create.
		if ( resp.code() == HttpURLConnection.HTTP_OK ) {
			if ( PControler2.isNotEmpty(resp.header("path")) ) {
				resp.header("path");
			}
			if ( onTaskListener != null ) {
				onTaskListener.onPostReturn();
			}
			if ( PControler2.isNotEmpty(activityId) ) {
				makeToast(R.string.modifySuccess, Toast.LENGTH_SHORT);
			} else {
				makeToast(R.string.createSuccess, Toast.LENGTH_SHORT);
			}
		} else {
			// The toast uses the URL-decoded error header. When that header is absent, it falls
			// back to the HTTP status message, such as "Internal Server Error" for a 500.
			String errorMsg = URLDecoder.decode(resp.header("error", resp.message()));
			makeToast(errorMsg, Toast.LENGTH_SHORT);
		}
		super.onPostExecute(result);
	}
	
}
