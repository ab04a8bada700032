/*
 * Hosts one account fragment chosen by the FRAGMENT_INDEX extra: phone check, registration info,
 * or forgotten password. The same tag is first looked up so an existing fragment is reused. It
 * also shows a centered two-line title in a transparent action bar. The title only appears after
 * onStart creates tvTitle, which is why titleRes is stored in onCreate and applied there.
 */
package com.velreren.beautyshopLib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.velreren.beautyshopLib.fragment.CheckPhoneFragment;
import com.velreren.beautyshopLib.fragment.ForgetPwdFragment;
import com.velreren.beautyshopLib.fragment.RegistInfoFragment;
import com.velreren.utils.SystemBarTintManager;

public class MakeAccountActivity extends ActionBarActivity {
    /**
     * Request codes and fragment indexes share these values. Only CHECK_PHONE and REGIST_INFO pick
     * their own fragment, so any other value, such as WX_LOGIN_AUTH = 3, falls through to
     * ForgetPwdFragment.
     */
    public static final int FORGET_PWD = 0, CHECK_PHONE = 1, REGIST_INFO = 2, WX_LOGIN_AUTH = 3, SBKK = 4;
    public static final String FRAGMENT_INDEX = "FRAGMENT_INDEX";
    private int titleRes;
    private TextView tvTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, which is FORGET_PWD.
        int frIndex = getIntent().getIntExtra(FRAGMENT_INDEX, 0);
        String tag;
        Fragment fr;
        switch (frIndex) {
            case CHECK_PHONE:
                tag = CheckPhoneFragment.class.getSimpleName();
                fr = getSupportFragmentManager().findFragmentByTag(tag);
                if (fr == null) {
                    fr = new CheckPhoneFragment();
                }
                titleRes = R.string.regist;
                break;
            case REGIST_INFO:
                tag = RegistInfoFragment.class.getSimpleName();
                fr = getSupportFragmentManager().findFragmentByTag(tag);
                if (fr == null) {
                    fr = new RegistInfoFragment();
                }
                titleRes = R.string.registAtOnce;
                break;
            case FORGET_PWD:
            default:
                tag = ForgetPwdFragment.class.getSimpleName();
                fr = getSupportFragmentManager().findFragmentByTag(tag);
                if (fr == null) {
                    fr = new ForgetPwdFragment();
                }
                titleRes = R.string.forgetPassword;
        }
        // replace puts the fragment into the window's content root under its tag, which lets
        // findFragmentByTag find it on a later onCreate.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fr, tag).commit();
        SystemBarTintManager tintManager = new SystemBarTintManager(this, true);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.transparent);
    }

    @Override
    public void setTitle(int titleId) {
        // Resource id 0 is skipped, leaving the current title unchanged.
        if (titleId != 0) {
            setTitle(getString(titleId));
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (tvTitle != null) {
            // The title is parsed as HTML. Calls made before onStart creates tvTitle have no
            // effect.
            tvTitle.setText(Html.fromHtml(title.toString()));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // onStart runs each time the activity returns to the foreground, so the custom title view
        // is created and attached only once.
        if (tvTitle == null) {
            tvTitle = new TextView(this);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setMaxLines(2);
            tvTitle.setTextColor(getResources().getColor(R.color.white));
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            actionBar.setCustomView(tvTitle, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // Reapplies the title chosen in onCreate now that tvTitle exists.
        setTitle(titleRes);
    }
}
