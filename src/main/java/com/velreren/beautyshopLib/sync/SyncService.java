/*
 * Creates the SyncAdapter once, from the application context rather than from the service, and
 * gives every onBind caller that adapter's binder.
 */
package com.velreren.beautyshopLib.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds the SyncAdapter for the system's sync manager.
 */
public class SyncService extends Service {
    private SyncAdapter mSyncAdapter;

    @Override
    public void onCreate() {
        mSyncAdapter = new SyncAdapter(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
