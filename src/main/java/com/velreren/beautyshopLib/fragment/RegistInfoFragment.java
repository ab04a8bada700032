/*
 * Drives a registration form, or a phone-binding form when the host intent's binding flag is set.
 * Text watchers copy the phone, password and shop name into shared fields and switch the finish
 * button on or off. A click checks the phone code and the repeated password, then starts
 * RegistTask with those fields. RegistTask posts the form in the background and, on success, hands
 * the phone and the password's MD5Util digest back to the activity as its result and finishes it.
 */
package com.velreren.beautyshopLib.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.beautyshopLib.R;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.listener.SimpleTextWatcher;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.velreren.utils.MD5Util;
import com.velreren.utils.PControler2;
import com.nineoldandroids.animation.ObjectAnimator;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistInfoFragment extends RegistCheckCodeFragment {
	
	EditText etPassword1;
	TextView finish;
	String phoneNum,password,shopName;
	RegistTask registTask;
	boolean isBandingPhone;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The phone may be preset by the caller; it fills the phone field in onCreateView.
		phoneNum=getActivity().getIntent().getStringExtra("phone");
		isBandingPhone=getActivity().getIntent().getBooleanExtra("isBandingPhone", false);
		if(isBandingPhone){
			getActivity().setTitle(getString(R.string.bandingPhone));
		// finish is normally still null here, because onCreateView runs after onCreate;
		// onCreateView sets this text again anyway.
		if(finish!=null)
			finish.setText(R.string.bandingAtOnce);
		}
	}
	View layout_2;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout_2=inflater.inflate(R.layout.fr_regist_info, container, false);
		
		// The watchers below capture this local, so it must stay effectively final.
		EditText etPhoneNum=setupPhoneCheckCode(layout_2);
		EditText etPassword=(EditText) layout_2.findViewById(R.id.etPassword);
		etPassword1=(EditText) layout_2.findViewById(R.id.etPassword1);
		EditText etShopName=(EditText) layout_2.findViewById(R.id.etShopName);
		finish=(TextView) layout_2.findViewById(R.id.btnRegist);
		// setupEditText looks its views up in layout_2, so these calls must come after the inflate
		// above.
		setupEditText(R.id.etPhoneNum);
		setupEditText(R.id.etPhoneCheckCode);
		setupEditText(R.id.etPassword);
		setupEditText(R.id.etPassword1);
		setupEditText(R.id.etShopName);
		// Finish is enabled only with at least 6 password characters and a non-empty phone; for
		// example, "12345" keeps it disabled.
		etPassword.addTextChangedListener(new SimpleTextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				password=s.toString();
				if(s.length()>=6&&etPhoneNum.getText().toString().length()>0)
					setFinishEnabled(true);
				else
					setFinishEnabled(false);
			}
		});
		
		etPhoneNum.setText(phoneNum);
		etPhoneNum.addTextChangedListener(new SimpleTextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				phoneNum=s.toString();
				if(s.length()>0&&etPassword.getText().toString().length()>=6)
					setFinishEnabled(true);
				else
					setFinishEnabled(false);
			}
			
		});
		
		// In binding mode the shop name is hidden and gets no watcher, so shopName stays unset.
		if(isBandingPhone){
			layout_2.findViewById(R.id.tvHint).setVisibility(View.VISIBLE);
			etShopName.setVisibility(View.GONE);
		}else{
		etShopName.addTextChangedListener(new SimpleTextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				shopName=s.toString();
				// The shop name is not needed to enable finish; this watcher only stores it and
				// re-checks the phone and password.
				if(etPhoneNum.getText().toString().length()>0&&etPassword.getText().toString().length()>=6)
					setFinishEnabled(true);
				else
					setFinishEnabled(false);
			}
			
		});
		}
		if(isBandingPhone){
			finish.setText(R.string.bandingAtOnce);
		}else{
			finish.setText(R.string.regist);
		}
		// The initial state also requires a shop name, unlike the watchers.
		if(!PControler2.isAllNotEmpty(phoneNum,password,shopName)||password.length()<6){
			setFinishEnabled(false);
		}else{
			setFinishEnabled(true);
		}
		finish.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String password1=etPassword1.getText().toString();
				// The task starts only when the inherited code check passes and the confirmation
				// equals the stored password; a mismatch shows a toast instead.
				if(isPhoneCheckValid()){
				 if(password1.equals(password)){
				registTask=new RegistTask();
				// The argument order phone, password, shop name matches params[0..2] in
				// doInBackground.
				registTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2,phoneNum,password,shopName);
				 }else{
					 PControler2.makeToast(getActivity(), R.string.passwordIsNotSame,Toast.LENGTH_LONG);
				 }
				}
			}
			
		});
		return layout_2;
	}
	/**
	 * On every focus change, gained or lost, the field is scrolled into place at once and again
	 * after the next layout pass; the layout listener removes itself, so it fires once.
	 */
	private void setupEditText(int tvResId){
		EditText et=(EditText) layout_2.findViewById(tvResId);
		final LinearLayout llayout=(LinearLayout) layout_2.findViewById(R.id.llayout);
		et.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				llayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						llayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						scrollViewToYCenter(v);
					}
				});
				
				scrollViewToYCenter(v);
			}
			
		});
	}
	
	/**
	 * The target scrollY puts the field's centre a quarter of the display height below the top:
	 * top 800, height 100, display 1600 gives 800+50-400=450. Posting defers the read until
	 * pending layout work has run.
	 */
	private void scrollViewToYCenter(final View v){
		layout_2.post(new Runnable(){
			@Override
			public void run() {
				int y;
				// the check code field sits inside a nested container, so add the parent's offset
				if(v.getId()==R.id.etPhoneCheckCode){
					y=v.getTop()+((View)v.getParent()).getTop()+v.getHeight()/2-Const2.displayHeight/4;
				}else{
					y=v.getTop()+v.getHeight()/2-Const2.displayHeight/4;
				}
				
				ObjectAnimator anim = ObjectAnimator.ofInt(layout_2, "scrollY",y);
				anim.start();
			}
			
		});
	
	}
	
	/**
	 * The button is touched only when its state would change, and nothing happens while finish is
	 * null.
	 */
	private void setFinishEnabled(boolean enabled){
		if(finish!=null)
		if(enabled){
			if(!finish.isEnabled()){
				finish.setEnabled(true);
			}
		}else{
			if(finish.isEnabled()){
				finish.setEnabled(false);
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This cancels a request still running when the fragment is destroyed.
		if(registTask!=null)
			registTask.cancel(true);
	}
	/**
	 * The constructor runs in the click handler, so the loading indicator shows before execution;
	 * every normal onPostExecute path dismisses it.
	 */
	class RegistTask extends AsyncTask<String, Void, String>{
		
		private String phone,pwd;
		public RegistTask(){
			context_=getActivity();
			showLoading();
		}
		@Override
		protected String doInBackground(String... params) {
			String result;
			phone=params[0];
			pwd=params[1];
			try {
				// Binding sends the raw password plus the stored user id, while registration sends
				// the password's MD5Util digest and the shop name.
				if(isBandingPhone){
					result=HttpTools.toString("http://server.shop.example/Api/App/ApiUser.ashx?aim=bindPhone", getParams(new String[]{"phone",params[0],"pwd",params[1],"userid",Const.user(getActivity()).getId(),"phoneCode",getEtPhoneCheckCode()}), 2);
				}else{
					result = HttpTools.toString("http://server.shop.example/Api/App/ApiUser.ashx?aim=customerRegester", getParams(new String[] { "phone",params[0],"pwd",MD5Util.getMD5String(params[1]),"name",params[2],"phoneCode",getEtPhoneCheckCode()}), 2);
				}
			} catch (Exception e) {
				// Any failure becomes NET_ERROR, which getResultStatus then turns into a status
				// and message.
				result = NET_ERROR;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// When the fragment is detached, the code below could not reach the activity, so it
			// only dismisses loading.
			if(getActivity()==null){
				dismissLoading();
				return;
			}
			ResultStatus rs=getResultStatus(result);
			if(rs.isStatusOK()){
				try {
					JSONObject json=new JSONObject(result);
					// An OK status can still carry status false in the JSON; the error and
					// errormsg texts are then joined into the toast message.
					if(json.getBoolean("status")){
						Intent data=new Intent();
						data.putExtra("phone", phone);
						data.putExtra("pwd",MD5Util.getMD5String(pwd));
						getActivity().setResult(Activity.RESULT_OK,data);
						getActivity().finish();
					}else{
						rs.setMsg(json.optString("error")+json.optString("errormsg"));
					}
				} catch (JSONException e) {
					rs.setMsg(getString(R.string.jsonError));
					e.printStackTrace();
				}
			}
			dismissLoading();
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
			super.onPostExecute(result);
		}
		
	}
}
