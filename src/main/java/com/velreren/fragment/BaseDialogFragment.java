package com.velreren.fragment;

import android.support.v4.app.DialogFragment;

/**
 * DialogFragment base of the library's dialogs.
 */
public class BaseDialogFragment extends DialogFragment {
}
