/*
 * Gives the sync manager an adapter whose onPerformSync returns at once and leaves syncResult
 * untouched.
 */
package com.velreren.beautyshopLib.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

/**
 * The sync adapter of TodoContentProvider.AUTHORITY; there is nothing to sync.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public SyncAdapter(Context context) {
        // The true argument asks the framework to auto-initialize, marking the authority syncable
        // for an account whose state is still unknown.
        super(context, true);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
    }
}
