/*
 * A Dialog subclass that only forwards its context to the base constructor.
 */
package com.velreren.beautyshop.widget;

import android.app.Dialog;
import android.content.Context;

public class DPDailog extends Dialog
{

    public DPDailog(Context context) {
        super(context);
    }


}
