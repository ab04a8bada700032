/*
 * Static helpers for navigation and session handling, all working from the current user that
 * `Const.user` returns. They cover opening the home screen, storing a push message's "num" count
 * under a view's resource name, checking the login state with an optional jump to the login
 * screen, and logging out by clearing the `AccountManager` password and the cached user. They also
 * build an offline-notice dialog whose buttons either log out or retry the login, and a failed
 * retry shows the dialog again.
 */
package com.velreren.beautyshop.utils;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.velreren.adapter.listener.SimpleTaskListener;
import com.velreren.beautyshop.HomeActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshopLib.AuthenticatorActivity;
import com.velreren.beautyshopLib.sync.model.User;
import com.velreren.beautyshopLib.task.LoginTask;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.beautyshopLib.utils.Prefs;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.Serializable;
import java.util.Map;

/**
 * 页面逻辑处理类
 * 
 */
public class PControler{

	/**
	 * 跳转到首页
	 */
	public static void getAccountToLaucher(Activity activity) {
		// `finish()` runs after `startActivity`, so the home screen replaces the current activity
		// instead of stacking on it.
		activity.startActivity(new Intent(activity, HomeActivity.class));
		activity.finish();
	}
	
	/**
	 * Stores the "num" extra of a MiPush message that arrived in the intent's "key_message", keyed
	 * by the resource entry name of `id`.
	 */
	public static void setOldNum(Activity activity, int id) {
		Intent intent = activity.getIntent();
		if (intent != null && intent.hasExtra("key_message")) {
			MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");
			Map<String, String> map = message.getExtra();
			String value = map.get("num");
			try {
				// `Integer.valueOf` throws on a missing or non-numeric value; the empty catch then
				// skips the store without any error.
				int num = Integer.valueOf(value);
				new Prefs(activity).setOldNum(activity.getResources()
						.getResourceEntryName(id), num);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 是否登录
	 */
	public static boolean isLogin(Activity activity, boolean jump) {
		User user = Const.user(activity);
		// Logged in means a user exists and has a non-empty password; an empty password counts as
		// logged out.
		if (user != null && !TextUtils.isEmpty(user.getPassword())){
			return true;
		} else {
			if (jump) {
				Intent intent = new Intent(activity, AuthenticatorActivity.class);
				intent.putExtra(AuthenticatorActivity.PARAM_USER_ID, user.getId());
				// `FLAG_ACTIVITY_NEW_TASK` lets the login activity start from any caller's
				// context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}

			return false;
		}
	}

	public static void logout(Context context) {
		logout(context, true);
	}

	public static void logout(Context context, boolean jumpToLogin) {
		AccountManager accountManager = AccountManager.get(context);
		// The account password is cleared and the user id read before `Const.setUser(null)` drops
		// the cached user.
		accountManager.clearPassword(Const.user(context).getAccount());
		String userId = Const.user(context).getId();
		Const.setUser(null);
		if (jumpToLogin) {
			Intent intent = new Intent(context, AuthenticatorActivity.class);
			intent.putExtra(AuthenticatorActivity.PARAM_USER_ID, userId);
			// The login screen is opened with "countDowmTime" set to 0.
			intent.putExtra("countDowmTime", 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

	}

	public static AlertDialog showOfflineNoticeAlert(final Context context, final String msg) {
		String phone = Const.user(context).getPhone();
		String password = Const.user(context).getPassword();
		AlertDialog bandingInfoDialog = null;
		// The dialog is only built when the phone and password are both non-empty and the password
		// differs from the literal checked here; otherwise null is passed to `AlertUtils.show`.
		if (PControler2.isAllNotEmpty(phone , password) && !password.equals("123")) {
			TextView tvBandingInfo = new TextView(context);
			// The message is rendered as HTML.
			tvBandingInfo.setText(Html.fromHtml(msg));
			tvBandingInfo.setPadding(10, 10, 10, 10);
			tvBandingInfo.setTextSize(18);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(tvBandingInfo);
			builder.setTitle(R.string.offlineNotice);
			builder.setNegativeButton(R.string.SBKK, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Logs out without opening the login screen.
					logout(context, false);
				}
			});
			builder.setPositiveButton(R.string.reLogin, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Logs in again with the stored phone and password. A null result rebuilds and
					// shows this dialog again, so the prompt repeats until a login succeeds or the
					// user logs out.
					LoginTask loginTask = new LoginTask(context);
					loginTask.setOnTaskListener(new SimpleTaskListener() {
						@Override
						public void onPostReturn(Serializable returnData) {
							if(returnData == null){
								showOfflineNoticeAlert(context, msg);//如果重新登录失败了, 继续弹框
							}
						}
					});
					loginTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2, Const.user(context).getPhone() ,Const.user(context).getPassword());
				}
			});
			bandingInfoDialog = builder.create();
			// Touches outside the dialog don't dismiss it, so the user has to pick one of the two
			// buttons.
			bandingInfoDialog.setCanceledOnTouchOutside(false);
		}
		return AlertUtils.show(bandingInfoDialog);
	}

}
