/*
 * Shows a pointer popup that lists the self-pickup addresses fetched from the server, lets the
 * user tick several of them, and passes the ids and names, each joined with commas, to a `Click`
 * callback. One instance is cached in a static field for each fragment, and the fetched list lives
 * on that instance, so it is reused only while the same fragment keeps asking. `create` inflates
 * and shows the window, then either starts `GetOwnProTask` or binds the cached list at once. The
 * task's `onPostExecute` stores the list and calls `onGetDataFinish`, which attaches the adapter
 * and wires the Cancel and Confirm buttons. `click` and `shopId` are static, so the values from
 * the latest `getInstance` call apply to whichever instance is showing.
 */
package com.velreren.beautyshop.utils;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.adapter.OwnProAddressAdapter;
import com.velreren.beautyshop.fragment.OwnProJoinFragment;
import com.velreren.beautyshop.model.OwnAddress;
import com.velreren.beautyshop.widget.PointerPopupWindow;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 业务地址的popWindow
 */
public class OwnPopWinFactory {

	
	/**
	 * Overwritten by each overload that takes a callback; the one-argument overload keeps the
	 * previous one.
	 */
	public static  Click click;
	private static OwnPopWinFactory singleon;
	Fragment fragment;
	private TextView textView;
	private PointerPopupWindow popWindow; 
	private View layout;
	/**
	 * Cached address list: null until a fetch sets it, and while it stays non-null, `create` skips
	 * the network call.
	 */
	ArrayList<OwnAddress> arrayList;
	/**
	 * Passed to the adapter; only the three-argument overload sets it, so otherwise the last value
	 * given stays in use.
	 */
	private static String shopId;
	
	/***重载, 同时设置shopId*/
	public static OwnPopWinFactory getInstance(String shopId, Fragment fragment, Click click){
		// The check compares references, so a different fragment object, even of the same class,
		// gets a new instance and loses the cached list.
		if(singleon == null || singleon.fragment != fragment){
			singleon = new OwnPopWinFactory();
			singleon.fragment = fragment;
		}
		OwnPopWinFactory.click = click;
		OwnPopWinFactory.shopId = shopId;
		return singleon;
	}
	
	/***重载*/
	public static OwnPopWinFactory getInstance(Fragment fragment, Click click){
		if(singleon == null || singleon.fragment != fragment){
			singleon = new OwnPopWinFactory();
			singleon.fragment = fragment;
		}
		OwnPopWinFactory.click = click;
		return singleon;
	}
	
	/**
	 * Reuses the cached instance for the same fragment and leaves `click` and `shopId` as they
	 * were.
	 */
	public static OwnPopWinFactory getInstance(Fragment fragment){
		if(singleon == null || singleon.fragment != fragment){
			singleon = new OwnPopWinFactory();
			singleon.fragment = fragment;
		}
		return singleon;
	}
	
	public PointerPopupWindow create(TextView textView){
		this.textView = textView;
		layout = fragment.getActivity().getLayoutInflater().inflate(R.layout.fr_ownpro_getaddress, null);
		// The popup is as wide as the display width stored in `Const2`.
		popWindow = new PointerPopupWindow(fragment.getActivity(), Const2.displayWidth);
		popWindow.setPointerImageRes(R.drawable.ic_popup_pointer);
		popWindow.setContentView(layout);
		// Default offsets come from the display height using integer arithmetic; with a height of
		// 1920, the x offset is -(1920/2) = -960 and the y offset is -(5760/4) = -1440.
		popWindow.showAsPointer(textView, -(Const2.displayHeight/2), -(Const2.displayHeight*3/4));
		// A cached list is bound at once; otherwise the task fetches it and calls
		// `onGetDataFinish` itself.
		if(arrayList==null){
			GetOwnProTask getOwnProTask=new GetOwnProTask();
			getOwnProTask.execute();
		}else{
			onGetDataFinish();
		}
		
		return popWindow;
	}
	
	/**重载*/
	public PointerPopupWindow create(TextView textView, int xoff, int yoff){
		this.textView = textView;
		
		layout = fragment.getActivity().getLayoutInflater().inflate(R.layout.fr_ownpro_getaddress, null);
		popWindow = new PointerPopupWindow(fragment.getActivity(), Const2.displayWidth);
		popWindow.setPointerImageRes(R.drawable.ic_popup_pointer);
		popWindow.setContentView(layout);
		popWindow.showAsPointer(textView, xoff, yoff);
		if(arrayList==null){
			GetOwnProTask getOwnProTask=new GetOwnProTask();
			getOwnProTask.execute();
		}else{
			onGetDataFinish();
		}
	
		return popWindow;
	}
	
