/*
 * Sends a user's profile or bank details to the server on a background thread, then on the main
 * thread reads the reply, refreshes the locally stored user, notifies the task listener and shows
 * a toast. `userData.isBankInfo()` picks one of two requests: a form post of the bank fields, or a
 * multipart post of every profile field plus an optional file from `path`. The type of the result
 * decides which branch of `onPostExecute` handles it: a `String`, an OkHttp `Response`, or
 * anything else. The loading indicator is shown in the constructor and dismissed on every exit of
 * `onPostExecute`.
 */
package com.velreren.beautyshop.task;

import android.content.Context;
import android.widget.Toast;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.UserData;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;
import com.velreren.utils.PControler2;
import com.squareup.okhttp.Response;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PostUserDataTask extends AsyncTask<Void, Void, Object> {

	/**
	 * Local file path handed to `getPaths` under the part name "Filedata"; it is null when the
	 * two-argument constructor is used.
	 */
	String path;
	/**
	 * Sent with both requests; it is null when the two-argument constructor is used.
	 */
	String phoneCode;
	UserData userData;
	/**
	 * Stores the context in the inherited `context_` and shows loading at construction, before
	 * `execute`, so a task that is built but never run leaves the indicator up.
	 */
	public PostUserDataTask(Context context, UserData userData, String path, String phoneCode) {
		context_ = context;
		this.userData = userData;
		this.path = path;
		this.phoneCode = phoneCode;
		showLoading();
	}

	/**
	 * Same as the main constructor, but with no upload path and no phone code.
	 */
	public PostUserDataTask(Context context, UserData userData) {
		this(context, userData, null, null);
	}

	@Override
	protected Object doInBackground(Void... params) {
		Object result = null;
		if(userData.isBankInfo()){
			// The id is joined with "" to turn it into a string; the bank path sends its fields
			// without passing them through `getNoEmpty`.
			ArrayList<BasicNameValuePair> nameValuePairs = getParams(
					"userid", userData.getId() + "",
					"buser", userData.getBankUser(), 
					"bname", userData.getBankName(),
					"bcode", userData.getBankAcc(),
					"phoneCode" , phoneCode,
					"bankNumber" , userData.getBankCode());
			try {
				result = OkHttpTools.toString("https://server.shop.example/Api/App/ApiUser.ashx?aim=bankInfo", nameValuePairs, 2);
			} catch (Exception e) {
				// Any exception becomes `NET_ERROR`, so `onPostExecute` still runs and dismisses
				// the loading indicator.
				result = NET_ERROR;
			}		
		}else{
			ArrayList<BasicNameValuePair> nameValuePairs = getParams(
					"id", userData.getId() + "" ,
					"phone", getNoEmpty(userData.getPhone()),
					"pwd", userData.getPassword() + "",
					"name", getNoEmpty(userData.getName()),
					"province", getNoEmpty(userData.getProvince()),
					"city", getNoEmpty(userData.getCity()),
					"county", getNoEmpty(userData.getCounty()),
					"area", getNoEmpty(userData.getArea()),
					"email", getNoEmpty(userData.getEmail()),
					"bankUser", getNoEmpty(userData.getBankUser()),
					"bankName", getNoEmpty(userData.getBankName()),
					"bankCode", getNoEmpty(userData.getBankAcc()),
					"bankNumber", getNoEmpty(userData.getBankCode()),
					"phoneCode", getNoEmpty(phoneCode),
					"uimg", getNoEmpty(userData.getIconUrl()));
			try {
				result = OkHttpTools.postMultipart("https://server.shop.example/Api/App/ApiUser.ashx?aim=modifyUserInfo", getPaths("Filedata", path), nameValuePairs);
			} catch (Exception e) {
				result = NET_ERROR;
				e.printStackTrace();
			}		
		}
		return result;
	}

	/**
	 * Returns its argument unchanged, so null or empty fields are sent as they are.
	 */
	private String getNoEmpty(String str){
		return str;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// With no context, the task only dismisses loading; it shows no toast and makes no
		// listener call.
		if(context_ == null){
			dismissLoading();
			return;
		}
		
		if(result instanceof String){
			String resultStr =  (String)result;
			// `getResultStatus` screens the raw string first, and JSON is parsed only when that
			// status is OK.
			ResultStatus resultStatus = getResultStatus(resultStr);
			if(resultStatus.isStatusOK()){
				try {
					JSONObject json = new JSONObject(resultStr);
					// The server's `errormsg` is the default toast text; it is replaced by
					// `saveSuccess` only when "status" is true.
					resultStatus.setMsg(json.optString("errormsg"));
					if(json.getBoolean("status")){
						/**更新user內容*/
						if(!userData.isBankInfo()){
							userData.updateUser(context_);
						}
						if (onTaskListener != null) {
							onTaskListener.onPostReturn();
						}
						resultStatus.setMsg(getString_(R.string.saveSuccess));
					}
					System.out.println(resultStatus.getMsg());
				} catch (JSONException e) {
					resultStatus.setMsg(getString_(R.string.jsonError));
					e.printStackTrace();
				}	
			}
			// The toast is shown for every `String` result, whether it succeeded or not.
			makeToast(resultStatus.getMsg(),Toast.LENGTH_SHORT);
		}else if(result instanceof Response){
			Response response = (Response)result;
			// Only HTTP 200 counts as success. A non-empty "path" header carries the new icon URL,
			// and it is set before `updateUser` so that the stored user includes it.
			if(response.code() == 200){
				if(PControler2.isNotEmpty(response.header("path"))){
					userData.setIconUrl(response.header("path"));
				}
				userData.updateUser(context_);
				if(onTaskListener != null){
					onTaskListener.onPostReturn();
				}
				makeToast(R.string.saveSuccess,Toast.LENGTH_LONG);
			}else{
				makeToast(response.message(), Toast.LENGTH_LONG);
			}
		}else{
			// Any other result, including null, gets the generic network-error toast.
			makeToast(getString_(R.string.netError), Toast.LENGTH_SHORT);
		}
		dismissLoading();
		super.onPostExecute(result);
	}

}
