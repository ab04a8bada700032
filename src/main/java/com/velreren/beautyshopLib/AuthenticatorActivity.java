/*
 * Shows the login screen of an Android account authenticator. It checks the phone and password
 * fields, runs LoginTask on a shared executor and, when the task returns a User, hands the account
 * name and type back through setAccountAuthenticatorResult and closes. The registration and
 * forgotten-password flows open MakeAccountActivity for a result, and the phone and password they
 * return trigger an automatic login through the same finishLogin path. WXIsLoginTask decides
 * whether the ivWXLogin button is visible. The static sAuthenticatorActivity exposes the running
 * instance to other code between onCreate and onDestroy.
 */
package com.velreren.beautyshopLib;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.adapter.listener.SimpleTaskListener;
import com.velreren.beautyshopLib.sync.model.User;
import com.velreren.beautyshopLib.sync.provider.TodoContentProvider;
import com.velreren.beautyshopLib.task.LoginTask;
import com.velreren.beautyshopLib.task.WXIsLoginTask;
import com.velreren.utils.Const2;
import com.velreren.utils.MD5Util;
import com.velreren.utils.PControler2;
import com.velreren.utils.SystemBarTintManager;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.io.Serializable;

/**
 * Activity which displays login screen to the user.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {
    /**
     * 60 * 60 = 3600 seconds.
     */
    public static final long SYNC_FREQUENCY = 60 * 60;  // 1 hour (in seconds)
    public static final String PARAM_USER_ID = "userId";
    public static final String PARAM_USER_PHONE = "userPhone";
    public static final String PARAM_CONFIRMCREDENTIALS = "confirmCredentials";
    private static final String TAG = AuthenticatorActivity.class.getCanonicalName();
    /**
     * The canonical class name doubles as the account type: it builds the Account whose sync is
     * stopped and is returned as KEY_ACCOUNT_TYPE.
     */
    public static final String PARAM_ACCOUNT_TYPE = AuthenticatorActivity.class.getCanonicalName();
    /**
     * finishLogin compares the requested token type with this exact string, and the token is added
     * to the result only on a match.
     */
    public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";

    private AccountManager mAccountManager;
    private String mAuthTokenType;
    private EditText etPhoneNum, etPassword;
    /**
     * Read from the PARAM_CONFIRMCREDENTIALS extra; it is false when the extra is absent.
     */
    private Boolean mConfirmCredentials = false;
    /**
     * Id and phone of the account being re-authenticated, taken from the intent extras; the phone
     * prefills the field and finishLogin compares the id.
     */
    protected String mFilledUserId, mFilledUserPhone;
    private String mAuthToken;
    /**
     * Set in onCreate and cleared in onDestroy, so it holds the live login screen only while that
     * instance exists.
     */
    public static AuthenticatorActivity sAuthenticatorActivity;

    private TextView ivWXLogin;

    /**
     * Supplies this activity as the context for each LoginTask.
     */
    private AuthenticatorActivity getContext() {
        return this;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        sAuthenticatorActivity = this;
        // From KitKat on, the layout extends behind the status bar, which is tinted transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            SystemBarTintManager tintManager = new SystemBarTintManager(this, true);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.TRANSPARENT);
        }
        mAccountManager = AccountManager.get(this);
        final Intent intent = getIntent();
        mFilledUserId = intent.getStringExtra(PARAM_USER_ID);
        mFilledUserPhone = intent.getStringExtra(PARAM_USER_PHONE);
        mAuthTokenType = intent.getStringExtra(PARAM_AUTHTOKEN_TYPE);
        mConfirmCredentials = intent.getBooleanExtra(PARAM_CONFIRMCREDENTIALS, false);
        Log.i(TAG, "    request new: " + mFilledUserPhone);

        // initViews must follow setContentView because it looks the views up, and WXIsLogin must
        // follow initViews because its callback uses ivWXLogin.
        setContentView(R.layout.ac_login);
        initViews();
        WXIsLogin();
    }

    private void initViews() {
        etPhoneNum = (EditText) findViewById(R.id.etLoginName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        ivWXLogin = (TextView) findViewById(R.id.ivWXLogin);
        etPhoneNum.setText(mFilledUserPhone);
        // In developer mode both fields get fixed values, replacing the phone passed in the
        // intent.
        if (Const2.DEVELOPER_MODE2) {
            etPhoneNum.setText("13800000000");
            etPassword.setText("YOUR_PASSWORD");
        }
    }

    /**
     * Shakes both fields for 1000 ms as feedback for empty input or a failed login.
     */
    private void aminLoginUI() {
        YoYo.with(Techniques.Shake).duration(1000).playOn(etPhoneNum);
        YoYo.with(Techniques.Shake).duration(1000).playOn(etPassword);
    }
    /**
     * Click handler that dispatches on view id. The phone is checked before the password, so when
     * both are empty only the phone message is shown.
     */
    public void handleButton(View v) throws ClassNotFoundException {
        if (v.getId() == R.id.btnLogin) {
            final String username = etPhoneNum.getText().toString();
            final String password = etPassword.getText().toString();
            if (TextUtils.isEmpty(username)) {
                PControler2.makeToast(this, R.string.phoneNumIsEmpty, Toast.LENGTH_LONG);
                aminLoginUI();
            } else if (TextUtils.isEmpty(password)) {
                PControler2.makeToast(this, R.string.passwordIsEmpty, Toast.LENGTH_LONG);
                aminLoginUI();
            } else {
                // The password is hashed with MD5Util before it reaches the task; the phone is
                // passed as typed.
                LoginTask loginTask = new LoginTask(getContext());
                loginTask.setOnTaskListener(new SimpleTaskListener() {
                    @Override
                    public void onPostReturn(Serializable result) {
                        // Any result that is not a User, null included, counts as a failure and
                        // only shakes the fields.
                        if (result instanceof User) {
                            User user = (User) result;
                            finishLogin(user);
                        } else {
                            aminLoginUI();
                        }
                    }
                });
                loginTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2, username, MD5Util.getMD5String(password));
            }
        } else if (v.getId() == R.id.btnRegist) {
            Intent intent = new Intent(this, MakeAccountActivity.class);
            intent.putExtra(MakeAccountActivity.FRAGMENT_INDEX, MakeAccountActivity.REGIST_INFO);
            startActivityForResult(intent, MakeAccountActivity.REGIST_INFO);
        } else if (v.getId() == R.id.forgetAccount) {
            Intent intent = new Intent(this, MakeAccountActivity.class);
            intent.putExtra(MakeAccountActivity.FRAGMENT_INDEX, MakeAccountActivity.FORGET_PWD);
            startActivityForResult(intent, MakeAccountActivity.FORGET_PWD);
        } else if (v.getId() == R.id.ivWXLogin) {
            try {
                // The target activity is looked up by name at runtime. If the class is absent, the
                // exception is caught and the click only prints a stack trace.
                Intent intent = new Intent(this, Class.forName("com.velreren.beautyshop.wxapi.WXEntryActivity"));
                intent.putExtra("FRAGMENT_ID", R.id.wxLoginAuth);
                startActivityForResult(intent, MakeAccountActivity.WX_LOGIN_AUTH);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.btnSBKK){
            finish();
        }
    }

    /**
     * Called when the login succeeded. Stops syncing the previously filled account if a different
     * user logged in, returns the account name and type (and the auth token if requested) as the
     * authenticator result, and finishes the Activity.
     */
    private void finishLogin(User user) {
        // Sync is stopped for the old account only when a different user logs in. For example,
        // with "u1" prefilled and "u2" logged in, "u1" becomes unsyncable, loses automatic sync
        // and its periodic sync. If the same id logs in, sync stays untouched.
        if (PControler2.isNotEmpty(mFilledUserId)) {
            if  (!mFilledUserId.equals(user.getId())){
                Account stopSyncAccount = new Account(mFilledUserId, PARAM_ACCOUNT_TYPE);
                ContentResolver.setIsSyncable(stopSyncAccount, TodoContentProvider.AUTHORITY, 0);
                ContentResolver.setSyncAutomatically(stopSyncAccount, TodoContentProvider.AUTHORITY, false);
                // removePeriodicSync matches on extras, so the empty Bundle removes only the
                // periodic sync that was registered with empty extras.
                ContentResolver.removePeriodicSync(stopSyncAccount, TodoContentProvider.AUTHORITY, new Bundle());
            }
        }
        // The account name is the user id, not the phone number.
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, user.getId());
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, PARAM_ACCOUNT_TYPE);
        if (mAuthTokenType != null
                && mAuthTokenType.equals(PARAM_AUTHTOKEN_TYPE)) {
            intent.putExtra(AccountManager.KEY_AUTHTOKEN, mAuthToken);
        }
        // The result bundle must be set before finish so that AccountAuthenticatorActivity passes
        // it to the AccountManager response when it finishes.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen the same way as btnSBKK, with no result set.
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only while it still points at this instance, so a newer instance
        // that replaced it stays reachable.
        if (sAuthenticatorActivity == this)
            sAuthenticatorActivity = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that were cancelled or not OK are ignored.
        if (resultCode != RESULT_OK || getContext() == null) {
            return;
        }
        // Only the forgotten-password and registration request codes are handled; any other
        // request code does nothing.
        switch (requestCode) {
            case MakeAccountActivity.FORGET_PWD:
            case MakeAccountActivity.REGIST_INFO:
                // Both flows return "phone" and "pwd" extras. The phone is written into the field,
                // and pwd goes to the task as returned, with no hashing here. A failed login does
                // nothing, with no shake.
                String phone = data.getStringExtra("phone");
                String pwd = data.getStringExtra("pwd");
                if (getContext() != null) {
                    if (etPhoneNum != null) {
                        etPhoneNum.setText(phone);
                    }
                    LoginTask loginTask = new LoginTask(getContext());
                    loginTask.setOnTaskListener(new SimpleTaskListener() {
                        @Override
                        public void onPostReturn(Serializable result) {
                            if (result instanceof User) {
                                User user = (User) result;
                                finishLogin(user);
                            }
                        }
                    });
                    loginTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2, phone, pwd);
                }
                break;
        }
    }

    /**
     * Logs in with a single argument, code, and reaches finishLogin on a User result; any other
     * result is silently ignored.
     */
    public void loginCode(String code) {
        if (getContext() != null) {
            LoginTask loginTask = new LoginTask(getContext());
            loginTask.setOnTaskListener(new SimpleTaskListener() {
                @Override
                public void onPostReturn(Serializable result) {
                    if (result instanceof User) {
                        User user = (User) result;
                        finishLogin(user);
                    }
                }
            });
            loginTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2, code);
        }
    }

    /**
     * Runs on the task's default execute rather than the shared executor. Boolean true shows the
     * button, false makes it invisible but keeps its layout space, and any other result leaves it
     * unchanged.
     */
    public void WXIsLogin() {
        WXIsLoginTask wxIsLoginTask = new WXIsLoginTask();
        wxIsLoginTask.setOnTaskListener(new SimpleTaskListener(){
            @Override
            public void onPostReturn(Serializable result) {
                if (result instanceof Boolean) {
                    boolean isLoggedIn = (Boolean) result;
                    if (isLoggedIn) {
                        ivWXLogin.setVisibility(View.VISIBLE);
                    } else {
                        ivWXLogin.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        wxIsLoginTask.execute();
    }

}
