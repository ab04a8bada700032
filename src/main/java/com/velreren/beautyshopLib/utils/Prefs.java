/*
 * Reads and writes small values in SharedPreferences. The static methods use one shared file for
 * the registration id and the logout flag, and each write is committed synchronously on the
 * calling thread. The instance methods use the Context given to the constructor and a separate
 * file for each user, named from the current user's id.
 */
package com.velreren.beautyshopLib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    public static final String FILE_NAME = "preferences";
    public static final String REG_ID = "reg_id";
    public static final String IS_LOGOUT = "is_logout";

    Context context;

    public Prefs(Context context) {
        super();
        this.context = context;
    }

    public static void setRegId(Context context, String reg_id) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(REG_ID, reg_id).commit();
    }

    public static String getRegId(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(REG_ID, "");
    }

    public static void setLogout(Context context, boolean is_logout) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(IS_LOGOUT, is_logout).commit();
    }

    public static boolean isLogout(Context context) {
        // Defaults to false when the flag has never been written.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(IS_LOGOUT, false);
    }

    /**
     * The file name is FILE_NAME plus the id from Const.user, e.g. id "42" gives "preferences42",
     * so counts stay apart for each user. A missing key returns 0.
     */
    public int getOldNum(String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME + Const.user(context).getId(), Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    public void setOldNum(String key, int num) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME + Const.user(context).getId(), Context.MODE_PRIVATE);
        sp.edit().putInt(key, num).commit();
    }
}
