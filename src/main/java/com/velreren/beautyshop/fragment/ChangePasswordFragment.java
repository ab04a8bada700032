/*
 * Changes the signed-in user's password. Two text watchers copy the old and new password fields
 * into fields and enable the confirm button. On confirm the new password is compared with a repeat
 * field, both passwords are MD5-hashed, and ChangePWDTask posts them with the user id to the
 * server. On success the activity is finished; otherwise the server's message or a local one is
 * shown as a toast.
 */
package com.velreren.beautyshop.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.beautyshop.R;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseFragment;
import com.velreren.listener.SimpleTextWatcher;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.velreren.utils.MD5Util;
import com.velreren.utils.PControler2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends BaseFragment {
    private View layout;
    private TextView finish;
    /**
     * These survive a view rebuild of the same fragment instance, so the check after the watchers
     * can enable the button at once; on first creation both are null and the button starts
     * disabled.
     */
    private String oldPassWord;
    private String passWord;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fr_change_pwd, container, false);
        final EditText etOldPassword = (EditText) layout.findViewById(R.id.etOldPassword);
        final EditText etPassword = (EditText) layout.findViewById(R.id.etPassword);
        final EditText etPassword1 = (EditText) layout.findViewById(R.id.etPassword1);
        finish = (TextView) layout.findViewById(R.id.btnModifyAtOnce);
        etOldPassword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                oldPassWord = s.toString();
                // Each watcher checks only its own field's length, at least 6, and requires just
                // that the other field is non-empty; old abcdef with new abc leaves the button
                // disabled after the new field is edited.
                if (oldPassWord.length() >= 6 && etPassword.getText().toString().length() > 0)
                    setFinishEnabled(true);
                else
                    setFinishEnabled(false);
            }
        });
        etPassword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passWord = s.toString();
                if (passWord.length() >= 6 && etOldPassword.getText().toString().length() > 0)
                    setFinishEnabled(true);
                else
                    setFinishEnabled(false);
            }
        });

        if (PControler2.isNotEmpty(oldPassWord) && PControler2.isNotEmpty(passWord)
                && passWord.length() >= 6 && oldPassWord.length() >= 6) {
            setFinishEnabled(true);
        } else {
            setFinishEnabled(false);
        }
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passWord1 = etPassword1.getText().toString();
                // A passWord that is still null because its field was never edited makes equals
                // false, which shows the mismatch toast.
                if (passWord1.equals(passWord)) {
                    // Only MD5 hashes leave the device, and the task runs on
                    // Const2.LIMITED_TASK_EXECUTOR2 rather than the default executor.
                    new ChangePWDTask(MD5Util.getMD5String(oldPassWord), MD5Util.getMD5String(passWord1)).executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
                } else {
                    PControler2.makeToast(getActivity(), R.string.passwordIsNotSame, Toast.LENGTH_SHORT);
                }
            }
        });
        return layout;
    }

    /**
     * Changes the button only when its state differs, and does nothing before finish is bound.
     */
    private void setFinishEnabled(boolean b) {
        if (finish != null)
            if (b) {
                if (!finish.isEnabled())
                    finish.setEnabled(true);
            } else {
                if (finish.isEnabled())
                    finish.setEnabled(false);
            }
    }

    class ChangePWDTask extends AsyncTask<Void, Void, String> {
        String password;
        String passwordNew;

        public ChangePWDTask(String password, String passwordNew) {
            // context_ is taken at construction, so the task must be built while the fragment is
            // attached; showLoading pairs with dismissLoading in onPostExecute.
            context_ = getActivity();
            this.password = password;
            this.passwordNew = passwordNew;
            showLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result;
            try {
                // Sends the user id with the hashed old and new passwords; an IOException becomes
                // NET_ERROR.
                result = HttpTools.toString("https://server.example/json/index.ashx?aim=modifypwd ", getParams(new String[]{"userid", Const.user(context_).getId(), "oldpwd", password, "newpwd", passwordNew}), 2);
            } catch (IOException e) {
                result = NET_ERROR;
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // When the fragment is detached, only the loading indicator is cleared: no toast is
            // shown and super.onPostExecute is skipped.
            if (getActivity() == null) {
                dismissLoading();
            } else {
                ResultStatus rs = getResultStatus(s);
                if (rs.isStatusOK()) {
                    try {
                        JSONObject json = new JSONObject(s);
                        // The body's boolean status decides success. On false the body's error
                        // string becomes the toast, and a missing key or malformed JSON gives
                        // jsonError instead.
                        if (json.getBoolean("status")) {
                            rs.setMsg(getString(R.string.changSuccess));
                            // finish closes the activity, but the toast below is still shown.
                            getActivity().finish();
                        } else {
                            rs.setMsg(json.getString("error"));
                        }
                    } catch (JSONException e) {
                        rs.setMsg(getString(R.string.jsonError));
                        e.printStackTrace();
                    }
                }
                dismissLoading();
                makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
                super.onPostExecute(s);
            }
        }
    }
}
