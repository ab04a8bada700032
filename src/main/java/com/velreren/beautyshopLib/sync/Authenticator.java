/*
 * Answers the account manager for this app's account type. addAccount does not create the account
 * itself. It returns a Bundle whose KEY_INTENT entry the account manager launches, so
 * AuthenticatorActivity does the login and can report back through the response object it carries.
 * Each other callback returns null.
 */
package com.velreren.beautyshopLib.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velreren.beautyshopLib.AuthenticatorActivity;

/**
 * The authenticator of the account type AuthenticatorActivity.PARAM_ACCOUNT_TYPE: adding an
 * account opens the login screen; the rest is not offered.
 */
public class Authenticator extends AbstractAccountAuthenticator {
    /**
     * Used only to aim the Intent at AuthenticatorActivity.
     */
    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        final Intent intent = new Intent(mContext, AuthenticatorActivity.class);
        // The requested token type and the response object travel as extras; accountType,
        // requiredFeatures and options are not read.
        intent.putExtra(AuthenticatorActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    /**
     * This callback and each one below return null without reading their arguments.
     */
    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }
}
