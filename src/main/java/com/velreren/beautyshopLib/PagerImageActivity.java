/*
 * Shows the ac_pager_image layout and sends its buttons to MakeAccountActivity without waiting for
 * a result: the register button opens the phone-check fragment, and the login button opens the
 * forgotten-password fragment.
 */
package com.velreren.beautyshopLib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class PagerImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_pager_image);
    }

    /**
     * Click handler that dispatches on view id; any other id does nothing.
     */
    public void onButtonClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btnRegist) {
            Intent intent = new Intent(this, MakeAccountActivity.class);
            intent.putExtra(MakeAccountActivity.FRAGMENT_INDEX, MakeAccountActivity.CHECK_PHONE);
            startActivity(intent);
        } else if (vId == R.id.btnLogin) {
            Intent intent = new Intent(this, MakeAccountActivity.class);
            intent.putExtra(MakeAccountActivity.FRAGMENT_INDEX, MakeAccountActivity.FORGET_PWD);
            startActivity(intent);
        }
    }
}
