/*
 * Runs the home screen, a paged grid of module tiles that each carry a count badge, and sends tile
 * clicks on to other activities. The adapter's constructor, run from onCreate, builds the title,
 * icon and id arrays through setupRes, loads last-seen counts from Prefs into mOldNums and creates
 * mNewNums, so it must run before onResume reads those maps. Each onResume starts GetNumTask for a
 * logged-in user, which fetches current counts into mNewNums and refreshes the badges. A badge
 * shows the new count minus the old one. Returning from a module, or a result carrying
 * SETTINGS_HINT_NUM, copies the new count into the old one and persists it, which clears that
 * badge.
 */
package com.velreren.beautyshop;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.beautyshop.utils.PControler;
import com.velreren.beautyshop.widget.HomeTextView;
import com.velreren.beautyshop.wxapi.WXEntryActivity;
import com.velreren.beautyshop.wxapi.WXPayEntryActivity;
import com.velreren.beautyshopLib.sync.model.User;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.beautyshopLib.utils.Prefs;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.Const2;
import com.velreren.utils.Log;
import com.velreren.utils.PControler2;
import com.willli.gridpager.GridViewPager;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeMenuActivity extends ActionBarActivity {
    private static final String TAG = HomeMenuActivity.class.getCanonicalName();
    /**
     * Bundle key that keeps the grid's current page across recreation.
     */
    private static final String SELECTION = "Selection";
    /**
     * Intent extra a started activity can return with RESULT_OK; its value is stored as the seen
     * settings count.
     */
    public static final String SETTINGS_HINT_NUM = "SETTINGS_HINT_NUM";
    private GridViewPager mViewPager;
    private int[] moduleTitles;
    private int[] moduleIcons;
    private int[] moduleIds;
    /**
     * Obtained in the adapter constructor and recycled in onDestroy.
     */
    private TypedArray mColors;

    protected Resources mRes;

    /**
     * Latest server counts, keyed by view resource id; a missing key reads as 0.
     */
    protected SparseIntArray mNewNums;
    /**
     * Last-seen counts, keyed the same way and persisted in Prefs under each id's resource entry
     * name.
     */
    protected SparseIntArray mOldNums;
    protected TextView tvNewsNum;
    protected TextView tvCarsNum;
    protected TextView tvSettingsNum;
    private GetNumTask mGetNumTask;
    /**
     * Tile id opened through startActivity, or -1 when none; onResume reads it and then resets it.
     */
    public int mClickedId = -1;
    protected Prefs mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_home);
        mRes = getResources();
        tvNewsNum = (TextView) findViewById(R.id.tvNewsNum);
        tvCarsNum = (TextView) findViewById(R.id.tvCarsNum);
        tvSettingsNum = (TextView) findViewById(R.id.tvSettingsNum);

        // The constructor fills mColors, the module arrays, both count maps and mPrefs, so
        // everything below depends on it running first.
        SectionsPagerAdapter mPagerAdapter = new SectionsPagerAdapter();
        mViewPager = (GridViewPager) findViewById(R.id.gvp);
        mViewPager.setAdapter(mPagerAdapter);

        if (savedInstanceState != null && savedInstanceState.containsKey(SELECTION)) {
            mViewPager.setSelection(savedInstanceState.getInt(SELECTION));
            Log.d(TAG, "getSavedSelection:" + mViewPager.getSelection());
        }
        // The grid starts hidden.
        mViewPager.setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != mViewPager) {
            outState.putInt(SELECTION, mViewPager.getSelection());
            Log.d(TAG, "saveSelection:" + mViewPager.getSelection());
        }
    }

    protected HomeMenuActivity getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        if (null != mColors) {
            mColors.recycle();
        }
        mRes = null;
        mPrefs = null;
        super.onDestroy();
        // Cancels any count fetch still running.
        if (null != mGetNumTask) {
            mGetNumTask.cancel(true);
        }
    }

    /**
     * Resolves each name in the resNames array to a string, a "<name>_selector" drawable and an id
     * resource; for example "news" gives R.string.news, R.drawable.news_selector and R.id.news,
     * and an unknown name gives 0. For user type 4, the last "up_to_boss" entry is replaced by
     * "boss_qr" before this lookup. Pass false while mViewPager is still unset, as in the adapter
     * constructor, or the notify call will fail.
     */
    public String[] setupRes(boolean isNotifyChange) {
        String[] resNames = mRes.getStringArray(R.array.resNames);

        if (Const.user(getContext()).getUserType() == 4) {
            for (int i = resNames.length - 1; i >= 0; i--) {
                if (resNames[i].equals("up_to_boss")) {
                    resNames[i] = "boss_qr";
                    break;
                }
            }
        }

        moduleTitles = new int[resNames.length];
        moduleIcons = new int[resNames.length];
        moduleIds = new int[resNames.length];
        for (int i = 0; i < resNames.length; i++) {
            moduleTitles[i] = mRes.getIdentifier(resNames[i], "string", getPackageName());
            moduleIcons[i] = mRes.getIdentifier(resNames[i] + "_selector", "drawable", getPackageName());
            moduleIds[i] = mRes.getIdentifier(resNames[i], "id", getPackageName());
        }

        if (isNotifyChange) {
            mViewPager.notifyDataSetChanged();
        }
        return resNames;
    }

    public void handleClick(View v) {
        handleClick(v.getId());
    }

    public void handleClick(int vId) {
        handleClick(vId, "", "", "");
    }

    /**
     * Picks the target activity: the six listed module ids open WXEntryActivity, nearby_detail
     * opens WXPayEntryActivity, and every other id opens OldModulesActivity. All ids receive the
     * same four extras.
     */
    public void handleClick(int vId, String typeId, String brandId, String searchText) {
        // change the page according to the click
        Class<?> c = OldModulesActivity.class;
        switch (vId) {
            case R.id.my_beautyshop:
            case R.id.goods_to_shelves:
            case R.id.shopkeeper_welfare:
            case R.id.brand_sale:
            case R.id.to_promote:
            case R.id.news:
                c = WXEntryActivity.class;
                break;
            case R.id.nearby_detail:
                c = WXPayEntryActivity.class;
                break;
        }
        final Intent intent = new Intent(this, c);
        intent.putExtra("FRAGMENT_ID", vId);
        intent.putExtra("typeId", typeId);
        intent.putExtra("brandId", brandId);
        intent.putExtra("searchText", searchText);

        switch (vId) {
            // Started for a result so onActivityResult can pick up SETTINGS_HINT_NUM.
            case R.id.toPayForAcc:
                startActivityForResult(intent, 0);
                break;

            default:
                // For an unpaid user with a fee above 0, goods_to_shelves shows a pay prompt
                // instead of opening. Its positive button opens the pay screen for a result, and
                // mClickedId stays unset.
                if (!Const.user(this).isPaid() && Const.user(this).getRegFee() > 0
                        && vId == R.id.goods_to_shelves) {
                    AlertUtils.showAlert(this,
                            getString(R.string.onlyPay_,
                                    Const.user(this).getRegFee()),
                            R.string.payToOpenAllModule,
                            R.string.goToPay,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(HomeMenuActivity.this, WXPayEntryActivity.class);
                                    intent.putExtra("FRAGMENT_ID", R.id.toPayForAcc);
                                    startActivityForResult(intent, 0);
                                }
                            },
                            R.string.cancel, null);
                    break;
                } else {
                    // Recorded so onResume can mark this tile's count as seen.
                    mClickedId = vId;
                    startActivity(intent);
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: new 5 and old 2 show a badge of 3. After returning, old becomes 5 and is
        // persisted, so the badge hides.
        if (mClickedId != -1
                && mOldNums.get(mClickedId) != mNewNums.get(mClickedId)) {
            mOldNums.put(mClickedId, mNewNums.get(mClickedId));
            mPrefs.setOldNum(mRes.getResourceEntryName(mClickedId), mOldNums.get(mClickedId));
            notifyNumSetChanged();
        }

        mClickedId = -1;
        // Cancels the previous fetch so only one task updates the counts.
        if (null != mGetNumTask) {
            mGetNumTask.cancel(true);
        }
        if (PControler.isLogin(this, false)) {
            mGetNumTask = new GetNumTask();
            mGetNumTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
        }
    }

    /**
     * The news and settings badges show new minus old, while the car badge shows the raw cart
     * count.
     */
    private void notifyNumSetChanged() {
        mViewPager.notifyDataSetChanged();
        setHint(mNewNums.get(R.id.news) - mOldNums.get(R.id.news), tvNewsNum);
        setHint(mNewNums.get(R.id.car), tvCarsNum);
        setHint(mNewNums.get(R.id.settings) - mOldNums.get(R.id.settings), tvSettingsNum);
    }

    /**
     * A positive subNum shows the badge, capped so that 12 shows "9+" and 3 shows "3". A zero or
     * negative value hides it.
     */
    private void setHint(int subNum, TextView tv) {
        if (subNum > 0) {
            if (tv.getVisibility() == View.GONE) {
                tv.setVisibility(View.VISIBLE);
            }
            if (subNum > 9) {
                tv.setText("9+");
            } else {
                tv.setText(String.valueOf(subNum));
            }
        } else if (tv.getVisibility() == View.VISIBLE) {
            tv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (null != data && data.hasExtra(SETTINGS_HINT_NUM)) {
                int resultHintNum = data.getIntExtra(SETTINGS_HINT_NUM, 0);
                // The returned number becomes the seen settings count, both in memory and in
                // Prefs.
                mOldNums.put(R.id.settings, resultHintNum);
                mPrefs.setOldNum(mRes.getResourceEntryName(R.id.settings), resultHintNum);
                notifyNumSetChanged();
            }
        }
    }

    /**
     * Asks the server for the user's counts with a "checklogin" request that carries the user id
     * and the "and_"-prefixed reg id, then stores the counts and refreshes the badges.
     */
    class GetNumTask extends AsyncTask<Void, Void, String> {

        public GetNumTask() {

            // The context is captured when the task is built, on the UI thread.
            context_ = HomeMenuActivity.this.getContext();
        }

        @Override
        protected String doInBackground(Void... params) {
            String reg_id = "and_" + Prefs.getRegId(context_);
            User user = Const.user(HomeMenuActivity.this.getContext());
            String result = null;
            final String url = "https://server.backend.example/json/index.ashx";
            try {
                result = OkHttpTools.toString(url, getParams(new String[]{"aim",
                        "checklogin",
                        "userid", user.getId(),
                        "ecode", reg_id
                }), 1);

            } catch (Exception e) {
                // Any failure becomes NET_ERROR, so onPostExecute still gets a result string to
                // turn into a status.
                result = NET_ERROR;
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Every count is read before any is stored, so a JSONException from a missing key
            // leaves mNewNums unchanged and replaces the status message. The token is replaced
            // only when it is non-empty.
            final ResultStatus rStatus = getResultStatus(result);
            if (rStatus.isStatusOK()) {
                try {
                    Log.d(TAG, result);
                    JSONObject jsonObject = new JSONObject(result);
                    int msgNum = jsonObject.getInt("msgNumber");
                    int orderNum = jsonObject.getInt("orderNumber");
                    int customerNum = jsonObject.getInt("userNumber");
                    int goodsNum = jsonObject.getInt("productNumber");
                    int cartNumber = jsonObject.getInt("cartNumber");
                    String token = jsonObject.getString("token");
                    if (PControler2.isNotEmpty(token)) {
                        Const.user(context_).setToken(token);
                    }
                    // Keys are view ids, so they match the moduleIds lookups in getView and the
                    // ids used in notifyNumSetChanged.
                    mNewNums.put(R.id.order_qry, orderNum);
                    mNewNums.put(R.id.goods_to_shelves, goodsNum);
                    mNewNums.put(R.id.customer_mngt, customerNum);
                    mNewNums.put(R.id.news, msgNum);
                    mNewNums.put(R.id.car, cartNumber);
                    notifyNumSetChanged();
                } catch (JSONException e) {
                    rStatus.setMsg(getString_(R.string.jsonError));
                    e.printStackTrace();
                }
            }
            // The toast is shown with the status message whatever the outcome.
            makeToast(rStatus.getMsg(), Toast.LENGTH_LONG);
            super.onPostExecute(result);
        }

    }

    private class SectionsPagerAdapter extends BaseAdapter {

        public SectionsPagerAdapter() {
            mColors = mRes.obtainTypedArray(R.array.colors);
            String[] resNames = setupRes(false);
            mNewNums = new SparseIntArray(resNames.length);
            mOldNums = new SparseIntArray(resNames.length);
            mPrefs = new Prefs(getContext());
            for (int i = 0; i < resNames.length; i++) {
                // Each module's seen count is loaded under its resource name.
                mOldNums.put(moduleIds[i], mPrefs.getOldNum(resNames[i]));
            }
            // News and settings are loaded by their id entry names, because notifyNumSetChanged
            // reads them for the top badges whether or not they are module names.
            mOldNums.put(R.id.news, mPrefs.getOldNum(mRes.getResourceEntryName(R.id.news)));
            mOldNums.put(R.id.settings, mPrefs.getOldNum(mRes.getResourceEntryName(R.id.settings)));
        }

        @Override
        public int getCount() {
            return moduleTitles.length;
        }

        @Override
        public Object getItem(int position) {
            return moduleTitles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView;
            // Reuses a recycled tile view when one is given, inflating only when none is.
            if (convertView == null) {
                itemView = getLayoutInflater().inflate(R.layout.item_main, parent, false);
            } else {
                itemView = convertView;
            }
            HomeTextView textView = (HomeTextView) itemView.findViewById(R.id.htv);
            textView.setBelowTitle(moduleTitles[position]);
            textView.setAboveImage(moduleIcons[position]);
            TextView tvNum = (TextView) itemView.findViewById(R.id.tvNum);
            int oldNum = mOldNums.get(moduleIds[position]);
            int newNum = mNewNums.get(moduleIds[position]);
            setHint(newNum - oldNum, tvNum);
            // The view id is set to the module id so handleClick(View) can route the click through
            // v.getId().
            itemView.setId(moduleIds[position]);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handleClick(v);
                }
            });
            return itemView;
        }

    }
}
