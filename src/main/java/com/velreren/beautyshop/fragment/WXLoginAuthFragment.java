/*
 * Starts a WX login authorization when first created and waits for the answer, which reaches
 * onResp. Each request carries a fresh random state string that survives recreation through the
 * saved instance state. onResp accepts a success only if the returned state matches, then clears
 * it and passes the code to the static AuthenticatorActivity instance. Every outcome shows a toast
 * and finishes the activity, and a retry action in the options menu sends a new request.
 */
package com.velreren.beautyshop.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.beautyshop.R;
import com.velreren.beautyshopLib.AuthenticatorActivity;
import com.velreren.fragment.BaseFragment;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigInteger;
import java.security.SecureRandom;

public class WXLoginAuthFragment extends BaseFragment {
    /**
     * Created on the first sendReq and reused afterwards.
     */
    protected IWXAPI mWXApi;
    private String mState;
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Shows the textLayout action as a transparent retry button that sends a new request.
        final MenuItem itemActionLayout = menu.findItem(R.id.textLayout);
        itemActionLayout.setVisible(true);
        final TextView mActionLayout=(TextView) MenuItemCompat.getActionView(itemActionLayout);
        mActionLayout.setText(R.string.retry);
        mActionLayout.setBackgroundColor(Color.TRANSPARENT);
        mActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReq();
            }
        });
    }

    private void sendReq() {
        if(mWXApi==null){
            // The API object is created and the app id registered only once per fragment.
            mWXApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
            mWXApi.registerApp("YOUR_WX_APP_ID");
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // 130 random bits written in base 32 give at most 26 characters; a new value each time
        // means a retry makes answers to older requests fail the state check.
        mState = new BigInteger(130, new SecureRandom()).toString(32);
        req.state = mState;
        mWXApi.sendReq(req);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while waiting: the request already sent still answers to its state.
            mState = savedInstanceState.getString("mState");
        } else {
            // Only a fresh creation sends a request, so recreation does not start a second
            // authorization.
            sendReq();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate restore the state of a request that is still waiting.
        outState.putString("mState", mState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView textView=new TextView(getActivity());
        textView.setText("等待用户授权微信登陆...");
        textView.setGravity(Gravity.CENTER);
        return textView;
    }
    /**
     * Uses getActivity for the toast and finish, so it must be called while the fragment is
     * attached.
     */
    public void onResp(BaseResp resp) {
        String result = "";

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "用户拒绝授权！";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "用户取消授权！";
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp resp1=(SendAuth.Resp) resp;

                    // A null state means no request is waiting or its answer was already used;
                    // either case, like a mismatch, is reported as an unknown error.
                    if (mState == null || !mState.equals(resp1.state)) {
                        result = "未知授权错误！";
                        break;
                    }
                    // Cleared so the same response cannot be accepted twice.
                    mState = null;
                    result = "授权成功！";
                    // If no login screen instance exists, the code is not passed on, though
                    // success is still shown.
                    if (AuthenticatorActivity.sAuthenticatorActivity!=null){
                        AuthenticatorActivity.sAuthenticatorActivity.loginCode(resp1.code);
                    }
                }

                break;
            default:
                result = "未知授权错误！";
                break;
        }
        // Every branch ends here: show the result and close the hosting activity.
        Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
        getActivity().finish();
    }
}
