/*
 * Shows a promotion screen: it builds a registration link that carries the current user's id as
 * parentid, draws a QR code of a share page that wraps that link, and loads a web page for the
 * same link in a WebView that can call back into this fragment. Every share request reaches
 * onClicked(), which opens ShareModifyDialogFragment with this fragment as its target. When a
 * RESULT_OK result arrives, onActivityResult takes the edited ShareItem and shareWebUrl passes it
 * to ShareTools. mUrl links these steps, and the QR file lasts only as long as the fragment.
 */
package com.velreren.beautyshop.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.dialogfragment.ShareModifyDialogFragment;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.fragment.BaseFragment;
import com.velreren.share.ShareItem;
import com.velreren.share.ShareTools;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.net.URLEncoder;

import net.glxn.qrgen.android.QRCode;

public class _6ToPromoteFragment extends BaseFragment {
    /**
     * Full share-page URL once onCreateView has run; it is null before that, and onClicked(View)
     * checks for that case.
     */
    String mUrl;
    /**
     * QR image file written in onCreateView and deleted in onDestroy.
     */
    File mFile;
    private View cv_topro;

    protected IWXAPI mWXApi;
    private Tencent mTencent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both sharing clients are created before any view exists, because shareWebUrl hands them
        // to every ShareTools it creates.
        mWXApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
        mWXApi.registerApp("YOUR_WECHAT_APP_ID");

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());

        // Temporary title until onPageFinished replaces it with the web page's title.
        getActivity().setTitle(getString(R.string.pleaseWait_));
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fr_topromotion, container, false);
        TextView tvHint = (TextView) layout.findViewById(R.id.tvHint);
        cv_topro = layout.findViewById(R.id.cv_topro);
        WebView wv_tppro = (WebView) layout.findViewById(R.id.wv_topro);

        // Each percentage is wrapped in red font tags and passed as a format argument to
        // toPromotionHint, so Html.fromHtml shows for example "10%" in red inside the hint.
        String format10 = "<font color=#FF0000 >" + 10 + "%</font>";
        String format5 = "<font color=#FF0000 >" + 5 + "%</font>";
        tvHint.setText(Html.fromHtml(getString(R.string.toPromotionHint, format10, format5)));

        ImageView ivQRCode = (ImageView) layout.findViewById(R.id.ivQRCode);

        mUrl = "http://server.example/json/web/register.html?parentid=" + Const.user(getActivity()).getId();
        final String url = mUrl;
        mUrl = "http://web.example/ShareQRcode.html#" + mUrl;
        mFile = QRCode.from(mUrl).withSize(300, 300).externalFile("ToPromotion", getString(R.string.to_promote));
        ivQRCode.setImageURI(Uri.fromFile(mFile));
        // A long press reuses the share-view path, so the mUrl null check in onClicked(View) still
        // applies.
        ivQRCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onClicked(layout.findViewById(R.id.tvShare));
                return true;
            }
        });

        cv_topro.setVisibility(View.GONE);
        // The register link is URL-encoded so that its own '?' and '=' stay inside the page's url
        // parameter.
        wv_tppro.loadUrl("https://web.example/BeautyShop/Share.aspx?url=" + URLEncoder.encode(url));
        wv_tppro.getSettings().setJavaScriptEnabled(true);
        // The page's script sees this fragment as the object Promotion and can call only
        // @JavascriptInterface methods, which here means share().
        wv_tppro.addJavascriptInterface(this, "Promotion");
        wv_tppro.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The page can finish loading after the fragment has detached, so the activity is
                // checked for null before the title is set.
                if (getActivity() != null)
                    getActivity().setTitle(view.getTitle());
            }
        });
        return layout;
    }

    @JavascriptInterface
    public void share() {
        onClicked();
    }

    /**
     * The share item pairs mUrl with fixed title, description and icon strings. Request code 1 and
     * this target send the dialog's result to onActivityResult.
     */
    public void onClicked() {
        String title = getString(R.string.promoteShareTitle);
        String desc = getString(R.string.promoteShareDesc);
        String imageUrl = "http://pp.myapp.com/ma_icon/0/icon_11241367_21150568_1432551590/96";
        ShareItem shareItem = new ShareItem(mUrl, imageUrl, title, desc);
        ShareModifyDialogFragment shareModifyFragment = ShareModifyDialogFragment.newInstance(shareItem);
        shareModifyFragment.setTargetFragment(this, 1);
        shareModifyFragment.show(getChildFragmentManager(), "shareModifyFragment");
    }

    @Override
    public void onClicked(View v) {
        if (mUrl != null) {
            switch (v.getId()) {
                case R.id.tvShare:
                    onClicked();
                    break;
            }
        }

    }

    /**
     * Does nothing if the item or its webUrl is null; otherwise a new ShareTools is built for each
     * share.
     */
    protected void shareWebUrl(ShareItem shareItem) {
        if (shareItem != null) {
            if (shareItem.webUrl != null) {
                new ShareTools(getActivity(), R.drawable.ic_launcher, mWXApi, mTencent).shareWebUrl(shareItem);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The QR file sits in external storage, so it is deleted here and does not outlive the
        // screen.
        if (mFile != null && mFile.exists()) {
            mFile.delete();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only an OK result is read; the edited item comes back under the "share_item" extra.
            ShareItem shareItem = (ShareItem) data.getSerializableExtra("share_item");
            shareWebUrl(shareItem);
        }
    }
}
