/*
 * Provides the shared flow for screens that show and request an account upgrade; subclasses
 * implement onGetStatus to display the result. After the view is created, GetStatusTask fetches
 * the user's upgrade details and hands the parsed fields to onGetStatus. submitHS uploads two
 * image files as a multipart form and closes the activity on HTTP 200. A payment result returned
 * through onActivityResult can switch the stored user type and open another screen. Both tasks are
 * cancelled in onDestroy.
 */
package com.velreren.beautyshop.fragment;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.velreren.beautyshop.HomeActivity;
import com.velreren.beautyshop.OldModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BasePickPicFragment;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetUpgradeStatusFragment extends BasePickPicFragment {

    /**
     * Needs at least two paths, sent as Filedata1 and Filedata2. With fewer, the index error is
     * caught in doInBackground, which returns null, and a network error toast is shown.
     */
    protected void submitHS(String... paths) {
        mSubmitTask = new SubmitTask();
        mSubmitTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2, paths);
    }

    /**
     * Called on the main thread with statu and userType, followed by fee, profit with "%" appended
     * (for example "12" becomes "12%"), upgradeId and remark. On a parse error, it receives -1, -1
     * and four empty strings.
     */
    protected abstract void onGetStatus(int statu, int userType,
            String... infos);
    private GetStatusTask mGetStatusTask;
    private SubmitTask mSubmitTask;

    /**
     * Each call starts a new task and overwrites the stored reference, so onDestroy cancels only
     * the most recent request.
     */
    public void getStatus() {
        mGetStatusTask = new GetStatusTask();
        mGetStatusTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Status loading starts on every view creation, which includes a view recreated after the
        // fragment returns from the back stack.
        getStatus();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (mGetStatusTask != null)
            mGetStatusTask.cancel(true);
        if (mSubmitTask != null)
            mSubmitTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && data != null) {
            // Only the "pay_result" extra is read; any value other than success, fail or cancel
            // leaves msg empty, but a toast is still shown.
            String result = data.getStringExtra("pay_result");
            // 处理结果
            if (PControler2.isNotEmpty(result)) {
                String msg = "";
                if (result.equalsIgnoreCase("success")) {
                    // A successful payment upgrades the account to user type 4 before the toast.
                    // switchUserTypeTo also finishes the activity.
                    switchUserTypeTo(4);
                    msg = getString(R.string.paySuccess);
                } else if (result.equalsIgnoreCase("fail")) {
                    msg = getString(R.string.payFail);
                } else if (result.equalsIgnoreCase("cancel")) {
                    msg = getString(R.string.payCancel);
                }
                PControler2.makeToast(getActivity(), msg, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Stores the type both in the AccountManager user data and in the in-memory user object, so
     * that both are consistent. It then refreshes the home screen if it exists and opens
     * OldModulesActivity. For type 4 that screen opens boss_qr; for any other value it opens
     * up_to_boss.
     */
    protected void switchUserTypeTo(int i) {
        AccountManager am = AccountManager.get(getActivity());
        am.setUserData(Const.user(getActivity()).getAccount(), "userType",
                String.valueOf(i));
        Const.user(getActivity()).setUserType(i);
        if (HomeActivity.sHomeActivity != null) {
            HomeActivity.sHomeActivity.setupRes(true);
        }

        Intent intent = new Intent(getActivity(), OldModulesActivity.class);
        intent.putExtra("FRAGMENT_ID", i == 4 ? R.id.boss_qr
                : R.id.up_to_boss);
        startActivity(intent);
        // The current screen is closed, so after a type switch the user lands on the newly started
        // screen.
        getActivity().finish();
    }

    public class GetStatusTask extends AsyncTask<Void, Void, String> {
        public GetStatusTask() {
            context_ = getActivity();
            showLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result;
            try {
                result = OkHttpTools.toString(
                        "http://api.shop.example/json/index.ashx",
                        getParams("aim", "getupinfor", "userid", String
                                .valueOf(Const.user(context_).getId())), 1);
            } catch (Exception e) {
                result = NET_ERROR;
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // If the fragment has been detached, the reply is dropped and only the loading
            // indicator is removed.
            if (getActivity() == null) {
                dismissLoading();
                return;
            }
            ResultStatus rs = getResultStatus(result);

            if (rs.isStatusOK()) {

                try {
                    JSONObject json = new JSONObject(result);
                    // Every key is read with a strict getter, so a missing key or a non-numeric
                    // statu or userType makes the whole reply fail over to the error branch below.
                    onGetStatus(json.getInt("statu"), json.getInt("userType"),
                            json.getString("fee"), json.getString("profit")
                                    + "%", json.getString("upgradeId"),
                            json.getString("remark"));

                } catch (JSONException e) {
                    // The subclass is still notified on a parse error, using -1 values so it can
                    // show a neutral state.
                    onGetStatus(-1, -1, "", "", "", "");
                    rs.setMsg(getString(R.string.jsonError));
                    e.printStackTrace();
                }
            }

            dismissLoading();
            makeToast(rs.getMsg(), Toast.LENGTH_LONG);
            super.onPostExecute(result);
        }
    }

    private class SubmitTask extends AsyncTask<String, Void, Response> {
        public SubmitTask() {
            context_ = getActivity();
            showLoading();
        }

        @Override
        protected Response doInBackground(String... params) {
            Response response = null;
            try {
                // Posts the two files together with the user id; only the response code and
                // message are used afterwards.
                response = OkHttpTools
                        .postMultipart(
                                "http://api.shop.example/Api/App/ApiUser.ashx?aim=upgrade",
                                getPaths("Filedata1", params[0],
                                        "Filedata2", params[1]),
                                getParams(
                                        "userid",
                                        String.valueOf(Const.user(context_)
                                                .getId())));
                // Only the code and message are read: the body is released here.
                response.body().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(Response response) {
            if (getActivity() == null) {
                dismissLoading();
                return;
            }
            if (response != null) {
                // Only HTTP 200 counts as success; any other code shows the server's status
                // message instead.
                if (response.code() == 200) {
                    getActivity().finish();
                    makeToast(R.string.submitSuccess, Toast.LENGTH_LONG);
                } else {
                    makeToast(response.message(), Toast.LENGTH_LONG);
                }
            } else {
                // A null response means the request threw, for example on a network failure or
                // missing paths.
                makeToast(NET_ERROR, Toast.LENGTH_LONG);
            }
            dismissLoading();
            super.onPostExecute(response);
        }
    }
}
