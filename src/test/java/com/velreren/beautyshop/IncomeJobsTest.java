/*
 * Runs my income, the withdraw screen and the store statistics as the seeded shopkeeper, and
 * checks sums in labels, pie charts and list rows. Pie values are read by field name with the
 * field helper, so the checks depend on the chart's field names. The withdraw tests follow one
 * path: income screen, then its menu action, then the withdraw screen, then the password dialog.
 * The withdraw result is then fed back to the still-open income screen to check its reload.
 */
package com.velreren.beautyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velreren.activity.ModulesActivity;
import com.velreren.beautyshop.fragment.WithdrawFragment;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** My income, withdraw and store statistics, run as the seeded shopkeeper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IncomeJobsTest extends StandIn {

    /*
     * Seeded income of 10001: direct stores 88.80 + 76.00, branch 6.90, own store 165.50, promotion 40.00,
     * reward 50.00 (total 427.20), withdrawn 100.00, balance 327.20.
     */

    @Test
    public void myIncomeShowsTheTotalsThePiesAndEachTab() throws Exception {
        waitFor(login("13800000000", "123456")::isFinishing);
        OldModulesActivity income = open(R.id.my_income);
        // Waiting on the total, 88.80 + 76.00 + 6.90 + 165.50 + 40.00 + 50.00 = 427.20, means the
        // income has loaded before the other labels are read.
        waitFor(() -> text(income, R.id.tvTotalIncomes).startsWith("¥427.20"));
        // The own-store income, 165.50, shows in this label.
        assertTrue(text(income, R.id.tvThisIncomes).contains("165.50"));
        assertTrue(text(income, R.id.tvBalance).startsWith("¥327.20"));
        assertTrue(text(income, R.id.tvMoneyOut).startsWith("¥100.00"));
        // The centre of the branch pie is the two direct stores, 88.80 + 76.00 = 164.80, with the
        // currency sign on a second line.
        assertEquals("164.80\n¥", field(income.findViewById(R.id.pcBranchIncomes), "mCenterText"));
        assertEquals("6.90\n¥", field(income.findViewById(R.id.pcSubBranchIncomes), "mCenterText"));
        assertEquals("50.00\n¥", field(income.findViewById(R.id.pcMyReward), "mCenterText"));
        // The second slice of the reward pie is the rest of the total, 427.20 − 50.00 = 377.20.
        List<?> slices = (List<?>) field(field(field(income.findViewById(R.id.pcMyReward), "mData"), "mDataSet"), "mYVals");
        assertEquals(377.2f, (float) field(slices.get(1), "mVal"), 0.01);

        // income is the first tab: five records, newest first
        waitFor(() -> profits(income).equals(List.of("+¥88.80", "+¥165.50", "+¥76", "+¥6.90", "+¥40")));
        // The withdraw tab shows only the one withdraw; whole amounts lose their decimals here, as
        // "+¥76" above.
        income.findViewById(R.id.rbWithdrawDetail).performClick();
        waitFor(() -> profits(income).equals(List.of("-¥100")));
        income.findViewById(R.id.rbMyReward).performClick();
        waitFor(() -> rows(income).size() == 1 && text(rows(income).get(0), R.id.tvRemark).equals("新店奖励"));
        income.findViewById(R.id.rbAllDetail).performClick();
        // All details lists the five incomes, the one withdraw and the one reward: seven rows.
        waitFor(() -> profits(income).size() == 7);
    }

    @Test
    public void myIncomeUnderACommaDecimalLocaleShowsItsPies() throws Exception {
        waitFor(login("13800000000", "123456")::isFinishing);
        Locale locale = Locale.getDefault();
        // Switches to a locale that uses a comma for decimals, and the finally restores the old
        // one so later tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            OldModulesActivity income = open(R.id.my_income);
            // The total label follows the locale, while the pie centre below keeps its dot.
            waitFor(() -> text(income, R.id.tvTotalIncomes).startsWith("¥427,20"));
            assertEquals("50.00\n¥", field(income.findViewById(R.id.pcMyReward), "mCenterText"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void withdrawFromMyIncomeRecordsItAndTheOpenMyIncomeReloadsToShowIt() throws Exception {
        waitFor(login("13800000000", "123456")::isFinishing);
        OldModulesActivity income = open(R.id.my_income);
        waitFor(() -> text(income, R.id.tvBalance).startsWith("¥327.20"));
        ModulesActivity withdraw = withdrawScreen(income);
        // The bank card label fills only after the card loads, so no withdraw is tried before
        // that.
        waitFor(() -> text(withdraw, R.id.tvInputBankAcc).startsWith("中国工商银行"));
        assertTrue(text(withdraw, R.id.tvInputBankAcc).contains("6222020200001234567"));

        ((EditText) withdraw.findViewById(R.id.etWithdraw)).setText("60");
        // 60 is at least 50 and below 327.20, so it passes the local checks and the password
        // dialog appears.
        withdraw.findViewById(R.id.tvWithdraw).performClick();
        typePassword(withdraw, "123456");
        waitFor(withdraw::isFinishing);
        assertEquals(s(R.string.submitSuccessNew), ShadowToast.getTextOfLatestToast());

        // the still-open my income takes the withdraw screen's answer and reloads
        shadowOf(income).receiveResult(withdraw.getIntent(), shadowOf(withdraw).getResultCode(), null);
        // After the reload the balance is 327.20 − 60 = 267.20.
        waitFor(() -> text(income, R.id.tvBalance).startsWith("¥267.20"));
        // Also waits for the list to reload, so the tab switch below does not read the old rows.
        waitForRefreshed(income);
        income.findViewById(R.id.rbWithdrawDetail).performClick();
        // Newest first: the new withdraw of 60 above the earlier 100.
        waitFor(() -> profits(income).equals(List.of("-¥60", "-¥100")));
    }

    @Test
    public void storeStatisticsOpenedByANewBranchPushListStoresAndAStoreShowsItsOrders() {
        waitFor(login("13800000000", "123456")::isFinishing);
        MiPushMessage push = new MiPushMessage();
        push.getExtra().put("type", "newBrandShop");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotiModulesActivity.class);
        intent.putExtra(OldModulesActivity.FRAGMENT_ID, OldModulesActivity.PUCH_NEWSHOP_ID);
        intent.putExtra("key_message", push);
        NotiModulesActivity stores = Robolectric.buildActivity(NotiModulesActivity.class, intent).setup().get();
        // a new branch store: the branch tab first
        waitFor(() -> rows(stores).size() == 1 && text(rows(stores).get(0), R.id.tvName).equals("丽人坊"));
        // Each tab label carries its row count in brackets.
        assertEquals("分店(1)", text(stores, R.id.rbFDDetail));

        stores.findViewById(R.id.rbZXDDetail).performClick();
        waitFor(() -> rows(stores).size() == 2);
        assertEquals("直营店(2)", text(stores, R.id.rbZXDDetail));
        View store = rows(stores).get(0);
        assertEquals("美丽小铺·海岸城店", text(store, R.id.tvName));
        // 61001 (128 + 10) and 61002 (760)
        assertEquals("总销售额：￥898.0", text(store, R.id.tvCash));
        // The profit total is the 88.80 direct-store income of the seeded shopkeeper.
        assertEquals("总分润额：￥88.8", text(store, R.id.tvMyProfit));

        // Tapping a store opens its detail, with the same name and sales total and one row per
        // order.
        store.performClick();
        OldModulesActivity detail = openNext(stores);
        assertEquals("美丽小铺·海岸城店", text(detail, R.id.tvShopName));
        assertTrue(text(detail, R.id.tvCash).startsWith("¥898.0"));
        waitFor(() -> rows(detail).size() == 2);
        assertTrue(text(rows(detail).get(0), R.id.tvOrder_id).endsWith("61001"));
        // The first order shows 128; the 10 added to it in the sales total above is not included.
        assertEquals("实付（不含邮费）¥128.0", text(rows(detail).get(0), R.id.tvTotalPrice));
        // The second order's profit is the other direct-store income, 76.
        assertTrue(text(rows(detail).get(1), R.id.tvMyProfit).endsWith("¥76.0"));
    }

    /** The amount is checked against 50 and the balance before the password is asked for. */
    @Test
    public void withdrawRefusesAnEmptyOrTooLargeAmountAndTheServerAWrongPassword() throws Exception {
        waitFor(login("13800000000", "123456")::isFinishing);
        OldModulesActivity income = open(R.id.my_income);
        waitFor(() -> text(income, R.id.tvBalance).startsWith("¥327.20"));
        ModulesActivity withdraw = withdrawScreen(income);
        waitFor(() -> text(withdraw, R.id.tvInputBankAcc).startsWith("中国工商银行"));

        // With the amount field empty, the click stops at the minimum check.
        withdraw.findViewById(R.id.tvWithdraw).performClick();
        assertEquals(s(R.string.everyWithdrawMustMoreThan50), ShadowToast.getTextOfLatestToast());
        ((EditText) withdraw.findViewById(R.id.etWithdraw)).setText("400");
        // 400 is above the balance, so the toast names the limit 327.2 and no password dialog is
        // created.
        withdraw.findViewById(R.id.tvWithdraw).performClick();
        assertEquals(s(R.string.canWithdrawLessThan_) + "327.2", ShadowToast.getTextOfLatestToast());
        assertNull(passwordDialog(withdraw));

        ((EditText) withdraw.findViewById(R.id.etWithdraw)).setText("60");
        withdraw.findViewById(R.id.tvWithdraw).performClick();
        // A wrong password passes the local checks but is refused by the server, and the screen
        // stays open.
        typePassword(withdraw, "654321");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!withdraw.isFinishing());

        // A new income screen still shows 327.20, so the refused withdraw recorded nothing.
        OldModulesActivity again = open(R.id.my_income);
        waitFor(() -> text(again, R.id.tvBalance).startsWith("¥327.20"));
    }

    /** 13800000001 has a phone but no bank card: withdraw leads to the bank card form. */
    @Test
    public void withdrawWithoutABankCardLeadsToAddingIt() throws Exception {
        waitFor(login("13800000001", "123456")::isFinishing);
        OldModulesActivity income = open(R.id.my_income);
        waitFor(() -> text(income, R.id.tvBalance).startsWith("¥0.00"));
        ModulesActivity withdraw = withdrawScreen(income);
        // The withdraw screen starts the bank card form by itself, so the test waits for that
        // start rather than making a click.
        waitFor(() -> shadowOf(withdraw).peekNextStartedActivity() != null);
        Intent bank = shadowOf(withdraw).getNextStartedActivity();
        // The form is the editData screen with isInputBankInfo set.
        assertEquals(R.id.editData, bank.getIntExtra("FRAGMENT_ID", 0));
        assertTrue(bank.getBooleanExtra("isInputBankInfo", false));
    }

    // ------------------------------------------------------------------ helpers

    /** Taps the menu action of my income (withdraw) and opens the screen it starts. */
    private static ModulesActivity withdrawScreen(OldModulesActivity income) {
        // The withdraw action is the action view of menu item textLayout1; its text is checked so
        // that a wrong item fails here and not later.
        Menu menu = shadowOf(income).getOptionsMenu();
        View action = MenuItemCompat.getActionView(menu.findItem(R.id.textLayout1));
        assertEquals(s(R.string.tixian), ((TextView) action).getText().toString());
        action.performClick();
        ModulesActivity withdraw = openNext(income);
        // Only the first fragment is checked, and it must be a WithdrawFragment.
        assertTrue(firstFragment(withdraw) instanceof WithdrawFragment);
        return withdraw;
    }

    /** The first fragment the screen holds. */
    private static Fragment firstFragment(ModulesActivity activity) {
        // Index 0 of the fragment manager's list; an empty list throws.
        return activity.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * The password dialog sits in the child fragment manager of the withdraw fragment under its
     * tag, and is null until it is shown.
     */
    private static DialogFragment passwordDialog(ModulesActivity withdraw) {
        return (DialogFragment) firstFragment(withdraw).getChildFragmentManager()
                .findFragmentByTag("inputPasswordDialogFragment");
    }

    private static void typePassword(ModulesActivity withdraw, String password) {
        // Waits for both the dialog and its view, since the view exists only after the dialog's
        // own lifecycle has created it.
        waitFor(() -> passwordDialog(withdraw) != null && passwordDialog(withdraw).getView() != null);
        View dialog = passwordDialog(withdraw).getView();
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        dialog.findViewById(R.id.tvOK).performClick();
    }

    /**
     * Collects the tvProfit text of each row in list order, the order the tests compare against.
     */
    private static List<String> profits(Activity activity) {
        List<String> profits = new ArrayList<>();
        for (View row : rows(activity))
            profits.add(text(row, R.id.tvProfit));
        return profits;
    }
}
