/*
 * Answers every request with nothing: query, getType and insert return null, and delete and update
 * report zero rows. onCreate returns true, so the system counts the provider as started.
 */
package com.velreren.beautyshopLib.sync.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The authority the account syncs under; it holds no data.
 */
public class TodoContentProvider extends ContentProvider {
    /**
     * The value other classes use to name this provider's authority.
     */
    public static final String AUTHORITY = "com.velreren.beautyshop.provider";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
