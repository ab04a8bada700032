/*
 * Shows the account settings screen: a header with the user's icon and a button that logs in or
 * out, FrameLayout items that open order, address, points, feedback, profile and password pages,
 * and a ScrollLayout whose items cover profile editing, boss binding by QR scan, about and update
 * checks. An item that needs a login stores its view id in pendingItemId when the login check
 * fails, and onResume clicks it again once a login exists. Binding goes from onItemClick to the
 * scanner, back through onActivityResult, into BandingBossTask, which posts the scanned id and
 * saves the returned boss name.
 */
package com.velreren.beautyshop.fragment;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.activity.ModulesActivity;
import com.velreren.beautyshop.OldModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.utils.PControler;
import com.velreren.beautyshop.view.ScrollLayout;
import com.velreren.beautyshop.wxapi.WXPayEntryActivity;
import com.velreren.beautyshopLib.AuthenticatorActivity;
import com.velreren.beautyshopLib.sync.model.User;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseFragment;
import com.velreren.publicLib.CheckNewVersion;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.zbar.lib.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives ScrollLayout item clicks as a string resource id plus the item's position.
 */
public class SettingFragment extends BaseFragment implements ScrollLayout.OnItemClickListener {
    private View layout;
    /**
     * Filled by initView; onClicked and the pending-item replay in onResume match their view ids.
     */
    FrameLayout tvMyOrder, tvMyAddress, editMyData, tvIntegration, tv_viewAndError, tvConfirmModify, tvChangePassword, tvCheckNewVersion;
    TextView tvFinsh,tvVersion;
    ImageView ivShopIcon;
    /**
     * imageUri is the absolute URL built from iconUrl before it is handed to Picasso.
     */
    private String iconUrl,imageUri;
    ScrollLayout mScrollLayout;
    // id of the item to open again once the user has logged in, 0 if none
    public int pendingItemId;
    /**
     * Only the latest bind request is held, so onDestroy can cancel it.
     */
    BandingBossTask mBadingBossTask;

