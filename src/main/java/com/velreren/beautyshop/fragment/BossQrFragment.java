/*
 * Shows a QR code that encodes a login page address carrying the current user's id as parentid,
 * and lets the user share it as an image. The QR image is regenerated at 300 by 300 pixels into a
 * file each time the view is created, and the share click sends that same file.
 */
package com.velreren.beautyshop.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velreren.beautyshop.R;
import com.velreren.beautyshopLib.utils.Const;

import java.io.File;

import net.glxn.qrgen.android.QRCode;

/**
 * 美容院老板二维码
 */
public class BossQrFragment extends GetUpgradeStatusFragment {
    File mFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fr_boss_qr, container, false);
        ImageView ivQRCode = (ImageView) layout.findViewById(R.id.ivQRCode);
        String url = "http://server.example/json/web/login.html?parentid="
                + Const.user(getActivity()).getId();
        mFile = QRCode.from(url).withSize(300, 300)
                .externalFile(getString(R.string.boss_qr));
        ivQRCode.setImageURI(Uri.fromFile(mFile));

        return layout;
    }

    @Override
    public void onClicked(View v) {
        // Clicks do nothing until the QR file exists; only tvShareQRCode acts, opening a chooser
        // with the file as an image/jpeg stream.
        if (mFile != null && mFile.exists())
            switch (v.getId()) {
                case R.id.tvShareQRCode:
                    ShareCompat.IntentBuilder.from(getActivity())
                            .setType("image/jpeg")
                            .setStream(Uri.fromFile(mFile)).startChooser();
                    break;
                default:
                    break;
            }
    }

    @Override
    protected void onGetStatus(int fromWhere, int mUserType, String... values) {
        // Switches only for user type 5; any other type is ignored.
        if (mUserType == 5)
            switchUserTypeTo(5);
    }
}
