/*
 * Runs the application to upgrade an account. The user picks a business licence photo and an
 * identity card photo, submits them, and then follows review and payment. The parent
 * GetUpgradeStatusFragment reports the server state to onGetStatus, which stores status, price and
 * upgradeId, fills in the hint and status texts and locks the photo pickers while a request is
 * pending. The menu's action view carries the status as its tag, so its click handler can refresh,
 * open payment, or check both photos and call submitHS. Picked photo Uris live in the two
 * TextViews' tags and survive recreation through the saved state.
 */
package com.velreren.beautyshop.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.wxapi.WXPayEntryActivity;
import com.velreren.utils.PControler2;

public class _7UpToBossFragment extends GetUpgradeStatusFragment {


    /**
     * Points to the live instance between onCreate and onDestroy. onDestroy clears it only if it
     * still points here, so a newer instance is not wiped.
     */
    public static _7UpToBossFragment s_7UpToBossFragment;
    /**
     * Bundle keys under which the two picked image Uris are saved.
     */
    private static final String BUSINESS_LICENSE = "BUSINESS_LICENSE";
    private static final String IDENTITY_CARD = "IDENTITY_CARD";
    //申请大商前状态
    private static final int WAIT_REVIEW = 2;//待审核
    private static final int WAIT_PAY = 3;//已审核通过，待支付
    private static final int NOT_PASS = 4;//未通过
    private static final int NET_ERROR = -1;//网络异常
    private View mLayout;
    private TextView mTvBusinessLicense, mTvIdentityCard;
    private String price;
    private String upgradeId;
    private TextView mActionLayout;
    /**
     * Last status from onGetStatus. onPrepareOptionsMenu reapplies it, because the status can
     * arrive before the menu exists.
     */
    private int status;

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem itemActionLayout = menu.findItem(R.id.iconTextLayout);
        itemActionLayout.setVisible(true);
        // The action view is set up again on each menu preparation. Its tag comes from
        // setActionLayoutStatus, and a click with no Integer tag does nothing.
        mActionLayout = (TextView) MenuItemCompat.getActionView(itemActionLayout);
        mActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof Integer) {
                    switch ((int) tag) {
                        // -1 is NET_ERROR, when the button reads refresh; a click asks the server
                        // for the status again.
                        case -1:
                            getStatus();
                            break;
                        case WAIT_PAY:
                            // Payment opens WXPayEntryActivity on the toPayForBoss fragment, with
                            // the price and upgradeId from the last status.
                            Intent intent = new Intent(getActivity(), WXPayEntryActivity.class);
                            intent.putExtra("FRAGMENT_ID", R.id.toPayForBoss);
                            intent.putExtra("price", price);
                            intent.putExtra("upgradeId", upgradeId);
                            startActivity(intent);
                            break;
                        // Any other status, for example NOT_PASS, means a submission. The licence
                        // is checked before the identity card, and each must hold a Uri tag set by
                        // onPickPhoto. If only the card was picked, msgId becomes
                        // plsUploadBusinessLicencePic and nothing is submitted.
                        default:
                            boolean isOk = true;
                            int msgId = 0;
                            if (mTvBusinessLicense == null || !(mTvBusinessLicense.getTag() instanceof Uri)) {
                                isOk = false;
                                msgId = R.string.plsUploadBusinessLicencePic;
                            } else {
                                if (mTvIdentityCard == null || !(mTvIdentityCard.getTag() instanceof Uri)) {
                                    isOk = false;
                                    msgId = R.string.plsUploadIndentityCardPic;
                                }
                            }
                            if (isOk) {
                                Uri blUri = (Uri) mTvBusinessLicense.getTag();
                                Uri icUri = (Uri) mTvIdentityCard.getTag();
                                // submitHS receives the file paths of the two image Uris.
                                submitHS(blUri.getPath(), icUri.getPath());
                            }
                            PControler2.makeToast(getActivity(), msgId, Toast.LENGTH_LONG);
                            break;
                    }
                }
            }
        });
        mActionLayout.setText(R.string.submitSH);
        mActionLayout.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tick_press_enable_gray_while_selector, 0, 0, 0);
        // Applies a status that arrived before the menu was built.
        setActionLayoutStatus(status);
    }

    @Override
    public void onClicked(View v) {
        switch (v.getId()) {
            case R.id.tvBusinessLicense:
                // Both views open the same pick menu; the view's id later tells onPickPhoto which
                // field gets the Uri.
                showPickPhotoMenu(v, 0, 0);
                break;
            case R.id.tvIdentityCard:
                showPickPhotoMenu(v, 0, 0);
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_7UpToBossFragment = this;
    }

    @Override
    public void onDestroy() {
        if (s_7UpToBossFragment == this)
            s_7UpToBossFragment = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fr_uptoboss, container, false);
        mTvBusinessLicense = (TextView) mLayout.findViewById(R.id.tvBusinessLicense);
        mTvIdentityCard = (TextView) mLayout.findViewById(R.id.tvIdentityCard);

        // After recreation, the saved Uris go back through onPickPhoto so the tag and the "added"
        // text are restored together.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BUSINESS_LICENSE)) {
                onPickPhoto((Uri) savedInstanceState.getParcelable(BUSINESS_LICENSE), R.id.tvBusinessLicense);
            }
            if (savedInstanceState.containsKey(IDENTITY_CARD)) {
                onPickPhoto((Uri) savedInstanceState.getParcelable(IDENTITY_CARD), R.id.tvIdentityCard);
            }
        }
        return mLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only Uri tags are saved, so a view with no picked photo has no key and restoring skips
        // it.
        if (mTvBusinessLicense.getTag() instanceof Uri) {
            outState.putParcelable(BUSINESS_LICENSE, (Uri) mTvBusinessLicense.getTag());
        }
        if (mTvIdentityCard.getTag() instanceof Uri) {
            outState.putParcelable(IDENTITY_CARD, (Uri) mTvIdentityCard.getTag());
        }
    }


    @Override
    protected void onPickPhoto(Uri imageUri, int viewId) {
        switch (viewId) {
            case R.id.tvBusinessLicense:
                mTvBusinessLicense.setTag(imageUri);
                mTvBusinessLicense.setText(R.string.uploadBusinessLicencePic_hasAdd);
                break;
            case R.id.tvIdentityCard:
                mTvIdentityCard.setTag(imageUri);
                mTvIdentityCard.setText(R.string.uploadIndentityCardPic_hasAdd);
                break;
        }

    }

    @Override
    protected void onGetStatus(int status, int userType, String... args) {
        this.status = status;
        // For user type 4 the form stays hidden and switchUserTypeTo(4) is called instead.
        if (userType != 4) {
            mLayout.findViewById(R.id.cardView).setVisibility(View.VISIBLE);
            TextView tvHint = (TextView) mLayout.findViewById(R.id.tvHint);
            TextView tvStatus = (TextView) mLayout.findViewById(R.id.tvStatus);
            String format10 = "<font color =#FF0000 >" + 10 + "%</font>";
            tvHint.setText(Html.fromHtml(getString(R.string.upToBossHint, format10)));
            // The args are read by position: 0 is the price, 2 is the upgrade id and 3 (read only
            // for NOT_PASS) is the rejection reason. At least three entries are needed, and four
            // when the status is NOT_PASS.
            price = args[0];
            upgradeId = args[2];
            String message = "";
            String formatReason = "";
            switch (status) {
                case WAIT_REVIEW:
                    message = getString(R.string.hasSubmit_waitReview);
                    tvStatus.setText(message);
                    tvStatus.setVisibility(View.VISIBLE);
                    // While waiting for review or for payment, both pickers are disabled so the
                    // submitted photos cannot be replaced.
                    mTvBusinessLicense.setEnabled(false);
                    mTvIdentityCard.setEnabled(false);
                    break;

                case WAIT_PAY:
                    message = getString(R.string.reviewPass_waitPay);
                    tvStatus.setText(message);
                    tvStatus.setVisibility(View.VISIBLE);
                    mTvBusinessLicense.setEnabled(false);
                    mTvIdentityCard.setEnabled(false);
                    break;
                case NOT_PASS:
                    message = getString(R.string.reviewNotPass_reSubmitPls);
                    // The reason appears on a new line in small black text after the reason_
                    // label, and the whole string goes through Html.fromHtml.
                    formatReason = "<br><small><font color=#000000>(" + getString(R.string.reason_) + args[3] + ")</font></small>";
                    tvStatus.setText(Html.fromHtml(message + formatReason));
                    tvStatus.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            setActionLayoutStatus(status);
        } else if (userType == 4) {
            switchUserTypeTo(4);
        }
    }

    /**
     * Stores the status as the action view's tag for the click handler. It does nothing while the
     * menu is not yet built, and onPrepareOptionsMenu calls it again later. NET_ERROR changes only
     * the text and leaves the enabled state as it was. Statuses not listed keep the submit text
     * from onPrepareOptionsMenu.
     */
    public void setActionLayoutStatus(int status) {
        if (mActionLayout != null) {
            mActionLayout.setTag(status);
            switch (status) {
                case WAIT_REVIEW:
                    mActionLayout.setText(R.string.waitReview);
                    mActionLayout.setEnabled(false);
                    break;
                case WAIT_PAY:
                    mActionLayout.setText(R.string.goToPay);
                    mActionLayout.setEnabled(true);
                    break;
                case NET_ERROR:
                    mActionLayout.setText(R.string.refresh);
                    break;
            }
        }
    }

}