	/***获取到自提点的列表*/
	private void onGetDataFinish(){
		// The adapter is set only for a non-empty list; the Cancel and Confirm buttons are wired
		// in every case.
		if(arrayList!=null&&arrayList.size()>0){
			ListView lv_address= (ListView)layout.findViewById(R.id.lv_ownAddress);
			OwnProAddressAdapter ownProAddressAdapter=new OwnProAddressAdapter(shopId,arrayList,fragment.getActivity());
			lv_address.setAdapter(ownProAddressAdapter);
		}
		layout.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		/**确定*/
		layout.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener(){
			String shopId = "";
			String shopName = "";
			@Override
			public void onClick(View v) {
				// Collects every checked entry, each followed by a comma.
				for(int i = 0 ; i < arrayList.size() ;i ++){
					if(arrayList.get(i).isChecked()){
						shopId += arrayList.get(i).getShopId() +",";
						shopName += arrayList.get(i).getShopName() +",";
					}
				}
				// Trims the trailing comma, turning "12,15," into "12,15". If nothing is checked,
				// both strings stay empty and the callback receives them empty.
				if(PControler2.isNotEmpty(shopId)){
					shopId = shopId.substring(0, shopId.lastIndexOf(","));
					shopName = shopName.substring(0, shopName.lastIndexOf(","));
				}
				click.updata(shopId,shopName);
				// Fragments other than `OwnProJoinFragment` also get the joined names written into
				// the anchor text view.
				if(!(fragment instanceof OwnProJoinFragment)){
					textView.setText(shopName);
				}
				popWindow.dismiss();
			}
			
		});
	}
	
	/**
	 * 获取自提点列表
	 */
	public class GetOwnProTask extends AsyncTask<Void,Void,String>{

		public GetOwnProTask() {
			// Takes its context from the fragment's activity and shows loading as soon as the task
			// is constructed.
			setContext_(fragment.getActivity());
			showLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
					// Requests every address for the current user; the user id comes from
					// `Const.user(context_)`.
					ArrayList<BasicNameValuePair> nameValuePairs = getParams(
							"aim","getAddress",
							"userId", Const.user(context_).getId(),
							"all","1"
							);
					result = OkHttpTools.toString("http://server.shop.example/Api/ApiShopAddress.ashx", nameValuePairs,1);
			} catch (Exception e) {
				result = NET_ERROR;
				e.printStackTrace();
			}
			return result;
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(context_ == null){
				dismissLoading();
				return;
			}
			// The raw reply is screened by `getResultStatus` before any JSON is parsed.
			ResultStatus resultStatus = getResultStatus(result);
			ArrayList<OwnAddress> arrayList=null;
			if(resultStatus.isStatusOK()){
				try {
					JSONObject jsonObject=new JSONObject(result);
					if(jsonObject.getBoolean("status")){
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						// The list is only created when "status" is true; when it is false, the
						// server's `errormsg` becomes the toast text.
						arrayList = new ArrayList<OwnAddress>();
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jo = jsonArray.getJSONObject(i);
							OwnAddress oa=new OwnAddress();
							oa.setShopId(jo.getString("shopId"));
							oa.setShopName(jo.getString("shopName"));
							arrayList.add(oa);
						}
					}else{
						resultStatus.setMsg(jsonObject.getString("errormsg"));
					}
				} catch (JSONException e) {
					resultStatus.setMsg(getString_(R.string.jsonError));
					e.printStackTrace();
				}
			}
			dismissLoading();
			// The status message is shown as a toast after every fetch, whatever the outcome.
			makeToast(resultStatus.getMsg(), Toast.LENGTH_SHORT);			
			if(context_ != null){
				// The local list overwrites the cache even when it is null, so a failed fetch
				// leads to a new request on the next `create`.
				OwnPopWinFactory.this.arrayList=arrayList;
				if(OwnPopWinFactory.this.arrayList!=null){
					onGetDataFinish();
				}
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Implemented by callers to receive the comma-joined ids and names chosen on Confirm.
	 */
	public interface Click{
		void updata(String shopId,String shopName);
	}
}
