/*
 * Sends a single login check request to the server and reads the boolean status from the JSON
 * reply into the public flog field. After that the listener, if set, gets flog, and the result
 * message is shown as a short toast.
 */
package com.velreren.beautyshopLib.task;

import android.widget.Toast;

import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

//登录
public class WXIsLoginTask extends AsyncTask<Void, Void, String> {
    /**
     * Stays false unless an OK reply carries a true status; read it only after onPostExecute.
     */
    public boolean flog;
    @Override
    protected String doInBackground(Void... voids) {
        try {
            return OkHttpTools.toString("https://server.shop.example/json/index.ashx?aim=isWeiXinLogin", null, 1);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return NET_ERROR;
    }

    @Override
    protected void onPostExecute(String s) {
        ResultStatus rs = getResultStatus(s);
        if (rs.isStatusOK())
            try {
                JSONObject json = new JSONObject(s);
                flog=json.getBoolean("status");
            } catch (JSONException e) {
                rs.setMsg("dddddddddddddddddddddd");
                e.printStackTrace();
            }
        if (onTaskListener != null)
            onTaskListener.onPostReturn(flog);
        // The toast appears on success as well as on failure.
        makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
    }
}
