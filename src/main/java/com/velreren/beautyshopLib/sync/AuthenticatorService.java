/*
 * Creates one Authenticator when the service starts and returns that authenticator's binder from
 * every onBind, so all bound clients reach the same instance.
 */
package com.velreren.beautyshopLib.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds the Authenticator for the system's account manager.
 */
public class AuthenticatorService extends Service {
    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