    @Override
    public void onResume() {
        // Runs on every return to the screen, because login state can change while the login page
        // or another activity is in front.
        super.onResume();
        if(PControler.isLogin(getActivity(),false)){
            iconUrl =Const.user(getActivity()).getIconUrl();
            imageUri = "";
            if(iconUrl!=null&&iconUrl.contains("http"))
                imageUri = iconUrl;
            else
                imageUri = "http://api.shopsite.example"+ iconUrl;
            // NO_CACHE on both network and memory makes Picasso fetch the icon again each time, so
            // a new icon at the same URL shows; data_ico stands in while loading.
            Picasso.with(getActivity()).load(imageUri).placeholder(R.drawable.data_ico).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(ivShopIcon);
            tvFinsh.setText("退出登录");
            // The listener is replaced on every resume so the header button matches the current
            // state: logout here, the login screen in the else branch.
            tvFinsh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     PControler.logout(getActivity());
                }
            });
            // Replays the item the user tapped while logged out; if that click lands in onClicked,
            // the login now succeeds and pendingItemId is reset to 0 there.
            if(pendingItemId!=0){
                 if(pendingItemId== R.id.tv_viewAndError)
                    tv_viewAndError.performClick();
                else if(pendingItemId==R.id.tvIntegration)
                    tvIntegration.performClick();
                else if(pendingItemId==R.id.tvChangePassword)
                    tvChangePassword.performClick();
                else if(pendingItemId==R.id.editMyData)
                    editMyData.performClick();
                else if(pendingItemId== R.id.tvMyOrder)
                    tvMyOrder.performClick();
                else if(pendingItemId==R.id.tvMyAddress)
                    tvMyAddress.performClick();
                 }
        }else{
            // Still logged out, so the stored item is dropped and a later login does not open it
            // unasked.
            pendingItemId =0;
            ivShopIcon.setImageDrawable(getResources().getDrawable(R.drawable.data_ico));
            tvFinsh.setText("马上登录");
            tvFinsh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(),AuthenticatorActivity.class);
                    // The login screen receives the current user's id under PARAM_USER_ID.
                    intent.putExtra(AuthenticatorActivity.PARAM_USER_ID, Const.user(getActivity()).getId());
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ScrollLayout comes from a separate layout and is not part of the returned view; it
        // is hidden below but still gets the version text and item listener, and onActivityResult
        // uses it to map request codes back to items.
        mScrollLayout=(ScrollLayout)inflater.inflate(R.layout.fr_settings,container,false);
        layout = inflater.inflate(R.layout.fr_setting_new, container, false);
        initView(layout);

        // Same URL rule as in onResume, so the header icon is set before the first resume.
        iconUrl =Const.user(getActivity()).getIconUrl();

        imageUri = "";
        if(iconUrl!=null&&iconUrl.contains("http"))
            imageUri = iconUrl;
        else
            imageUri ="http://api.shopsite.example"+ iconUrl;

        if(PControler.isLogin(getActivity(),false)){
            Picasso.with(getActivity()).load(imageUri).placeholder(R.drawable.data_ico).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(ivShopIcon);
        }else{
             ivShopIcon.setImageDrawable(getResources().getDrawable(R.drawable.data_ico));
        }

        // version stays null if the package lookup throws, and then neither version text is set.
        String version=null;
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(PControler2.isNotEmpty(version)) {
            // The version is prefixed with "v" and two spaces and followed by the servecePhone
            // string; the ScrollLayout's about item gets "v" plus the version.
            tvVersion.setText("v  " + version + getString(R.string.servecePhone));
            mScrollLayout.setItemText(R.string.aboutBeautyshop, "v" + version);

        }

        mScrollLayout.setOnItemClickListener(this);
        mScrollLayout.setVisibility(View.GONE);
        return layout;
    }

    public void initView(View layout) {
        tvFinsh= (TextView) layout.findViewById(R.id.tvFinsh);
        tvVersion = (TextView) layout.findViewById(R.id.tvVersion);
        ivShopIcon= (ImageView) layout.findViewById(R.id.ivShopIcon);
        editMyData=(FrameLayout) layout.findViewById(R.id.editMyData);
        tvMyOrder=(FrameLayout) layout.findViewById(R.id.tvMyOrder);
        tvMyAddress=(FrameLayout)layout.findViewById(R.id.tvMyAddress);
        tvConfirmModify=(FrameLayout)layout.findViewById(R.id.tvConfirmModify);
        tv_viewAndError=(FrameLayout)layout.findViewById(R.id.tv_viewAndError);
        tvIntegration=(FrameLayout)layout.findViewById(R.id.tvIntegration);
        tvChangePassword=(FrameLayout)layout.findViewById(R.id.tvChangePassword);
        tvCheckNewVersion=(FrameLayout)layout.findViewById(R.id.tvCheckNewVersion);
    }

    @Override
    public void onClicked(View v) {
        switch (v.getId()) {
            case R.id.tvConfirmModify:
                // The about page needs no login.
                ModulesActivity.newInstance(getActivity(), WebViewFragment.class, R.string.aboutBeautyshop, "http://pages.shopsite.example/Shop/About.aspx");
                break;
            case R.id.editMyData:
                if(PControler.isLogin(getActivity(),true)) {
                    ModulesActivity.newInstance(getActivity(), DataEditFragment.class, R.string.editData);
                    pendingItemId = 0;
                }else{
                    pendingItemId = R.id.editMyData;
                }
                break;
            case R.id.tvChangePassword:
                if(PControler.isLogin(getActivity(),true)) {
                    ModulesActivity.newInstance(getActivity(), ChangePasswordFragment.class, R.string.changePassword);
                    pendingItemId = 0;
                }else{
                    pendingItemId = R.id.tvChangePassword;
                }
                break;
            case R.id.tvMyOrder:
                if(PControler.isLogin(getActivity(),true)) {
                   // Orders open in WXPayEntryActivity, which is told to show goodsItem and is
                   // given an order-list URL with the user's id as SellerId.
                   Intent it=new Intent(getActivity(), WXPayEntryActivity.class);
                    it.putExtra("FRAGMENT_ID",R.id.goodsItem);
                    it.putExtra("url", "http://pages.shopsite.example/OrderList.aspx?SellerId=" + Const.user(getActivity()).getId());
                    startActivity(it);
                    pendingItemId = 0;
                }else{
                    pendingItemId = R.id.tvMyOrder;
                }
                break;
            case R.id.tvIntegration:
                if(PControler.isLogin(getActivity(),true)) {
                    ModulesActivity.newInstance(getActivity(), WebViewFragment.class, R.string.integration, "http://pages.shopsite.example/CentsDetailApp.aspx?SellerId=" + Const.user(getActivity()).getId());
                    pendingItemId = 0;
                }else{
                    pendingItemId = R.id.tvIntegration;
                }
                break;
            case R.id.tvMyAddress:
                if(PControler.isLogin(getActivity(),true)) {
                    ModulesActivity.newInstance(getActivity(), WebViewFragment.class, R.string.myAddress, "http://pages.shopsite.example/Address.aspx?SellerId=" + Const.user(getActivity()).getId());
                    pendingItemId = 0;
                }else{
                    pendingItemId = R.id.tvMyAddress;
                }
                break;
            case R.id.tv_viewAndError:
                if(PControler.isLogin(getActivity(),true)) {
                    ModulesActivity.newInstance(getActivity(), WebViewFragment.class, R.string.viewAndError, "http://pages.shopsite.example/ErrorOpinionApp.aspx?SellerId=" + Const.user(getActivity()).getId());
                    pendingItemId = 0;
                }else{
                    pendingItemId = R.id.tv_viewAndError;
                }
                break;
            case R.id.tvCheckNewVersion:
                // Same update check and URL as the ScrollLayout checkUpdate item.
                new CheckNewVersion(getActivity()).execute("http://updates.vendor.example/up/sys/newVersionApp.xml",true);
                break;
            // Logs out, then falls into default, which only breaks.
            case R.id.tvFinsh:
                PControler.logout(getActivity());
            default:
                break;
        }
    }
    @Override
    public void onItemClick(int resId,int position) {

        switch (resId) {
            case R.string.exitlogin:
                PControler.logout(getActivity());
                break;
            case R.string.editMyData:
                Intent intent = new Intent(getActivity(), OldModulesActivity.class);
                intent.putExtra("FRAGMENT_ID", R.id.editData);
                startActivity(intent);
                break;
            case R.string.bandingBoss:
                intent = new Intent(getActivity(), CaptureActivity.class);
                // The item position is the request code, which onActivityResult passes to getResId
                // to recover the bandingBoss item.
                startActivityForResult(intent, position);
                break;
            case R.string.unbandingBoss:
                User user = Const.user(getActivity());
                // Unbinding only shows a toast naming the currently bound boss; no request is
                // sent.
                PControler2.makeToast(getActivity(), getString(R.string.unbandingBoss) + user.getBandingBossName(), Toast.LENGTH_LONG);
                break;
            case R.string.aboutBeautyshop:
                intent = new Intent(getActivity(), OldModulesActivity.class);
                intent.putExtra("FRAGMENT_ID", R.id.aboutBeautyShop);
                startActivity(intent);
                break;
            case R.string.checkUpdate:
                new CheckNewVersion(getActivity()).execute("http://updates.vendor.example/up/sys/newVersionApp.xml",true);
               break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed scans, with any result other than RESULT_OK, are ignored.
        if (resultCode == Activity.RESULT_OK && mScrollLayout != null) {
            switch (mScrollLayout.getResId(requestCode)) {
                case R.string.bandingBoss:
                    String result = data.getStringExtra("result");
                    int msg = 0;
                    if (PControler2.isNotEmpty(result)) {
                        result = Uri.parse(result).getQueryParameter("parentid");
                        if (PControler2.isNotEmpty(result)) {
                            mBadingBossTask = new BandingBossTask(result);
                            // Runs on Const2.LIMITED_TASK_EXECUTOR2 rather than the task's default
                            // executor.
                            mBadingBossTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
                        } else {
                            msg = R.string.canNotBossId;
                        }
                        // msg holds canNotBossId when no parentid was found and stays 0 when a
                        // task was started.
                        PControler2.makeToast(getActivity(), msg, Toast.LENGTH_LONG);
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the bind request, with interruption, when the fragment is destroyed.
        if (mBadingBossTask != null) {
            mBadingBossTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * The constructor shows the loading indicator right away; doInBackground posts the user id and
     * parentId to the linkbos endpoint, and onPostExecute updates the ScrollLayout items and the
     * stored user data.
     */
    class BandingBossTask extends com.velreren.os.AsyncTask<Void,Void,String>
    {
        private String parentId;

        public BandingBossTask(String parentId) {
            context_ = getActivity();
            this.parentId = parentId;
            showLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result;
            try {
                // Sends userid and parent as parameters; any exception becomes NET_ERROR, so
                // onPostExecute still receives a string.
                result= com.velreren.data.tools.OkHttpTools.toString("http://api.shopsite.example/json/index.ashx?aim=linkbos",getParams("userid",""+ Const.user(getActivity()).getId(),"parent",""+ parentId), 2);
            } catch (Exception e) {
                result = NET_ERROR;
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // If the fragment has left its activity, only the loading indicator is hidden and no
            // UI or account data is touched.
            if (getActivity() == null) {
                dismissLoading();
                return;
            }else {
                ResultStatus rs = getResultStatus(result);
                // The overall result status is checked first, then the JSON "status" flag decides
                // success.
                if (rs.isStatusOK()) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getBoolean("status")) {
                            //do update message
                            AccountManager accountManager = AccountManager.get(getActivity());
                            User user = Const.user(getActivity());
                            String bandingBossName = jsonObject.getString("parentName");
                            // An empty parentId is treated as unbinding: the unbind item is hidden
                            // and the bind item shown, the reverse of a successful bind.
                            if (PControler2.isEmpty(parentId)) {
                                rs.setMsg(getString(R.string.unbandingSuccess));

                                mScrollLayout.setGone(R.string.unbandingBoss);
                                mScrollLayout.setVisible(R.string.bandingBoss);
                            } else {
                                rs.setMsg(getString(R.string.bandingSuccess));
                                mScrollLayout.setVisible(R.string.unbandingBoss);
                                mScrollLayout.setItemText( R.string.unbandingBoss,bandingBossName);
                                mScrollLayout.setGone(R.string.bandingBoss);
                            }
                            // The boss id and name go into both the in-memory User and
                            // AccountManager user data under bandingBossId and bandingBossName.
                            user.setBandingBossId(parentId);
                            accountManager.setUserData(user.getAccount(), "bandingBossId", String.valueOf(parentId));
                            user.setBandingBossName(bandingBossName);
                            accountManager.setUserData(user.getAccount(), "bandingBossName", bandingBossName);
                           } else {
                            // The server's "error" text becomes the toast message.
                            rs.setMsg(jsonObject.getString("error"));
                        }
                    } catch (JSONException e) {
                        // A parse failure or a missing status, parentName or error key ends here.
                        rs.setMsg(getString(R.string.jsonError));
                        e.printStackTrace();
                        }
                    }
                // On every path where the activity is still present, the loading indicator is
                // hidden and the message in rs is shown.
                dismissLoading();
                makeToast(rs.getMsg(), Toast.LENGTH_LONG);
                super.onPostExecute(result);
                }

            }
    }
}
