package com.velreren.beautyshopLib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.ContentResolver;
import android.os.Build;

import com.velreren.beautyshopLib.sync.model.User;
import com.velreren.beautyshopLib.sync.provider.TodoContentProvider;

public class SyncApplication extends Application {

    /**
     * Returns the user for the first account of this type that is marked syncable,
     * or null if no account of this type is marked syncable.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public User getAccUser() {
        AccountManager am = AccountManager.get(this);
        Account[] accounts = am.getAccountsByType(AuthenticatorActivity.PARAM_ACCOUNT_TYPE);
        if (accounts.length != 0) {
            Account syncableAccount = null;
            for (Account candidate : accounts) {
                if (ContentResolver.getIsSyncable(candidate, TodoContentProvider.AUTHORITY) > 0) {
                    syncableAccount = candidate;
                    break;
                }
            }
            if (syncableAccount == null)
                return null;
            User user = new User();
            user.initUser(am, syncableAccount);
            return user;
        }
        return null;
    }
}
