/*
 * Drives the sales chart, customer, chat record and order screens of OldModulesActivity end to end
 * under Robolectric, against the backend that the base class starts fresh before each test. Each
 * test logs in through the login screen, opens one module by its FRAGMENT_ID with open(), then
 * taps and types as a user would. Loads come back on other threads, so every check that depends on
 * data goes through waitFor, which pumps the main looper until a row count or text matches. A tap
 * that starts a detail screen is followed with openNext, which builds the activity from the last
 * started intent. The private helpers read row texts, rebuild order numbers and reach private
 * fields by reflection.
 */
package com.velreren.beautyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velreren.beautyshop.fragment.WebViewFragment;
import com.velreren.beautyshopLib.utils.Urls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Sales charts, customers, chat records and orders, run as the seeded shopkeeper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SalesJobsTest extends StandIn {

    @Test
    public void salesChartsShowTodayAndYesterdayAndAChartOpensItsSeriesNewestFirst() throws Exception {
        // The login screen finishes itself only after a successful login, so waiting on
        // isFinishing ensures the user is set before any module opens.
        waitFor(login("13800000000", "123456")::isFinishing);
        OldModulesActivity sales = open(R.id.sale_mngt);
        View turnover = sales.findViewById(R.id.chart2);
        // Both charts get their click listeners only once their data has arrived, so waiting on
        // both means the texts and series below are already filled.
        waitFor(() -> turnover.hasOnClickListeners() && sales.findViewById(R.id.chart1).hasOnClickListeners());
        // seeded: orders 60001 and 60002 today, 60003 yesterday; today's turnover is 60002 only (60001 unpaid)
        assertEquals(s(R.string.dailyOrders) + "    " + s(R.string.today_) + "2    " + s(R.string.yesterday_) + "1",
                text(sales, R.id.tv_sale1));
        // Reaches through the chart's private data to the first data set's y values, which form
        // the turnover series.
        List<?> entries = (List<?>) field(((List<?>) field(field(turnover, "mData"), "mDataSets")).get(0), "mYVals");
        // One entry for each of the 31 days ending today, oldest first, so index 30 is today.
        assertEquals(31, entries.size());
        // Today's turnover is 266, the same figure the detail's first row shows.
        assertEquals(266f, (float) field(entries.get(30), "mVal"), 0.001);

        turnover.performClick();
        OldModulesActivity detail = openNext(sales);
        // The detail list runs newest first: row 0 is today and row 30 is thirty days back, the
        // reverse of the chart's order.
        List<View> days = rows(detail, 31);
        assertEquals(LocalDate.now().toString(), text(days.get(0), R.id.tvDate));
        assertEquals(s(R.string.rmbSign) + "266.0", text(days.get(0), R.id.tvSum));
        assertEquals(LocalDate.now().minusDays(30).toString(), text(days.get(30), R.id.tvDate));
    }

    @Test
    public void customersSearchFilterSortBothWaysAndOpenOneWithItsOrders() {
        waitFor(login("13800000000", "123456")::isFinishing);
        OldModulesActivity customers = open(R.id.customer_mngt);
        // newest purchase first: 李小姐 bought today at 10:12
        waitFor(() -> names(customers).equals(List.of("李小姐", "王女士", "陈先生", "赵小姐")));

        // spending: 赵小姐 1170, 王女士 1154, 李小姐 978, 陈先生 429 (unpaid orders left out)
        customers.findViewById(R.id.tvSpending).performClick();
        // The first tap on the spending header sorts by spending, highest first.
        waitFor(() -> names(customers).equals(List.of("赵小姐", "王女士", "李小姐", "陈先生")));
        customers.findViewById(R.id.tvSpending).performClick();
        // A second tap reverses the order.
        waitFor(() -> names(customers).equals(List.of("陈先生", "李小姐", "王女士", "赵小姐")));
        customers.findViewById(R.id.tvSpending).performClick();
        // A third tap returns to highest first, so the header toggles between two orders.
        waitFor(() -> names(customers).equals(List.of("赵小姐", "王女士", "李小姐", "陈先生")));

        ((EditText) customers.findViewById(R.id.etKeywords)).setText("13900000001");
        // The keyword search matches a customer's phone number.
        customers.findViewById(R.id.tvSearch).performClick();
        waitFor(() -> names(customers).equals(List.of("李小姐")));
        // Clearing the keyword reloads the whole list.
        customers.findViewById(R.id.ibClearKeywords).performClick();
        waitFor(() -> names(customers).size() == 4);

        // a month nobody bought in empties the list; clearing it brings everyone back
        pickDate(customers.findViewById(R.id.tvDate), LocalDate.of(2001, 3, 1));
        // The month label is year and month with no zero padding.
        assertEquals("2001-3", text(customers, R.id.tvDate));
        // emptyText reads the list fragment's own empty view, which must show the no-customers
        // message.
        waitFor(() -> names(customers).isEmpty() && s(R.string.noCustomers).equals(emptyText(customers)));
        customers.findViewById(R.id.ibClearDate).performClick();
        waitFor(() -> names(customers).size() == 4);

        // the menu action opens WeChat (the stand-in SDK has no app to open)
        View wx = MenuItemCompat.getActionView(shadowOf(customers).getOptionsMenu().findItem(R.id.textLayout1));
        assertEquals(s(R.string.openWX), ((TextView) wx).getText().toString());
        // The tap fails the test only if its handler throws.
        wx.performClick();

        // The list is still sorted by spending, highest first, so the first matching row is 赵小姐.
        row(customers, R.id.customerItem).performClick();
        OldModulesActivity detail = openNext(customers);
        assertEquals("赵小姐", text(detail, R.id.tvName));
        // 赵小姐's own orders only: 60006 and 60009
        waitFor(() -> rows(detail).size() == 2);
        // Every order row in the detail must belong to that customer.
        for (View order : rows(detail))
            assertEquals("赵小姐", text(order, R.id.tvCustomer));
    }

    @Test
    public void chatRecordsListTheChatHostsCustomersAndARecordOpensItsChatPage() {
        waitFor(login("13800000000", "123456")::isFinishing);
        OldModulesActivity chats = open(R.id.chatRecords);
        View first = row(chats, R.id.chatRecordItem);
        // Three chat records come back, and the first is 李小姐's.
        assertEquals(3, rows(chats).size());
        assertEquals("李小姐", text(first, R.id.tvNickName));
        assertEquals("这款精华还有货吗？", text(first, R.id.tvMsg));
        // The badge holds that record's unread count.
        assertEquals("2", text(first, R.id.tvNewCount));

        first.performClick();
        OldModulesActivity page = openNext(chats);
        WebViewFragment web = (WebViewFragment) page.getSupportFragmentManager().findFragmentById(R.id.container);
        // The chat page is a web view; its last loaded URL carries the ids and names as query
        // parameters.
        Uri url = Uri.parse(shadowOf(web.getWebView()).getLastLoadedUrl());
        assertEquals("20001", url.getQueryParameter("customerId"));
        assertEquals("10001", url.getQueryParameter("shopkeeperId"));
        assertEquals("李小姐", url.getQueryParameter("customerName"));
        assertEquals("美丽小铺", url.getQueryParameter("shopkeeperName"));
        // Comparing the full list of names, in order, catches any added or empty parameter.
        assertEquals(List.of("customerId", "shopkeeperId", "toId", "customerName", "shopkeeperName"),
                new ArrayList<>(url.getQueryParameterNames())); // no stray bare parameter
        // opened: its unread count goes
        assertEquals(View.GONE, rows(chats).get(0).findViewById(R.id.tvNewCount).getVisibility());
    }

    @Test
    public void ordersByTabKeywordAndDatesAndAnOrderShowsRecipientGoodsAndTracking() {
        waitFor(login("13800000000", "123456")::isFinishing);
        OldModulesActivity orders = open(R.id.order_qry);
        // All nine orders show on the default tab.
        waitFor(() -> rows(orders).size() == 9);

        orders.findViewById(R.id.tvWaitSign).performClick();
        // Only 60003 waits to be signed for; its number carries yesterday's date, hence day -1.
        waitFor(() -> orderNos(orders).equals(List.of(orderNo(-1, "60003"))));
        orders.findViewById(R.id.tvAll).performClick();
        waitFor(() -> rows(orders).size() == 9);

        ((EditText) orders.findViewById(R.id.etKeywords)).setText("60004");
        orders.findViewById(R.id.tvSearch).performClick();
        // 60004 is dated two days back.
        waitFor(() -> orderNos(orders).equals(List.of(orderNo(-2, "60004"))));
        orders.findViewById(R.id.ibClearKeywords).performClick();
        waitFor(() -> rows(orders).size() == 9);

        // the list reloads once both dates are set: the last three days hold 60001..60005
        pickDate(orders.findViewById(R.id.tvStartDate), LocalDate.now().minusDays(3));
        // Setting the end date after the start date triggers the reload.
        pickDate(orders.findViewById(R.id.tvEndDate), LocalDate.now());
        // Five orders fall within the last three days.
        waitFor(() -> rows(orders).size() == 5);

        View order = null;
        for (View row : rows(orders))
            if (text(row, R.id.tvOrderNo).endsWith("60003"))
                order = row;
        order.performClick();
        OldModulesActivity detail = openNext(orders);
        // The detail fills in after its own load, so the recipient is awaited before the other
        // fields are read.
        waitFor(() -> text(detail, R.id.tvRecipients).equals("李小姐"));
        assertEquals(orderNo(-1, "60003"), text(detail, R.id.tvOrderNo));
        assertEquals(s(R.string.wait_sign), text(detail, R.id.tvStatus));
        assertEquals("广东省深圳市南山区海德三道10号", text(detail, R.id.tvAddress));
        List<View> goods = rows(detail);
        assertEquals(2, goods.size());
        assertEquals("雅诗兰黛红石榴水", text(goods.get(0), R.id.tvName));

        // The tracking page loads the URL that Urls builds from the carrier code and the tracking
        // number.
        detail.findViewById(R.id.expressInfo).performClick();
        OldModulesActivity tracking = openNext(detail);
        WebViewFragment web = (WebViewFragment) tracking.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(Urls.getExpresssUrl("shunfeng", "SF1000000001"), shadowOf(web.getWebView()).getLastLoadedUrl());
    }

    /** A date range needs both ends, and an end before the start is refused without a request. */
    @Test
    public void orderDatesMissingAnEndOrEndingBeforeTheStartAreRefused() {
        waitFor(login("13800000000", "123456")::isFinishing);
        OldModulesActivity orders = open(R.id.order_qry);
        waitFor(() -> rows(orders).size() == 9);

        pickDate(orders.findViewById(R.id.tvStartDate), LocalDate.now().minusDays(1));
        // With only a start date, search shows the missing end date toast.
        orders.findViewById(R.id.tvSearch).performClick();
        assertEquals(s(R.string.endDateIsEmpty), ShadowToast.getTextOfLatestToast());

        // An end date a day before the start is refused on search.
        pickDate(orders.findViewById(R.id.tvEndDate), LocalDate.now().minusDays(2));
        orders.findViewById(R.id.tvSearch).performClick();
        assertEquals(s(R.string.endDateCanNotSmaller), ShadowToast.getTextOfLatestToast());
        // Neither refusal reloads the list, which still holds all nine orders.
        assertEquals(9, rows(orders).size());
    }

    // ------------------------------------------------------------------ helpers

    private static List<View> rows(Activity activity, int count) {
        // Polls until the list has exactly count rows, then builds them afresh for the caller.
        waitFor(() -> rows(activity).size() == count);
        return rows(activity);
    }

    private static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        for (View row : rows(activity))
            names.add(text(row, R.id.tvName));
        return names;
    }

    private static List<String> orderNos(Activity activity) {
        List<String> nos = new ArrayList<>();
        for (View row : rows(activity))
            nos.add(text(row, R.id.tvOrderNo).replace(s(R.string.orderNo_), ""));
        return nos;
    }

    private static String orderNo(int day, String id) {
        // Builds "BS", then today's date shifted by day in yyyyMMdd form, then the id; day -1 with
        // "60003" gives BS, yesterday's date, then 60003.
        return "BS" + LocalDate.now().plusDays(day).toString().replace("-", "") + id;
    }

    private static String emptyText(OldModulesActivity activity) {
        try {
            // mEmptyView is private to the list fragment, so it is read by reflection.
            return ((TextView) field(fragment(activity), "mEmptyView")).getText().toString();
        } catch (ReflectiveOperationException e) {
            // Turns the checked exception into an error so the helper can be called inside a
            // waitFor condition, which cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** Taps the date field and answers its picker with the date. */
    private static void pickDate(View field, LocalDate date) {
        AlertDialog dialog = answerDatePicker(field, date);
        // The field's text updates once the picker's dialog has closed, so callers can read it
        // right after.
        waitFor(() -> !dialog.isShowing());
    }
}
