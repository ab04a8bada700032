/*
 * Provides a search screen with a search box in the action bar. Pressing the keyboard's search key
 * sends the typed text back to the calling activity as the "keywords" result and closes it. On
 * creation, a background task asks the server for hot words. When the reply's status flag is true,
 * the task replaces datalist with the returned strings and tells StringAdapter to redraw. Each row
 * in StringAdapter copies its word into the search box when tapped, and onDestroy cancels the
 * task.
 */
package com.velreren.beautyshop.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.beautyshop.R;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseFragment;
import com.velreren.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSearchNearbyShopFragement extends BaseFragment {

    private LinearLayout actionLayout;
    private GetSearchNearbyShopTask task;

    @Override
    public void onStart() {
        super.onStart();

        // The cast requires the host activity to be an ActionBarActivity; title display is turned
        // off so that only the custom search view fills the bar.
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.bg_action_bar));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // onStart can run many times for one fragment, so the search layout is inflated and
        // installed only once and reused afterwards. The editor listener below is still
        // re-attached on every start.
        if (actionLayout == null) {
            actionLayout = (LinearLayout) getActivity().getLayoutInflater()
                    .inflate(R.layout.et_search, null);
            actionLayout.setGravity(Gravity.CENTER);
            actionBar.setCustomView(actionLayout, new ActionBar.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
        }
        EditText et_search = (EditText) actionLayout.findViewById(R.id.etSearch);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action returns a result; other editor actions such as done or
                // next fall through without closing the activity.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Intent data = new Intent();
                    data.putExtra("keywords", v.getText().toString());
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs.
                return false;
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The guard keeps one request per fragment instance; the same task object is later
        // cancelled in onDestroy.
        if (task == null) {
            task = new GetSearchNearbyShopTask();
            task.execute();
        }
    }

    /**
     * Reads the outer datalist field on every call, so assigning a new list to that field and then
     * notifying is enough to refresh the rows.
     */
    protected class StringAdapter extends BaseAdapter {

        /**
         * Shared holder slot: getView reassigns it on every call before use, so it never carries
         * state from one row to the next.
         */
        ViewHolder holder = null;

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The item is captured as final so the click listener below keeps this row's word, not
            // whatever the row shows later.
            final String item = datalist.get(position);
            // Rows are recycled: a new view is inflated and tagged with its holder only when none
            // is handed in; otherwise the holder is read back from the tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.item_string, null);
                holder = new ViewHolder();
                holder.item = (TextView) convertView.findViewById(R.id.item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.item.setText(item);
            // The listener is replaced on each bind, so a recycled row copies its current word
            // into the search box and not a stale one.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((EditText) getActivity().findViewById(R.id.etSearch)).setText(item);
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView item;
        }
    }


    ArrayList<String> datalist = new ArrayList<String>();
    protected StringAdapter adapter = new StringAdapter();

    class GetSearchNearbyShopTask extends AsyncTask<Void, Void, String> {
        public GetSearchNearbyShopTask() {
            // The constructor runs on the calling thread, so the loading indicator appears before
            // doInBackground starts.
            context_ = getActivity();
            showLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result;
            try {
                result = OkHttpTools.toString(
                        "http://api.shop.example/Api/ApiShopAddress.ashx",
                        getParams("aim", "hotWords"), 1);
            } catch (IOException e) {
                // On a network failure, the NET_ERROR marker is passed on as the result, and
                // getResultStatus in onPostExecute turns it into the message shown.
                result = NET_ERROR;
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The reply is parsed only when the base status check passes; otherwise only the
            // status message is toasted and datalist is left unchanged.
            ResultStatus rs = getResultStatus(result);
            ArrayList<String> data = null;
            if (rs.isStatusOK()) {
                try {
                    JSONObject json = new JSONObject(result);
                    // errormsg is read before the status flag, so the server's message is toasted
                    // whether status is true or false.
                    rs.setMsg(json.getString("errormsg"));
                    if (json.getBoolean("status")) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        // A fresh list is built and swapped in only after every element is read,
                        // so a parse error part way through leaves the old list in place.
                        data = new ArrayList<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String s = (String) jsonArray.get(i);
                            data.add(s);
                        }
                    }
                } catch (JSONException e) {
                    rs.setMsg(getString_(R.string.jsonError));
                    e.printStackTrace();
                }
            }

            // Whatever the outcome, the loading indicator is dismissed and a toast is shown.
            dismissLoading();
            makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
            if (data != null) {
                // The field is replaced rather than filled in place, so a failed or false-status
                // reply, where data stays null, keeps the previous words.
                datalist = data;
                adapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // task is always non-null here because onCreate creates it; cancel(true) also asks a
        // running request to be interrupted.
        task.cancel(true);
    }
}
