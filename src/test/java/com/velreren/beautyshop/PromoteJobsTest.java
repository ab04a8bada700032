/*
 * Covers promotion, the upgrade to boss, the boss QR code and payments, where every payment ends
 * unpaid. Screens open from the home page's function calls, from OldModulesActivity ids, or by
 * building the pay entry activity directly. QR codes are read by drawing the image view's drawable
 * into a bitmap and decoding it. UnionPay and WeChat answers are handed back to the pay screen as
 * an activity result and as a new intent respectively.
 */
package com.velreren.beautyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.unionpay.uppay.PayActivity;
import com.velreren.beautyshop.fragment.BossQrFragment;
import com.velreren.beautyshop.fragment.WebViewFragment;
import com.velreren.beautyshop.wxapi.WXPayEntryActivity;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.utils.MD5Util;
import com.velreren.utils.PControler2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;

/** To promote, upgrade to boss, boss QR, and the payments, all answered unpaid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromoteJobsTest extends StandIn {

    @Test
    public void promoteShowsTheRegisterQrOfTheUserAndSharesTheEditedText() throws Exception {
        waitFor(login("13800000000", "123456")::isFinishing);
        // The home page is built fully, and its functions are called directly through page.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        page(home).appFunc("6");
        OldModulesActivity promote = openNext(home);

        // The QR code must encode the registration page with the logged-in user as parent.
        String qr = decode((ImageView) promote.findViewById(R.id.ivQRCode));
        assertTrue(qr, qr.endsWith("register.html?parentid=10001"));
        String sharePage = shadowOf((WebView) promote.findViewById(R.id.wv_topro)).getLastLoadedUrl();
        // The share page gets the part of the QR text after '#', URL-encoded. For a QR ending
        // "#a/b" the page URL ends "Share.aspx?url=a%2Fb".
        assertTrue(sharePage, sharePage.endsWith("Share.aspx?url=" + URLEncoder.encode(qr.substring(qr.indexOf('#') + 1), "UTF-8")));

        promote.findViewById(R.id.tvShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) fragment(promote).getChildFragmentManager()
                .findFragmentByTag("shareModifyFragment");
        ((TextView) dialog.getView().findViewById(R.id.tvTitle)).setText("来开一家美容小店");
        dialog.getView().findViewById(R.id.tvOK).performClick();
        ListView targets = ShadowAlertDialog.getLatestAlertDialog().getListView();
        targets.performItemClick(null, 2, 2); // QQ
        Intent share = shadowOf(promote).getNextStartedActivity();
        // Both the edited title and the QR link reach the started share intent.
        assertEquals("来开一家美容小店", share.getStringExtra("title"));
        assertTrue(share.getStringExtra("targetUrl"), share.getStringExtra("targetUrl").endsWith(qr));
    }

    @Test
    public void upgradeAsksForBothPhotosThenSendsThemForReview() throws Exception {
        // A newly registered user has no upgrade request yet, so the form shows with no status
        // line.
        register("13800000077");
        waitFor(login("13800000077", "123456")::isFinishing);
        OldModulesActivity up = open(R.id.up_to_boss);
        TextView action = action(up, R.string.submitSH);
        waitFor(() -> up.findViewById(R.id.cardView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, up.findViewById(R.id.tvStatus).getVisibility());

        action.performClick();
        // With no photos, the first refusal asks for the business licence.
        assertEquals("请上传营业执照照片", ShadowToast.getTextOfLatestToast());

        pickPhoto(up, R.id.tvBusinessLicense);
        pickPhoto(up, R.id.tvIdentityCard);
        action.performClick();
        // Submitting both photos finishes the screen with a success toast.
        waitFor(up::isFinishing);
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());

        OldModulesActivity again = open(R.id.up_to_boss);
        TextView status = (TextView) again.findViewById(R.id.tvStatus);
        waitFor(() -> status.getVisibility() == View.VISIBLE);
        assertEquals("资料已提交，等待审核", status.getText().toString());
        // Reopening shows the pending status, and the action turns into a disabled wait for
        // review.
        assertFalse(action(again, R.string.waitReview).isEnabled());
    }

    @Test
    public void upgradeStatusThatCannotBeReadOffersARefresh() throws Exception {
        waitFor(login("13800000001", "123456")::isFinishing);
        OldModulesActivity up;
        TextView refresh;
        // Held answers the next request with an empty JSON object; closing it lets later requests
        // reach the backend normally.
        try (Held garbled = new Held("{}")) {
            up = open(R.id.up_to_boss);
            garbled.answer();
            refresh = action(up, R.string.refresh);
            // An unreadable status shows a parse error toast and offers a refresh action.
            assertEquals("数据解析出错", ShadowToast.getTextOfLatestToast());
        }
        // The refresh runs after Held is closed, so it reads the real status.
        refresh.performClick();
        TextView status = (TextView) up.findViewById(R.id.tvStatus);
        waitFor(() -> status.getVisibility() == View.VISIBLE);
        assertEquals("审核已通过，等待支付", status.getText().toString());
    }

    @Test
    public void bossOpeningUpgradeGetsTheBossQrAndSharesIt() throws Exception {
        waitFor(login("13800000000", "123456")::isFinishing);
        // For a boss, the upgrade screen finishes at once and starts the boss QR screen instead.
        OldModulesActivity up = open(OldModulesActivity.PUCH_UP_TO_BOSS);
        waitFor(up::isFinishing);
        OldModulesActivity boss = openNext(up);
        assertTrue(fragment(boss) instanceof BossQrFragment);

        String qr = decode((ImageView) boss.findViewById(R.id.ivQRCode));
        assertTrue(qr, qr.endsWith("login.html?parentid=10001"));

        boss.findViewById(R.id.tvShareQRCode).performClick();
        // The share starts a chooser whose wrapped intent carries the QR image as its stream.
        Intent send = shadowOf(boss).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file must be non-empty, so the image was written before sharing.
        assertTrue(new File(image.getPath()).length() > 0);
    }

    @Test
    public void registrationFeeFromTheGoodsPromptStaysUnpaid() throws Exception {
        waitFor(login("13800000000", "123456")::isFinishing);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // For an unpaid user, the goods function first shows a prompt whose positive button leads
        // to the fee payment.
        page(home).appFunc("1");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WXPayEntryActivity pay = openNext(home);
        // The fee shown contains 99.
        assertTrue(((TextView) pay.findViewById(R.id.tvPayForAcc)).getText().toString().contains("99"));

        action(pay, R.string.pay).performClick();
        payByUnionPay(pay);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // A failed payment keeps the screen open and the user unpaid.
        assertFalse(pay.isFinishing());
        assertFalse(Const.user(pay).isPaid());

        // Resetting clears the recorded dialogs, so the check below sees only a dialog from the
        // second call.
        ShadowAlertDialog.reset();
        page(home).appFunc("1");
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void approvedUserPaysForBossByUnionPayAndWeChatAndStaysUnpaid() throws Exception {
        waitFor(login("13800000001", "123456")::isFinishing);
        OldModulesActivity up = open(R.id.up_to_boss);
        TextView status = (TextView) up.findViewById(R.id.tvStatus);
        waitFor(() -> status.getVisibility() == View.VISIBLE);
        assertEquals("审核已通过，等待支付", status.getText().toString());

        action(up, R.string.goToPay).performClick();
        Intent next = shadowOf(up).getNextStartedActivity();
        // The pay screen gets the upgrade id of the approved request.
        assertEquals("UP10002", next.getStringExtra("upgradeId"));
        // The controller is kept because the WeChat answer arrives through newIntent.
        ActivityController<WXPayEntryActivity> controller = Robolectric.buildActivity(WXPayEntryActivity.class, next).setup();
        WXPayEntryActivity pay = controller.get();
        assertTrue(((TextView) pay.findViewById(R.id.tvPayForAcc)).getText().toString().contains("998"));

        TextView payAction = action(pay, R.string.pay);
        payAction.performClick();
        payByUnionPay(pay);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        ((RadioButton) pay.findViewById(R.id.rbWxPay)).setChecked(true);
        payAction.performClick();
        payByWeChat(controller);
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());

        OldModulesActivity again = open(R.id.up_to_boss);
        TextView still = (TextView) again.findViewById(R.id.tvStatus);
        waitFor(() -> still.getVisibility() == View.VISIBLE);
        assertEquals("审核已通过，等待支付", still.getText().toString());
        // After both attempts the user's type is unchanged and the status still waits for payment.
        assertEquals(5, Const.user(again).getUserType());
    }

    @Test
    public void webPagePaysAnOrderAndTheUpgradeByWeChatAndStaysUnpaid() {
        waitFor(login("13800000001", "123456")::isFinishing);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
        intent.putExtra(OldModulesActivity.FRAGMENT_ID, R.id.goodsItem);
        intent.putExtra("url", "http://web.shop.example/BeautyShop/UpgradeManager.aspx");
        ActivityController<WXPayEntryActivity> controller = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
        // The pay entry screen hosts the web page fragment whose payment methods are called
        // directly below, as the page would call them.
        WebViewFragment page = (WebViewFragment) fragment(controller.get());

        page.wxpayUpgrade("UP10002");
        payByWeChat(controller);
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());

        page.wxpay("60001");
        payByWeChat(controller);
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
        // Cancelled web payments leave the screen open.
        assertFalse(controller.get().isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** The action bar's action view that shows the text. */
    private static TextView action(Activity activity, int textRes) {
        return (TextView) waitForView(activity, showing(s(textRes)));
    }

    private static String decode(ImageView view) throws Exception {
        Drawable drawable = view.getDrawable();
        // The bitmap uses the drawable's intrinsic size, so a drawable without one cannot be
        // decoded here.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The pixels go through ZXing's hybrid binarizer into the QR reader; decode throws if no
        // code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** A new customer, registered at the backend as the register screen would. */
    private void register(String phone) throws Exception {
        String url = "http://api.shop.example/json/index.ashx";
        // The SMS code request comes first, so lastSmsCode has a code for this phone.
        OkHttpTools.toString(url, PControler2.getParams("aim", "appsendmsg", "phone", phone), 1);
        String result = OkHttpTools.toString(url, PControler2.getParams("aim", "customerRegester", "phone", phone,
                "phoneCode", server.lastSmsCode(phone), "pwd", MD5Util.getMD5String("123456"), "name", "新店"), 1);
        assertTrue(result, result.contains("\"status\":true"));
    }

    /** Picks a photo for the view from the gallery, as the user would. */
    private static void pickPhoto(OldModulesActivity activity, int viewId) throws Exception {
        activity.findViewById(viewId).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        // Clicking item 0 of the menu's list with a real row view is expected to start the gallery
        // pick.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // A PNG of one colour stands in for the picked gallery image, returned as the result data.
        File photo = photo(activity, viewId, 0xFF336699);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** Waits for UnionPay to be started, runs its screen and hands its answer back. */
    private static void payByUnionPay(Activity activity) {
        // The UnionPay start may happen after a network answer, so this waits until it is
        // recorded.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        PayActivity unionPay = Robolectric.buildActivity(PayActivity.class, started).setup().get();
        // The pay screen gets back whatever code and intent the UnionPay screen set.
        shadowOf(activity).receiveResult(started, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
    }

    /** Waits for the WeChat stand-in to answer, then hands its answer to the pay entry screen. */
    private static void payByWeChat(ActivityController<WXPayEntryActivity> controller) {
        Activity activity = controller.get();
        // the UnionPay start before it is still recorded: wait for the answer itself
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null && WXPayEntryActivity.class.getName()
                .equals(shadowOf(activity).peekNextStartedActivity().getComponent().getClassName()));
        // Taking the recorded start consumes it, and newIntent delivers it to the pay screen as
        // its answer.
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
    }
}
