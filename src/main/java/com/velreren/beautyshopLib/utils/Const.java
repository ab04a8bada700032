/*
 * Holds app-wide constants and one process-wide cached User. The first user() call loads the User
 * from the SyncApplication, and setUser replaces the cached value, e.g. after login.
 */
package com.velreren.beautyshopLib.utils;

import android.app.Activity;
import android.content.Context;

import com.velreren.beautyshopLib.SyncApplication;
import com.velreren.beautyshopLib.sync.model.User;

public class Const {

    /**
     * Shared by every caller in the process; the instance returned by user() is the one later
     * changed through it.
     */
    private static User user;

    public static final String WXPAY_APP_ID = "YOUR_WX_APP_ID";//微信支付号
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";//qq
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";//微信


    public static User user(Context context) {
        if (user == null) {
            synchronized (User.class) {
                if (user == null) {
                    // Any other kind of Context loads nothing; a blank User is then created below
                    // and cached, so later calls never ask the application again. The Activity
                    // branch assumes its application is a SyncApplication, otherwise the cast
                    // throws.
                    if (context instanceof SyncApplication)
                        user = ((SyncApplication) context).getAccUser();
                    else if (context instanceof Activity)
                        user = ((SyncApplication) ((Activity) context).getApplication()).getAccUser();
                }
            }
        }
        if (user == null)
            user = new User();
        return user;
    }

    /**
     * Passing null makes the next user() call load from the application again.
     */
    public static void setUser(User user) {
        Const.user = user;
    }
}
