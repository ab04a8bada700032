/*
 * Drives the project, nearby-shop and news screens through their views the way a user would, after
 * a login in each test. Each screen is an OldModulesActivity opened with a FRAGMENT_ID. Follow-on
 * screens are taken from the recorded next started activity and are answered back with
 * receiveResult. Because list rows load asynchronously, the tests poll with waitFor or idle the
 * main looper after each click before asserting. The private helpers find list rows by asking each
 * adapter for fresh row views, so rows that are not laid out are still seen. They also find dialog
 * and popup windows through the window manager's root views.
 */
package com.velreren.beautyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velreren.activity.ModulesActivity;
import com.velreren.beautyshop.fragment.WebViewFragment;
import com.velreren.beautyshopLib.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.concurrent.atomic.AtomicReference;

/** Own projects, creating and joining projects, nearby shops and their search, news: run as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectJobsTest extends StandIn {

    // ------------------------------------------------------------------ own projects

    @Test
    public void ownProjectsShowTheUserSortDeleteShareAndLeadToAddAndJoin() {
        // Every test starts with the same login; waiting for the login screen to finish means the
        // session exists before a screen opens.
        waitFor(login("13800000000", "123456")::isFinishing);
        // openSettled idles the looper once, but the list may still be loading, so rowWith below
        // waits for a known row.
        OldModulesActivity own = openSettled(R.id.own_project);
        rowWith(own, "补水护理体验");
        assertEquals("美丽小铺", text(own, R.id.tvShopName));
        assertEquals("13800000000", text(own, R.id.tvPhone));
        // The header's address line must never hold the stored password of the user.
        assertFalse("the header shows no password", text(own, R.id.tvAddress).equals(Const.user(own).getPassword()));

        // sort by name, then the other way round
        own.findViewById(R.id.tvProName).performClick();
        // The first click on the name header sorts one way and the second reverses it; each wait
        // checks which title comes first, not the whole order.
        waitFor(() -> titles(own).size() == 2 && titles(own).get(0).equals("美甲套餐"));
        own.findViewById(R.id.tvProName).performClick();
        waitFor(() -> !titles(own).isEmpty() && titles(own).get(0).equals("补水护理体验"));

        rowWith(own, "美甲套餐").findViewById(R.id.tvShare).performClick();
        // share clicks OK in the text dialog and checks that the share target list appears.
        share(fragment(own));

        // Deleting leaves a single row, and the delete toast must be the latest toast.
        rowWith(own, "美甲套餐").findViewById(R.id.tvDelecte).performClick();
        waitFor(() -> titles(own).equals(List.of("补水护理体验")));
        assertEquals(text(own, R.string.own_delSuccess), ShadowToast.getTextOfLatestToast());

        own.findViewById(R.id.tvAddProject).performClick();
        // getNextStartedActivity consumes the intent, so the second assertion sees only the join
        // screen's start.
        assertEquals(R.id.own_createPro, shadowOf(own).getNextStartedActivity().getIntExtra("FRAGMENT_ID", 0));
        own.findViewById(R.id.tvJoinProject).performClick();
        assertEquals(R.id.own_joinPro, shadowOf(own).getNextStartedActivity().getIntExtra("FRAGMENT_ID", 0));
    }

    // ------------------------------------------------------------------ create and edit

    @Test
    public void createAProjectThenEditItAndTheListShowsBoth() throws Exception {
        waitFor(login("13800000000", "123456")::isFinishing);
        OldModulesActivity own = openSettled(R.id.own_project);
        rowWith(own, "补水护理体验");
        own.findViewById(R.id.tvAddProject).performClick();
        // peek leaves the intent in place for openNext; the same intent is needed later so
        // receiveResult matches the request.
        Intent createIntent = shadowOf(own).peekNextStartedActivity();
        OldModulesActivity create = openNext(own);

        pickPhoto(create, R.id.ivShopIcon1);
        type(create, R.id.etProName, "头皮护理");
        type(create, R.id.etProDetail, "40分钟头皮清洁");
        type(create, R.id.etOldPrice, "200");
        type(create, R.id.etNowPrice, "120");
        type(create, R.id.etDHIntegration, "30");
        // Start is tomorrow and end is nine days after it, so the form's date checks pass.
        LocalDate start = LocalDate.now().plusDays(1), end = start.plusDays(9);
        pickDate(create, R.id.tvStartDate, start);
        pickDate(create, R.id.tvLastDate, end);
        pickShops(create, create.findViewById(R.id.tvDPData), "美丽小铺海岸城店");
        assertEquals("美丽小铺海岸城店", text(create, R.id.tvDPData));
        // The finish button is an action bar view found by its text, not by an id.
        actionView(create, text(create, R.string.ownCreateFinish)).performClick();
        waitFor(create::isFinishing);
        // The form reports success with RESULT_OK before it finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        // back on the list, which reloads
        shadowOf(own).receiveResult(createIntent, Activity.RESULT_OK, null);
        // Single-digit months and days carry no leading zero, which is why the expected text is
        // built from the raw numbers.
        View row = rowWith(own, "头皮护理");
        // the dates as the form sends them, yyyy-M-d
        assertEquals("开始：" + start.getYear() + "-" + start.getMonthValue() + "-" + start.getDayOfMonth(),
                text(row, R.id.tvStartDateTime));

        // edit: the form loads the project, the shop picker starts with its shop checked
        row.findViewById(R.id.checbox).performClick();
        // The checkbox of a row starts the edit form; a non-empty activityId is what makes the
        // form load an existing project.
        Intent editIntent = shadowOf(own).peekNextStartedActivity();
        assertFalse(editIntent.getStringExtra("activityId").isEmpty());
        OldModulesActivity edit = openNext(own);
        waitFor(() -> text(edit, R.id.etProName).equals("头皮护理"));
        assertEquals("120", text(edit, R.id.etNowPrice));
        assertEquals("美丽小铺海岸城店", text(edit, R.id.tvDPData));
        // The picker must open with the project's current shop already checked.
        ListView shops = openShopPicker(edit, edit.findViewById(R.id.tvDPData));
        assertEquals(List.of("美丽小铺海岸城店"), checked(shops));
        type(edit, R.id.etProName, "头皮深层护理");
        actionView(edit, text(edit, R.string.ownCreateFinish)).performClick();
        waitFor(edit::isFinishing);
        shadowOf(own).receiveResult(editIntent, Activity.RESULT_OK, null);
        rowWith(own, "头皮深层护理");
        // Three rows remain after the edit, so saving an edited project renamed it rather than
        // adding another row.
        assertEquals(3, titles(own).size());
    }

    @Test
    public void aFormWithMissingFieldsOrDatesTheWrongWayRoundIsRefused() throws Exception {
        waitFor(login("13800000000", "123456")::isFinishing);
        // An empty activityId opens the form for a new project, which runs the local checks.
        OldModulesActivity create = openSettled(R.id.own_createPro, "activityId", "");
        View finish = actionView(create, text(create, R.string.ownCreateFinish));
        finish.performClick();
        // With nothing filled in, the first refusal is the missing first photo, so the checks run
        // photo first, then title.
        assertEquals(text(create, R.string.plsOwnAIcon1), ShadowToast.getTextOfLatestToast());

        pickPhoto(create, R.id.ivShopIcon1);
        finish.performClick();
        assertEquals(text(create, R.string.ownTitleIsEmpty), ShadowToast.getTextOfLatestToast());

        type(create, R.id.etProName, "头皮护理");
        type(create, R.id.etProDetail, "40分钟头皮清洁");
        type(create, R.id.etOldPrice, "200");
        type(create, R.id.etNowPrice, "120");
        type(create, R.id.etDHIntegration, "30");
        pickShops(create, create.findViewById(R.id.tvDPData), "美丽小铺总店");
        pickDate(create, R.id.tvStartDate, LocalDate.now().plusDays(5));
        finish.performClick();
        // A start date without an end date is refused before the dates are compared.
        assertEquals(text(create, R.string.endDateIsEmpty), ShadowToast.getTextOfLatestToast());
        // The end is two days ahead and the start five, so the end falls before the start.
        pickDate(create, R.id.tvLastDate, LocalDate.now().plusDays(2));
        finish.performClick();
        assertEquals(text(create, R.string.endDateCanNotSmaller), ShadowToast.getTextOfLatestToast());
        // A refused form stays open.
        assertFalse(create.isFinishing());

        // editing skips the form's checks: the backend refuses, its message shows and the form stays
        OldModulesActivity edit = openSettled(R.id.own_createPro, "activityId", "40001");
        waitFor(() -> text(edit, R.id.etProName).equals("补水护理体验"));
        pickDate(edit, R.id.tvLastDate, LocalDate.now().minusDays(20));
        actionView(edit, text(edit, R.string.ownCreateFinish)).performClick();
        waitFor(() -> "结束时间不能早于开始时间".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void aGatewayErrorOnSavingShowsItsStatusAndTheFormStays() throws Exception {
        waitFor(login("13800000000", "123456")::isFinishing);
        OldModulesActivity edit = openSettled(R.id.own_createPro, "activityId", "40001");
        waitFor(() -> text(edit, R.id.etProName).equals("补水护理体验"));
        // Port 0 lets the system pick a free port; the server answers every path.
        com.sun.net.httpserver.HttpServer gateway = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(502, -1);
            exchange.close();
        });
        gateway.start();
        // The test expects the save request to reach this server through the beautyshop.server
        // property, so the save meets the 502.
        System.setProperty("beautyshop.server", "http://127.0.0.1:" + gateway.getAddress().getPort());
        try {
            actionView(edit, text(edit, R.string.ownCreateFinish)).performClick();
            // "Bad Gateway" is the standard HTTP reason phrase for status 502, which the screen
            // shows as its toast.
            waitFor(() -> "Bad Gateway".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(edit.isFinishing());
        } finally {
            // Stopping with a delay of 0 closes the server at once, even when an assertion failed.
            gateway.stop(0);
        }
    }

    // ------------------------------------------------------------------ join and cancel

    @Test
    public void joinAProjectForAShopThenCancelIt() {
        waitFor(login("13800000000", "123456")::isFinishing);
        // The join screen opens on the tab of projects already joined.
        OldModulesActivity join = openSettled(R.id.own_joinPro);
        // the joined tab first: the seed has the SPA project joined
        rowWith(join, "全国店庆SPA特惠");

        // This action bar tab lists projects that can still be joined.
        View toJoin = actionView(join, "美容项目");
        toJoin.performClick();
        join.invalidateOptionsMenu(); // the shop choice stays on the tab that needs it
        shadowOf(Looper.getMainLooper()).idle();
        View row = rowWith(join, "新客面部护理");
        row.findViewById(R.id.tvJoinPro).performClick();
        // Joining before a shop is chosen is refused with a toast and the row stays.
        assertEquals("请先选择店铺", ShadowToast.getTextOfLatestToast());

        // Here the shop picker opens from an action bar view instead of a form field.
        pickShops(join, actionView(join, "选择店铺"), "美丽小铺海岸城店");
        assertEquals("已选择店铺：美丽小铺海岸城店", text(join, R.id.prompt));
        rowWith(join, "新客面部护理").findViewById(R.id.tvJoinPro).performClick();
        // A joined project leaves the list of projects that can be joined.
        waitFor(() -> !titles(join).contains("新客面部护理"));
        assertEquals(text(join, R.string.own_joinSuccess), ShadowToast.getTextOfLatestToast());
        // waitForRefreshed lets the list finish reloading before the tab switch, so the switch
        // does not race the reload.
        waitForRefreshed(join);

        actionView(join, "我加入的").performClick();
        rowWith(join, "新客面部护理").findViewById(R.id.tvJoinPro).performClick();
        // Cancelling removes only the new project; the project joined beforehand stays.
        waitFor(() -> !titles(join).contains("新客面部护理") && titles(join).contains("全国店庆SPA特惠"));
        assertEquals(text(join, R.string.own_cancelSuccess), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ nearby

    @Test
    public void nearbyShopsAroundTheLocationOpenTheirDetailAndMap() {
        waitFor(login("13800000000", "123456")::isFinishing);
        OldModulesActivity nearby = openSettled(R.id.nearby_shop);
        // The location is set before the button press, so the search runs from these coordinates.
        locateAt(nearby, 113.9470, 22.5405);
        nearby.findViewById(R.id.btnLocation).performClick();
        // Three seconds of looper time lets the delayed location and list work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View first = rowWith(nearby, "美丽小铺总店");
        assertEquals("美丽小铺总店", titles(nearby).get(0));
        // the Futian shop lies more than 2 km away
        assertFalse(titles(nearby).contains("花颜美妆福田店"));
        // The distance reads zero metres, so the located point coincides with this shop's own
        // position.
        assertEquals("0.0米", text(first, R.id.tvSize));

        first.performClick();
        OldModulesActivity shop = openNext(nearby);
        assertEquals("美丽小铺总店", text(shop, R.id.tvShopName));
        assertEquals("0755-86000001", text(shop, R.id.tvDPPhone));
        rowWith(shop, "补水护理体验");
        rowWith(shop, "全国店庆SPA特惠");
        // The price header re-sorts the shop's projects, putting a different project first.
        shop.findViewById(R.id.tvPrice).performClick();
        waitFor(() -> !titles(shop).isEmpty() && titles(shop).get(0).equals("美甲套餐"));

        shop.findViewById(R.id.tvDPAddress).performClick();
        OldModulesActivity map = openNext(shop);
        assertEquals("美丽小铺总店", text(map, R.id.tvName));
        assertEquals("广东省深圳市南山区科技园路1号", text(map, R.id.tvAddress));
        // The map page is a WebViewFragment nested in the screen's fragment, found by its
        // container id.
        WebView web = ((WebViewFragment) fragment(map).getChildFragmentManager().findFragmentById(R.id.wbAddress)).getWebView();
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The map URL carries the coordinates with four decimals, as passed to locateAt.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("Longitude=113.9470&Latitude=22.5405"));
    }

    @Test
    public void nearbySearchNarrowsTheNearbyListByAPickedOrTypedWord() {
        waitFor(login("13800000000", "123456")::isFinishing);
        OldModulesActivity nearby = openSettled(R.id.nearby_shop);
        locateAt(nearby, 113.9470, 22.5405);
        nearby.findViewById(R.id.btnLocation).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        rowWith(nearby, "花颜美妆");
        // The full list is kept so the last search, with an empty box, can be compared against it.
        List<String> all = titles(nearby);
        assertTrue(all.contains("美丽小铺总店"));

        searchNearby(nearby, (search, box) -> {
            // Picking a suggested word fills the search box with it.
            View word = rowWith(search, "美妆");
            word.findViewById(R.id.item).performClick();
            assertEquals("美妆", box.getText().toString());
        });
        waitFor(() -> titles(nearby).equals(List.of("花颜美妆")));

        searchNearby(nearby, (search, box) -> {
            // Clearing empties the box before a word is typed in.
            search.findViewById(R.id.tvClear).performClick();
            assertEquals("", box.getText().toString());
            box.setText("总店");
        });
        waitFor(() -> titles(nearby).equals(List.of("美丽小铺总店")));

        // An empty search restores the whole nearby list.
        searchNearby(nearby, (search, box) -> box.setText(""));
        waitFor(() -> titles(nearby).equals(all));
    }

    @Test
    public void leavingNearbyWhileItRelocates() {
        waitFor(login("13800000000", "123456")::isFinishing);
        // The controller is kept, instead of using open, so the activity can be paused and
        // destroyed directly.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OldModulesActivity.class);
        intent.putExtra(OldModulesActivity.FRAGMENT_ID, R.id.nearby_shop);
        ActivityController<OldModulesActivity> nearby = Robolectric.buildActivity(OldModulesActivity.class, intent).setup();
        locateAt(nearby.get(), 113.9470, 22.5405);
        nearby.get().findViewById(R.id.btnLocation).performClick();
        // The activity is destroyed while the location lookup may still be pending; the test
        // passes if the idling below throws nothing.
        nearby.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    // ------------------------------------------------------------------ news

    @Test
    public void newsListOpensAnItemAndShares() {
        waitFor(login("13800000000", "123456")::isFinishing);
        OldModulesActivity news = openSettled(R.id.news);
        View row = rowWith(news, "新品上架：兰蔻小黑瓶");
        // The newest item comes first.
        assertEquals("新品上架：兰蔻小黑瓶", titles(news).get(0));
        row.findViewById(R.id.tvShare).performClick();
        share(fragment(news));

        // Opening an item starts a ModulesActivity whose first fragment is a web page.
        row.performClick();
        ModulesActivity page = openNext(news);
        WebView web = ((WebViewFragment) page.getSupportFragmentManager().getFragments().get(0)).getWebView();
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The page URL carries both the item id and the logged-in user id.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("news.htm?id=70001&userid=10001"));
    }

    // ------------------------------------------------------------------ helpers

    /** Confirms the share text dialog the fragment shows; the choice of where to share follows. */
    private static void share(Fragment fragment) {
        // Idling lets the dialog fragment be added before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = fragment.getChildFragmentManager().findFragmentByTag("shareModifyFragment");
        dialog.getView().findViewById(R.id.tvOK).performClick();
        // The target list is an AlertDialog shown after OK, titled with the shareTo string.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog targets = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(targets.isShowing());
        assertEquals(fragment.getString(R.string.shareTo), shadowOf(targets).getTitle().toString());
    }

    /** Opens the screen as open does, then runs what the main looper has due. */
    private static OldModulesActivity openSettled(int id, String... extras) {
        OldModulesActivity activity = open(id, extras);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Every list row's title (tvTitle or tvName) in the screen's lists, in order. */
    private static List<String> titles(Activity activity) {
        // Rows with neither tvTitle nor tvName are skipped, so the list can be shorter than the
        // row count.
        List<String> out = new ArrayList<>();
        for (View row : rows(activity.getWindow().getDecorView(), new ArrayList<>())) {
            // tvTitle takes precedence when a row has both views.
            TextView t = row.findViewById(R.id.tvTitle) != null ? row.findViewById(R.id.tvTitle) : row.findViewById(R.id.tvName);
            if (t != null)
                out.add(t.getText().toString());
        }
        return out;
    }

    /**
     * Collects a fresh view for every adapter position of each list under the view, then recurses
     * into children, so nested lists are included too. A list of five items gives five rows even
     * if only three are laid out.
     */
    private static List<View> rows(View view, List<View> out) {
        if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null) {
            Adapter adapter = ((AbsListView) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // A null convertView forces a new row view instead of reusing an attached one.
                View row = adapter.getView(i, null, (ViewGroup) view);
                // A row that already has a parent is not taken.
                if (row != null && row.getParent() == null)
                    out.add(row);
            }
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                rows(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /** Waits for a list row of the screen that shows the text, and returns it. */
    private static View rowWith(Activity activity, String text) {
        // Later matches overwrite earlier ones, so the last matching row is returned; rows are
        // rebuilt on each poll, so the view is a fresh copy.
        AtomicReference<View> found = new AtomicReference<>();
        waitFor(() -> {
            for (View row : rows(activity.getWindow().getDecorView(), new ArrayList<>()))
                if (find(row, text) != null)
                    found.set(row);
            return found.get() != null;
        });
        return found.get();
    }

    /** A view of the action bar: the one showing the text, or with null the first EditText. */
    private static View actionView(Activity activity, String text) {
        // Only shown views match, which skips hidden copies of the same text; a null text selects
        // the first shown EditText, such as a search box.
        return waitForView(activity, view -> view.isShown() && (text == null ? view instanceof EditText
                : view instanceof TextView && ((TextView) view).getText().toString().equals(text)));
    }

    /** Picks a photo for the slot as the gallery would answer: a small PNG file. */
    private static void pickPhoto(OldModulesActivity activity, int slot) throws Exception {
        // Item 0 of the photo menu is expected to start a content picker, checked by its action.
        activity.findViewById(slot).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // photo writes a small PNG of one colour for the slot; a Uri of that file is returned as
        // the pick result.
        File png = photo(activity, slot, 0xffee3388);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        shadowOf(Looper.getMainLooper()).idle();
        // The slot keeps the chosen Uri as its tag, which shows the pick was taken.
        assertTrue(activity.findViewById(slot).getTag() instanceof Uri);
    }

    private static void pickDate(Activity activity, int id, LocalDate date) {
        // answerDatePicker answers the picker the view opens; idling then lets the field show the
        // date.
        answerDatePicker(activity.findViewById(id), date);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the search from the nearby screen's action bar, fills its box, presses the search key and hands the answer back. */
    private static void searchNearby(OldModulesActivity nearby, BiConsumer<OldModulesActivity, EditText> fill) {
        // The search opens from the options menu item, not from a view click.
        shadowOf(nearby).getOptionsMenu().performIdentifierAction(R.id.search, 0);
        // The request intent is kept for receiveResult, because openNext takes the recorded start.
        Intent intent = shadowOf(nearby).peekNextStartedActivityForResult().intent;
        OldModulesActivity search = openNext(nearby);
        shadowOf(Looper.getMainLooper()).idle();
        EditText box = (EditText) actionView(search, null);
        fill.accept(search, box);
        // The search key must finish the search screen with its result.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.isFinishing());
        // The nearby screen receives the search's own result code and intent, as a real return
        // would deliver them.
        shadowOf(nearby).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /** Opens the shop picker from the view and waits for its list of the user's shops. */
    private static ListView openShopPicker(Activity activity, View from) {
        // The picker lives in its own window, so every window root is searched until a shown list
        // with an adapter appears.
        from.performClick();
        AtomicReference<ListView> list = new AtomicReference<>();
        waitFor(() -> {
            for (View root : windows())
                if (root.findViewById(R.id.lv_ownAddress) != null && root.isShown())
                    list.set(root.findViewById(R.id.lv_ownAddress));
            return list.get() != null && list.get().getAdapter() != null;
        });
        return list.get();
    }

    /** The root views of the windows shown (the activity's, dialogs', popups'). */
    private static List<View> windows() {
        // WindowManagerGlobal holds the root views of all added windows in its mViews field, read
        // here by reflection.
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                ProjectJobsTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        // A copy is returned so windows added or removed later do not change a list being
        // iterated.
        return new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
    }

    /**
     * Shop rows are Checkable TextViews; the names of the checked ones are returned in row order.
     */
    private static List<String> checked(ListView list) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list, new ArrayList<>()))
            if (((android.widget.Checkable) row).isChecked())
                out.add(((TextView) row).getText().toString());
        return out;
    }

    /** Checks the named shops in the picker opened from the view, and confirms. */
    private static void pickShops(Activity activity, View from, String... names) {
        // Each name is matched against every row, so a name appearing twice is clicked twice and a
        // name that matches nothing is skipped silently.
        ListView list = openShopPicker(activity, from);
        for (String name : names)
            for (View row : rows(list, new ArrayList<>()))
                if (((TextView) row).getText().toString().equals(name))
                    row.performClick();
        ((View) list.getParent()).getRootView().findViewById(R.id.tvConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void locateAt(Activity activity, double longitude, double latitude) {
        // The GPS provider is enabled first so the simulated fix is delivered to listeners.
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        // The current time marks the fix as fresh.
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(location);
    }
}
