/*
 * Robolectric tests that drive the account screens by clicks and typing: login, WeChat login,
 * registration, forgotten password, settings, password change, logout, profile and bank card. Each
 * screen started by a click is built from its intent with openNext. A result is passed back by
 * hand with receiveResult, and asynchronous work is awaited with waitFor conditions. Checks read
 * toasts, the server's last SMS code per phone, and the user that Const rebuilds from the account
 * store.
 */
package com.velreren.beautyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velreren.beautyshop.utils.PControler;
import com.velreren.beautyshop.wxapi.WXEntryActivity;
import com.velreren.beautyshopLib.AuthenticatorActivity;
import com.velreren.beautyshopLib.MakeAccountActivity;
import com.velreren.beautyshopLib.PagerImageActivity;
import com.velreren.beautyshopLib.SyncApplication;
import com.velreren.beautyshopLib.sync.model.User;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.os.AsyncTask;
import com.velreren.utils.MD5Util;

import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;


/** The account jobs: login, WeChat login, registration, forgotten password, password, logout, profile, bank card, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends StandIn {

    @Test
    public void passwordLoginShowsTheServersMessageThenKeepsTheAccountOfTheLastUser() {
        // 654321 is not user 10001's password, so the server's message appears as a toast and the
        // login screen stays open.
        AuthenticatorActivity login = login("13800000000", "654321");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        type(login, R.id.etPassword, "123456");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Clearing the cached user makes Const.user rebuild it from the AccountManager account.
        Const.setUser(null); // read back from the AccountManager, as after a restart
        User user = Const.user(login);
        assertEquals("10001", user.getId());
        assertEquals("13800000000", user.getPhone());
        // The stored password is the MD5 of the typed one, compared without regard to case.
        assertEquals(MD5Util.getMD5String("123456").toLowerCase(), user.getPassword().toLowerCase());
        assertTrue(user.isShopkeeper());

        // each user logging in after the other's logout is the one read back after a restart
        assertEquals("10002", loginAfterLogout("13800000001").getId());
        // Switching back to the first user shows that the stored account changes on every logout
        // and login, not just the first time.
        assertEquals("10001", loginAfterLogout("13800000000").getId());
    }

    @Test
    public void weChatLoginGoesThroughTheEntryActivityAndLogsIn() {
        // Comes back with the login screen already finished.
        AuthenticatorActivity login = weChatLogin();
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("10003", Const.user(login).getId()); // the seeded WeChat shop
        assertEquals("123", Const.user(login).getPassword()); // logged in without a password
    }

    @Test
    public void registerSendsTheCodeThenLogsInAsTheNewShop() {
        AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();
        login.findViewById(R.id.btnRegist).performClick();
        // peek leaves the intent queued so openNext can still build the screen, while the test
        // keeps the intent for receiveResult later.
        Intent open = shadowOf(login).peekNextStartedActivity();
        MakeAccountActivity regist = openNext(login);
        String phone = "13900000009";
        type(regist, R.id.etPhoneNum, phone);
        type(regist, R.id.etPhoneCheckCode, smsCode(regist, phone));
        type(regist, R.id.etPassword, "abc123");
        type(regist, R.id.etPassword1, "abc124");
        type(regist, R.id.etShopName, "新店");
        regist.findViewById(R.id.btnRegist).performClick();
        // The mismatched confirmation is caught before any request is sent, so the toast can be
        // checked at once without waiting.
        assertEquals(regist.getString(R.string.passwordIsNotSame), ShadowToast.getTextOfLatestToast());

        type(regist, R.id.etPassword1, "abc123");
        regist.findViewById(R.id.btnRegist).performClick();
        waitFor(regist::isFinishing);
        // Results are not carried between activities here, so the registration result is handed to
        // the login screen, which then logs in with it.
        shadowOf(login).receiveResult(open, shadowOf(regist).getResultCode(), shadowOf(regist).getResultIntent());
        waitFor(login::isFinishing);
        User user = Const.user(login);
        assertEquals(phone, user.getPhone());
        assertEquals("新店", user.getName());
        // A newly registered shop is a customer, unlike user 10001, which is a shopkeeper.
        assertTrue(user.isCustomer());
    }

    @Test
    public void forgottenPasswordSetsANewOneAndLogsIn() {
        AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();
        login.findViewById(R.id.forgetAccount).performClick();
        Intent open = shadowOf(login).peekNextStartedActivity();
        MakeAccountActivity forget = openNext(login);
        String phone = "13800000001";
        type(forget, R.id.etPhoneNum, phone);
        type(forget, R.id.etPhoneCheckCode, smsCode(forget, phone));
        type(forget, R.id.etPassword, "newpass");
        type(forget, R.id.etPassword1, "newpass");
        forget.findViewById(R.id.btnModifyAtOnce).performClick();
        waitFor(forget::isFinishing);
        shadowOf(login).receiveResult(open, shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
        waitFor(login::isFinishing);
        // This phone belongs to user 10002.
        assertEquals("10002", Const.user(login).getId());

        Const.setUser(null);
        // A fresh login with the new password must also succeed.
        AuthenticatorActivity again = login(phone, "newpass");
        waitFor(again::isFinishing);
    }

    @Test
    public void settingsShowsTheUserAndOpensEachRowsPage() {
        waitFor(login("13800000000", "123456")::isFinishing);
        OldModulesActivity settings = settings().get();
        assertEquals("退出登录", ((TextView) settings.findViewById(R.id.tvFinsh)).getText().toString());
        // Each row pairs a view id name with text expected in the opened page's extras. The page
        // addresses carry the logged-in seller id 10001, and the last two rows open fragments.
        String[][] rows = {{"tvMyOrder", "OrderList.aspx?SellerId=10001"}, {"tvMyAddress", "Address.aspx?SellerId=10001"},
                {"tvIntegration", "CentsDetailApp.aspx?SellerId=10001"}, {"tv_viewAndError", "ErrorOpinionApp.aspx?SellerId=10001"},
                {"tvConfirmModify", "About.aspx"}, {"tvChangePassword", "ChangePasswordFragment"}, {"editMyData", "DataEditFragment"}};
        for (String[] row : rows) {
            // Ids are looked up by name so the table can hold plain strings.
            settings.findViewById(settings.getResources().getIdentifier(row[0], "id", settings.getPackageName())).performClick();
            Activity page = openNext(settings);
            Bundle extras = page.getIntent().getExtras();
            // The failure message names the row and shows the extras that were found.
            assertTrue(row[0] + " " + extras, extras.toString().contains(row[1]));
        }
        // A dialog only appears when the served versionCode is above the installed one.
        settings.findViewById(R.id.tvCheckNewVersion).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // the stand-in offers version 2.2.0
    }

    @Test
    public void changePasswordFromSettingsChecksTheOldOneAndKeepsTheNewOne() {
        waitFor(login("13800000000", "123456")::isFinishing);
        OldModulesActivity settings = settings().get();
        settings.findViewById(R.id.tvChangePassword).performClick();
        Activity change = openNext(settings);
        // The old password is wrong, so the server refuses and the screen stays open.
        type(change, R.id.etOldPassword, "111111");
        type(change, R.id.etPassword, "654321");
        type(change, R.id.etPassword1, "654321");
        change.findViewById(R.id.btnModifyAtOnce).performClick();
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(change, R.id.etOldPassword, "123456");
        change.findViewById(R.id.btnModifyAtOnce).performClick();
        waitFor(change::isFinishing);
        assertEquals(change.getString(R.string.changSuccess), ShadowToast.getTextOfLatestToast());
        // Logging in with the new password proves the change was saved.
        waitFor(login("13800000000", "654321")::isFinishing);
    }

    @Test
    public void logoutFromSettingsThenARowAsksForTheLoginAndOpensAfterIt() {
        waitFor(login("13800000000", "123456")::isFinishing);
        ActivityController<OldModulesActivity> controller = settings();
        OldModulesActivity settings = controller.get();
        settings.findViewById(R.id.tvFinsh).performClick();
        // Logout opens the login screen straight away.
        assertEquals(AuthenticatorActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PControler.isLogin(settings, false));
        // Pausing and resuming refreshes the button to its login label.
        controller.pause().resume();
        assertEquals("马上登录", ((TextView) settings.findViewById(R.id.tvFinsh)).getText().toString());

        settings.findViewById(R.id.tvChangePassword).performClick();
        // With no user logged in, a row that needs one opens the login screen instead of its page.
        AuthenticatorActivity login = openNext(settings);
        waitFor(login(login, "13800000000", "123456")::isFinishing);
        // Once the login has finished, resuming settings opens the page the row asked for.
        controller.pause().resume();
        Activity change = openNext(settings);
        assertNotNull(change.findViewById(R.id.etOldPassword));
    }

    @Test
    public void bindPhoneFromEditDataKeepsTheServersPassword() {
        OldModulesActivity edit = open(weChatLogin(), R.id.editData, false);
        View hint = edit.findViewById(R.id.tvRegHint);
        waitFor(() -> edit.findViewById(R.id.llRegist).getVisibility() == View.VISIBLE); // no phone bound yet
        hint.performClick();
        Intent open = shadowOf(edit).peekNextStartedActivity();
        MakeAccountActivity bind = openNext(edit);
        String phone = "13900000007";
        type(bind, R.id.etPhoneNum, phone);
        type(bind, R.id.etPhoneCheckCode, smsCode(bind, phone));
        type(bind, R.id.etPassword, "bind123");
        type(bind, R.id.etPassword1, "bind123");
        bind.findViewById(R.id.btnRegist).performClick();
        waitFor(bind::isFinishing);
        shadowOf(edit).receiveResult(open, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        // The bind form hides as soon as the result is handed back.
        assertEquals(View.GONE, edit.findViewById(R.id.llRegist).getVisibility());
        User user = Const.user(edit);
        assertEquals(phone, user.getPhone());
        // the stored password is the one the login screen sends for it (the offline re-login sends it again)
        assertEquals(MD5Util.getMD5String("bind123"), user.getPassword());
        // The bound phone and its password now log in.
        waitFor(login(phone, "bind123")::isFinishing);
    }

    @Test
    public void editProfileSavesWithTheCachedAvatarThenWithAPickedOne() throws Exception {
        waitFor(login("13800000000", "123456")::isFinishing);
        try (Held held = new Held("{}")) {
            OldModulesActivity early = open(RuntimeEnvironment.getApplication(), R.id.editData, false);
            assertFalse(actionText(early, R.string.ok).isEnabled()); // nothing loaded yet to save
        }
        OldModulesActivity edit = open(RuntimeEnvironment.getApplication(), R.id.editData, false);
        TextView name = (TextView) edit.findViewById(R.id.etShopName);
        waitFor(() -> name.getText().toString().equals("美丽小铺"));
        // The avatar must be in the image cache so the save can send it without a new pick.
        waitFor(() -> Picasso.with(edit).getDiskCacheFile("http://images.example/images/avatar10001.png") != null);
        name.setText("美丽小铺二店");
        actionText(edit, R.string.ok).performClick();
        waitFor(edit::isFinishing);
        String cached = Const.user(edit).getIconUrl();
        // The upload path carries the user id.
        assertTrue(cached, cached.startsWith("/upload/u10001-"));

        OldModulesActivity again = open(RuntimeEnvironment.getApplication(), R.id.editData, false);
        TextView name2 = (TextView) again.findViewById(R.id.etShopName);
        waitFor(() -> name2.getText().length() > 0);
        assertEquals("美丽小铺二店", name2.getText().toString());
        again.findViewById(R.id.ivShopIcon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // take a photo
        // The camera result carries its Bitmap under "data"; a blank 40×40 image is enough.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        shadowOf(again).receiveResult(shadowOf(again).peekNextStartedActivity(), Activity.RESULT_OK, photo);
        actionText(again, R.string.ok).performClick();
        waitFor(again::isFinishing);
        // A new pick is uploaded again and gives a different path.
        assertFalse(cached.equals(Const.user(again).getIconUrl()));
        assertTrue(Const.user(again).getIconUrl().startsWith("/upload/u10001-"));
    }

    @Test
    public void bankCardTakesABankFromTheListAndTheSmsCode() {
        waitFor(login("13800000000", "123456")::isFinishing);
        // The extra switches the same edit-data screen to its bank-card form.
        OldModulesActivity bank = open(RuntimeEnvironment.getApplication(), R.id.editData, true);
        TextView bankName = (TextView) bank.findViewById(R.id.etBankName);
        waitFor(() -> bankName.getText().length() > 0);
        bankName.performClick();
        Intent open = shadowOf(bank).peekNextStartedActivity();
        Activity banks = openNext(bank);
        ListView list = (ListView) banks.findViewById(R.id.list_bank);
        // Waits for more than one bank so that item 1 exists.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        Object picked = list.getAdapter().getItem(1);
        list.performItemClick(null, 1, 1);
        shadowOf(bank).receiveResult(open, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        type(bank, R.id.etBankAcc, "6222000011112222");
        bank.findViewById(R.id.tvConfirmModify).performClick();
        waitFor(() -> server.lastSmsCode("13800000000") != null); // the dialog sends the code itself
        // The code dialog is found by its tag among the child fragments of the fragment in the
        // container.
        DialogFragment dialog = (DialogFragment) bank.getSupportFragmentManager()
                .findFragmentById(R.id.container).getChildFragmentManager().findFragmentByTag("phoneCheckCodeFragment");
        ((EditText) dialog.getView().findViewById(R.id.etPhoneCheckCode)).setText(server.lastSmsCode("13800000000"));
        dialog.getView().findViewById(R.id.tvOK).performClick();
        waitFor(bank::isFinishing);

        OldModulesActivity again = open(RuntimeEnvironment.getApplication(), R.id.editData, true);
        TextView acc = (TextView) again.findViewById(R.id.etBankAcc);
        waitFor(() -> acc.getText().length() > 0);
        assertEquals("6222000011112222", acc.getText().toString());
        // The bank shown on reopening is the item that was picked.
        assertEquals(picked.toString(), ((TextView) again.findViewById(R.id.etBankName)).getText().toString());
    }

    @Test
    public void welcomePagerOpensRegistrationAfterThePhoneCheckAndTheForgottenPasswordScreen() {
        PagerImageActivity pager = Robolectric.buildActivity(PagerImageActivity.class).setup().get();
        pager.findViewById(R.id.btnRegist).performClick();
        MakeAccountActivity check = openNext(pager);
        type(check, R.id.etPhoneNum, "13800000000");
        actionText(check, R.string.next).performClick();
        // An already registered phone is refused before the registration screen opens.
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        type(check, R.id.etPhoneNum, "13900000008");
        actionText(check, R.string.next).performClick();
        // The phone check runs asynchronously, so the test waits for the next screen to start.
        waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
        MakeAccountActivity regist = openNext(check);
        assertEquals("13900000008", ((EditText) regist.findViewById(R.id.etPhoneNum)).getText().toString());
        assertNotNull(regist.findViewById(R.id.etShopName));

        pager.findViewById(R.id.btnLogin).performClick();
        // The pager's login button leads, in one step, to a form with the modify button.
        assertNotNull(openNext(pager).findViewById(R.id.btnModifyAtOnce));
    }

    @Test
    public void theSmsCodeGoesOnlyToANewPhoneForRegistrationAndAKnownOneForANewPassword() {
        AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();
        login.findViewById(R.id.btnRegist).performClick();
        MakeAccountActivity regist = openNext(login);
        type(regist, R.id.etPhoneNum, "13800000001");
        regist.findViewById(R.id.btnGetPhoneCheckCode).performClick();
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

        login.findViewById(R.id.forgetAccount).performClick();
        MakeAccountActivity forget = openNext(login);
        type(forget, R.id.etPhoneNum, "13900000006");
        forget.findViewById(R.id.btnGetPhoneCheckCode).performClick();
        waitFor(() -> forget.getString(R.string.thisPhoneNumUnregister).equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal sent a code.
        assertNull(server.lastSmsCode("13800000001"));
        assertNull(server.lastSmsCode("13900000006"));
    }

    @Test
    public void changePasswordSaysSoWhenTheNetworkFails() {
        waitFor(login("13800000000", "123456")::isFinishing);
        OldModulesActivity settings = settings().get();
        settings.findViewById(R.id.tvChangePassword).performClick();
        Activity change = openNext(settings);
        type(change, R.id.etOldPassword, "123456");
        type(change, R.id.etPassword, "654321");
        type(change, R.id.etPassword1, "654321");
        System.setProperty("beautyshop.server", "http://127.0.0.1:1"); // nothing answers there
        change.findViewById(R.id.btnModifyAtOnce).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is the network error constant itself, and the screen stays open so the
        // user can retry.
        assertEquals(AsyncTask.NET_ERROR, ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
    }

    @Test
    public void anAccountNotMarkedSyncableIsNoLoggedInUser() {
        SyncApplication app = (SyncApplication) RuntimeEnvironment.getApplication();
        // The account is added without being marked syncable, so the application reports no user.
        AccountManager.get(app).addAccountExplicitly(new Account("10001", AuthenticatorActivity.PARAM_ACCOUNT_TYPE), "x", null);
        assertNull(app.getAccUser());
    }

    @Test
    public void movingFocusOnTheRegistrationForgottenPasswordAndProfileFormsLeavesNoLayoutListenersBehind() throws Exception {
        AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();
        login.findViewById(R.id.btnRegist).performClick();
        MakeAccountActivity regist = openNext(login);
        login.findViewById(R.id.forgetAccount).performClick();
        MakeAccountActivity forget = openNext(login);
        for (MakeAccountActivity screen : new MakeAccountActivity[] {regist, forget})
            moveFocusBackAndForth(screen, R.id.etPassword, R.id.etPhoneNum);
        waitFor(login("13800000000", "123456")::isFinishing);
        moveFocusBackAndForth(open(RuntimeEnvironment.getApplication(), R.id.editData, false), R.id.etShopName, R.id.etEmail);
    }

    // ------------------------------------------------------------------ helpers

    private static void moveFocusBackAndForth(Activity screen, int first, int second) throws ReflectiveOperationException {
        View form = screen.findViewById(R.id.llayout);
        int before = layoutListeners(form);
        // Three rounds of focus changes; any global layout listener added per focus change and
        // never removed would raise the count.
        for (int i = 0; i < 3; i++) {
            screen.findViewById(first).requestFocus();
            screen.findViewById(second).requestFocus();
        }
        // Forces a layout pass so listeners that remove themselves in a layout callback get to run
        // before the count.
        form.requestLayout();
        waitFor(() -> !form.isLayoutRequested());
        assertEquals(before, layoutListeners(form));
    }

    /** How many global layout listeners the view's tree holds. */
    private static int layoutListeners(View view) throws ReflectiveOperationException {
        // The observer keeps its listeners in an internal object whose mData list is counted. The
        // object is null when no listener was ever added, which counts as 0.
        Object listeners = field(view.getViewTreeObserver(), "mOnGlobalLayoutListeners");
        return listeners == null ? 0 : ((List<?>) field(listeners, "mData")).size();
    }

    private static OldModulesActivity open(Context from, int fragmentId, boolean bankInfo) {
        Intent intent = new Intent(from, OldModulesActivity.class);
        // FRAGMENT_ID chooses which screen OldModulesActivity shows.
        intent.putExtra(OldModulesActivity.FRAGMENT_ID, fragmentId);
        if (bankInfo)
            intent.putExtra("isInputBankInfo", true);
        return Robolectric.buildActivity(OldModulesActivity.class, intent).setup().get();
    }

    /** Logs in with WeChat as a user would; returns the finished login screen. */
    private static AuthenticatorActivity weChatLogin() {
        AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();
        View wx = login.findViewById(R.id.ivWXLogin);
        // The WeChat button only becomes visible after a delay, so the test waits before tapping
        // it.
        waitFor(() -> wx.getVisibility() == View.VISIBLE);
        wx.performClick();
        // The login screen starts the WeChat entry screen; that intent builds it.
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        entry.newIntent(shadowOf(entry.get()).getNextStartedActivity()); // the SDK's answer
        waitFor(login::isFinishing);
        return login;
    }

    /** The action bar's text item showing the string. */
    private static View actionText(Activity activity, int stringId) {
        String text = activity.getString(stringId);
        // Skips EditTexts and hidden views so that matching text in a form field is not taken for
        // the action item.
        return waitForView(activity, view -> view instanceof TextView && !(view instanceof EditText)
                && text.equals(((TextView) view).getText().toString()) && view.isShown());
    }

    private static ActivityController<OldModulesActivity> settings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OldModulesActivity.class);
        intent.putExtra(OldModulesActivity.FRAGMENT_ID, R.id.settings);
        return Robolectric.buildActivity(OldModulesActivity.class, intent).setup();
    }

    /** Logs out from the settings button, logs in on the login screen it opens, and reads the user back as after a restart. */
    private static User loginAfterLogout(String phone) {
        OldModulesActivity settings = settings().get();
        settings.findViewById(R.id.tvFinsh).performClick();
        AuthenticatorActivity login = openNext(settings);
        // Both seeded phones log in here with 123456.
        waitFor(login(login, phone, "123456")::isFinishing);
        Const.setUser(null);
        assertTrue(PControler.isLogin(login, false));
        return Const.user(login);
    }

    /** Asks for the SMS code on the screen and returns the code the stand-in sent. */
    private String smsCode(Activity activity, String phone) {
        activity.findViewById(R.id.btnGetPhoneCheckCode).performClick();
        // Waits for the server to record a code for this phone.
        waitFor(() -> server.lastSmsCode(phone) != null);
        return server.lastSmsCode(phone);
    }
}
