/*
 * Robolectric tests drive the shop's goods screens end to end: the shelf of the user's own shop,
 * the goods-to-shelves list, the class lists, keyword and filter search, sharing and price
 * changes. Each test logs in first and waits for the login screen to finish. It then opens a
 * screen from the home page's JavaScript, from OldModulesActivity or from ModulesActivity, and
 * checks toasts, started intents and the titles the lists render. The private helpers at the end
 * walk the view tree to read list rows, rebuild the options menu to find action titles, and take
 * filter grids from the latest popup window. The adapter tests build grid cells directly and reuse
 * one view across positions, as scrolling does.
 */
package com.velreren.beautyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velreren.activity.ModulesActivity;
import com.velreren.beautyshop.adapter.SearchBrandItemAdapter;
import com.velreren.beautyshop.adapter.SearchBrandItemAdapterNew;
import com.velreren.beautyshop.adapter.SearchFunctionsAdapter;
import com.velreren.beautyshop.adapter.SearchFunctionsAdapterNew;
import com.velreren.beautyshop.adapter.SearchTypeAdapter;
import com.velreren.beautyshop.fragment.DataEditFragment;
import com.velreren.beautyshop.fragment.WebViewFragment;
import com.velreren.beautyshop.model.Brand;
import com.velreren.beautyshop.model.Functions;
import com.velreren.beautyshop.model.Type;
import com.velreren.beautyshopLib.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** My beauty shop, goods to shelves, the goods lists, filters, search, sharing, prices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoodsJobsTest extends StandIn {

    @Test
    public void myBeautyShopShowsTheShelfAndTakesSelectedGoodsOff() {
        // The test waits on the screen that login returns until that screen is finishing.
        waitFor(login("13800000000", "123456")::isFinishing);
        // Home page function "0" opens the user's own shop with three goods on the shelf.
        Activity shop = fromHome("0");
        assertEquals("美丽小铺", ((TextView) shop.findViewById(R.id.tvShopName)).getText().toString());
        assertEquals(List.of("百雀羚水能量面霜", "雅诗兰黛红石榴水", "兰蔻小黑瓶精华"), titles(shop));

        shop.findViewById(R.id.ivShopIcon).performClick();
        // The shop icon opens the new ModulesActivity by fragment class name. The edit button
        // opens OldModulesActivity by fragment id.
        assertEquals(DataEditFragment.class.getName(), shadowOf(shop).getNextStartedActivity().getStringExtra(ModulesActivity.FRAGMENT_CLASS));
        shop.findViewById(R.id.editData).performClick();
        assertEquals(R.id.editData, shadowOf(shop).getNextStartedActivity().getIntExtra(OldModulesActivity.FRAGMENT_ID, 0));

        // Checking one row changes the action title to "下架(1)", so the action is looked up by that
        // counted text.
        row(shop, R.id.goodsItem).findViewById(R.id.checbox).performClick();
        action(shop, "下架(1)").performClick();
        waitFor(() -> "下架成功".equals(ShadowToast.getTextOfLatestToast()));
        OldModulesActivity again = open(R.id.my_beautyshop);
        // Three goods minus the one taken off leaves two when the shop is reopened.
        assertEquals(2, titles(again).size());
        for (View row : goodsRows(again.getWindow().getDecorView(), new ArrayList<>()))
            row.findViewById(R.id.checbox).performClick();
        // With both remaining rows checked the title reads "下架(2)", and taking both off empties
        // the shelf.
        action(again, "下架(2)").performClick();
        // The empty shelf shows a hint text, and clicking the hint starts goods-to-shelves by
        // fragment id.
        waitFor(() -> find(again.getWindow().getDecorView(), "还没有上架商品，点击去上架商品") != null);
        find(again.getWindow().getDecorView(), "还没有上架商品，点击去上架商品").performClick();
        assertEquals(R.id.goods_to_shelves, shadowOf(again).getNextStartedActivity().getIntExtra(OldModulesActivity.FRAGMENT_ID, 0));
    }

    @Test
    public void theOldSearchScreenInModulesActivityReturnsTheChosenFilters() {
        waitFor(login("13800000000", "123456")::isFinishing);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModulesActivity.class);
        intent.putExtra(ModulesActivity.FRAGMENT_CLASS, com.velreren.beautyshop.fragment.SearchGoodsFragment.class.getName());
        Activity search = Robolectric.buildActivity(ModulesActivity.class, intent).setup().get();
        // The type check boxes appear only after their data loads, so the test waits for the "彩妆"
        // box before checking it.
        waitFor(() -> find(search.getWindow().getDecorView(), "彩妆") != null);
        ((android.widget.CompoundButton) find(search.getWindow().getDecorView(), "彩妆")).setChecked(true);
        ((TextView) search.findViewById(R.id.etSearch)).setText("粉底");
        search.findViewById(R.id.tvSearch).performClick();
        // Search finishes the screen and hands back the checked type ids as "types" and the typed
        // text as "keywords". Here that gives "12" and "粉底".
        assertTrue(search.isFinishing());
        assertEquals("12", shadowOf(search).getResultIntent().getStringExtra("types"));
        assertEquals("粉底", shadowOf(search).getResultIntent().getStringExtra("keywords"));
    }

    @Test
    public void theOldSearchScreenChecksOnlyTheGivenIdsAndRefusesABrokenBrandList() throws Exception {
        waitFor(login("13800000000", "123456")::isFinishing);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModulesActivity.class);
        intent.putExtra(ModulesActivity.FRAGMENT_CLASS, com.velreren.beautyshop.fragment.SearchGoodsFragment.class.getName());
        // The "brands" extra preselects brands by id. Under "12" the "兰蔻" box is expected to stay
        // unchecked.
        intent.putExtra("brands", "12");
        Activity search = Robolectric.buildActivity(ModulesActivity.class, intent).setup().get();
        waitFor(() -> find(search.getWindow().getDecorView(), "兰蔻") != null);
        assertFalse(((android.widget.CompoundButton) find(search.getWindow().getDecorView(), "兰蔻")).isChecked());

        // The second screen gets a body whose only brand has an id and no name. The expected
        // outcome is the jsonError toast.
        try (Held held = new Held("{\"status\":true,\"type\":[{\"id\":\"11\",\"name\":\"面部护理\"}],\"brand\":[{\"id\":\"1\"}]}")) {
            Robolectric.buildActivity(ModulesActivity.class, intent).setup();
            held.answer();
            assertEquals(s(R.string.jsonError), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void goodsToShelvesPutsSelectedGoodsOnAndMyShopShowsThem() {
        waitFor(login("13800000000", "123456")::isFinishing);
        // the registration fee paid, as test code alone may set it; the job starts behind the fee check
        Const.user(RuntimeEnvironment.getApplication()).setPaid(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        page(home).appFunc("1");
        Activity toShelve = openNext(home);
        assertEquals(5, titles(toShelve).size());
        View first = row(toShelve, R.id.goodsItem);
        assertEquals("自然堂美白淡斑精华", ((TextView) first.findViewById(R.id.tvTitle)).getText().toString());
        // In this list the share button marks the row, which is why the action then reads "上架(1)".
        first.findViewById(R.id.tvShare).performClick();
        action(toShelve, "上架(1)").performClick();
        waitFor(() -> "上架成功".equals(ShadowToast.getTextOfLatestToast()));
        // The newly shelved goods come first in the user's shop.
        assertEquals("自然堂美白淡斑精华", titles(open(R.id.my_beautyshop)).get(0));
    }

    @Test
    public void goodsToShelvesFromHomeStaysBehindTheRegistrationFee() {
        // A second account that has not set the paid flag.
        waitFor(login("13800000001", "123456")::isFinishing);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        page(home).appFunc("1");
        // The fee prompt is posted to the main looper, so the looper is idled before the dialog is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(prompt != null && prompt.isShowing());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void eachClassListShowsItsGoodsAndOpensThePreview() {
        waitFor(login("13800000000", "123456")::isFinishing);
        assertEquals(List.of("店主福利·卸妆油", "店主福利·补水面膜"), titles(open(R.id.shopkeeper_welfare)));
        assertEquals(List.of("兰蔻唇膏特卖", "雅诗兰黛眼霜特卖"), titles(open(R.id.brand_sale)));
        // The professional list has eight goods, so only the count is checked.
        assertEquals(8, titles(open(R.id.professional_goods)).size());
        OldModulesActivity bonded = open(R.id.bonded_goods);
        assertEquals(List.of("保税·兰蔻身体乳", "保税·雅诗兰黛面霜"), titles(bonded));
        row(bonded, R.id.goodsItem).performClick();
        Activity preview = openNext(bonded);
        WebViewFragment page = (WebViewFragment) fragment(preview);
        String url = shadowOf(page.getWebView()).getLastLoadedUrl();
        // The first bonded row previews in a WebViewFragment, and the URL it loads carries that
        // goods id, 4002.
        assertTrue(url, url.contains("4002"));
    }

    @Test
    public void homeSearchTextFiltersTheGoodsList() {
        waitFor(login("13800000000", "123456")::isFinishing);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The fourth argument of home function "9" carries the search text. Only the two "兰蔻"
        // goods come back.
        page(home).appFunc("9", "", "", "兰蔻");
        assertEquals(List.of("兰蔻持妆粉底液", "兰蔻小黑瓶精华"), titles(openNext(home)));
    }

    @Test
    public void aBrandPickedInTheFilterPopupReloadsTheList() {
        waitFor(login("13800000000", "123456")::isFinishing);
        OldModulesActivity shop = open(R.id.my_beautyshop);
        // The titles call here only waits for the list to fill before the filter popup is opened.
        titles(shop);
        shop.findViewById(R.id.tvBrand).performClick();
        // Each brand cell is rendered from the popup's adapter and matched by brand name. Clicking
        // its cover picks that brand.
        android.widget.GridView brands = popupGrid(R.id.gridBrand);
        for (int i = 0; i < brands.getAdapter().getCount(); i++)
            if ("雅诗兰黛".equals(((com.velreren.beautyshop.model.Brand) brands.getAdapter().getItem(i)).getString()))
                brands.getAdapter().getView(i, null, brands).findViewById(R.id.framelayout).performClick();
        // shown is polled because the reload is asynchronous. The brand label then takes the
        // picked name.
        waitFor(() -> shown(shop).equals(List.of("雅诗兰黛红石榴水")));
        assertEquals("雅诗兰黛", ((TextView) shop.findViewById(R.id.tvBrand)).getText().toString());
    }

    @Test
    public void searchFromAListReturnsTheKeywordThatReloadsIt() {
        waitFor(login("13800000000", "123456")::isFinishing);
        OldModulesActivity shop = open(R.id.my_beautyshop);
        titles(shop);
        shop.findViewById(R.id.ivSearch).performClick();
        // Peeking leaves the intent queued so openNext still opens it. The saved request is needed
        // to hand the result back with receiveResult.
        Intent request = shadowOf(shop).peekNextStartedActivity();
        Activity search = openNext(shop);
        android.widget.GridView types = (android.widget.GridView) search.findViewById(R.id.gridType);
        // The type grid fills asynchronously, and the test waits for it before searching.
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() > 0);
        ((android.widget.EditText) search.findViewById(R.id.etSearch)).setText("兰蔻");
        search.findViewById(R.id.tvSearch).performClick();
        assertTrue(search.isFinishing());
        shadowOf(shop).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The shop shelf is reloaded with the returned keyword, and only its one "兰蔻" goods
        // remain.
        waitFor(() -> shown(shop).equals(List.of("兰蔻小黑瓶精华")));
    }

    @Test
    public void searchFromElsewhereOpensTheResultsAcrossClasses() {
        waitFor(login("13800000000", "123456")::isFinishing);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OldModulesActivity.class);
        intent.putExtra(OldModulesActivity.FRAGMENT_ID, R.id.searchGoods);
        // classType "-1" with fragment "1" sets up a search that is not tied to one list. Its
        // results come back grouped by class.
        intent.putExtra("classType", "-1");
        intent.putExtra("fragment", "1");
        OldModulesActivity search = Robolectric.buildActivity(OldModulesActivity.class, intent).setup().get();
        // The search button gets its listener only once loading ends, so the click waits for it.
        waitFor(() -> search.findViewById(R.id.tvSearch).hasOnClickListeners());
        ((android.widget.EditText) search.findViewById(R.id.etSearch)).setText("兰蔻");
        search.findViewById(R.id.tvSearch).performClick();
        Activity results = openNext(search);
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) results.findViewById(R.id.elvGoods);
        // professional goods 1001, 1006; brand sale 3002; bonded 4002
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        // Group 0 holds the two professional goods, 1001 and 1006.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void theResultsPageOutlivesAFailedRequest() {
        waitFor(login("13800000000", "123456")::isFinishing);
        // Nothing listens on port 1 of the loopback address, so every request fails.
        System.setProperty("beautyshop.server", "http://127.0.0.1:1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OldModulesActivity.class);
        intent.putExtra(OldModulesActivity.FRAGMENT_ID, R.id.homepageSearchGoods);
        intent.putExtra("keywords", "兰蔻");
        OldModulesActivity results = Robolectric.buildActivity(OldModulesActivity.class, intent).setup().get();
        waitFor(() -> com.velreren.os.AsyncTask.NET_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        // After the network-error toast the results list stays empty, with zero groups, and the
        // screen stays up.
        assertEquals(0, ((android.widget.ExpandableListView) results.findViewById(R.id.elvGoods)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void aTypeWithoutFunctionsStillShowsInTheTypePopup() throws Exception {
        waitFor(login("13800000000", "123456")::isFinishing);
        OldModulesActivity shop = open(R.id.my_beautyshop);
        titles(shop);
        // The body gives one type with no functions field. The popup is opened while the answer is
        // still held.
        try (Held held = new Held("{\"status\":true,\"type\":[{\"id\":\"1\",\"name\":\"面霜\",\"ImagePath\":\"\",\"Explain\":\"\"}],\"brand\":[],\"sort\":[]}")) {
            shop.findViewById(R.id.tvType).performClick();
            held.answer();
            android.widget.GridView types = popupGrid(R.id.gridType);
            assertEquals("面霜", ((Type) types.getAdapter().getItem(0)).getString());
        }
    }

    @Test
    public void sharedGoodsGoToWeChatWithTheEditedText() {
        waitFor(login("13800000000", "123456")::isFinishing);
        OldModulesActivity shop = open(R.id.my_beautyshop);
        row(shop, R.id.goodsItem).findViewById(R.id.tvShare).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The edit dialog is a child fragment of the fragment in R.id.container, so it is looked
        // up in that fragment's child manager by its tag.
        android.support.v4.app.DialogFragment edit = (android.support.v4.app.DialogFragment) shop.getSupportFragmentManager()
                .findFragmentById(R.id.container).getChildFragmentManager().findFragmentByTag("shareModifyFragment");
        assertEquals("百雀羚水能量面霜", ((TextView) edit.getDialog().findViewById(R.id.tvTitle)).getText().toString());
        ((TextView) edit.getDialog().findViewById(R.id.tvTitle)).setText("好物推荐");
        ((TextView) edit.getDialog().findViewById(R.id.tvDesc)).setText("店里新到");
        edit.getDialog().findViewById(R.id.tvOK).performClick();
        // Choosing the first item of the following dialog starts an intent for the WeChat package.
        // The intent carries the edited title and description as extras.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent toWeChat = shadowOf(shop).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getPackage());
        assertEquals("好物推荐", toWeChat.getStringExtra("title"));
        assertEquals("店里新到", toWeChat.getStringExtra("description"));
    }

    @Test
    public void modifiedPricesBelowTheBaseAreRefusedAndTheNewPriceComesBack() {
        waitFor(login("13800000000", "123456")::isFinishing);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.velreren.activity.ModulesActivity.class);
        intent.putExtra(com.velreren.activity.ModulesActivity.FRAGMENT_CLASS, com.velreren.beautyshop.fragment.ModifyPriceFragment.class.getName());
        // FRAGMENT_ITEM passes the goods id 1001 to the price screen.
        intent.putExtra(com.velreren.activity.ModulesActivity.FRAGMENT_ITEM, "1001");
        Activity prices = Robolectric.buildActivity(com.velreren.activity.ModulesActivity.class, intent).setup().get();
        waitFor(() -> prices.findViewById(R.id.etNewPrice) != null);
        TextView first = (TextView) prices.findViewById(R.id.etNewPrice);
        first.setText("600");
        action(prices, "确定").performClick();
        // The first attempt is refused with a toast, and the screen stays open for the second.
        assertEquals("新价格不能低于原价", ShadowToast.getTextOfLatestToast());
        first.setText("700");
        action(prices, "确定").performClick();
        waitFor(prices::isFinishing);
        // The accepted price comes back as a decimal string, so 700 is returned as "700.0".
        assertEquals("700.0", shadowOf(prices).getResultIntent().getStringExtra("price"));
        OldModulesActivity shop = open(R.id.my_beautyshop);
        List<String> titles = titles(shop);
        // titles and goodsRows walk the same rows in the same order, so a title's index picks its
        // row.
        View row = goodsRows(shop.getWindow().getDecorView(), new ArrayList<>()).get(titles.indexOf("兰蔻小黑瓶精华"));
        assertTrue(((TextView) row.findViewById(R.id.tvFinalPrice)).getText().toString().contains("700"));
    }

    @Test
    public void puttingOnWithNothingSelectedOnlyAsksForASelection() {
        waitFor(login("13800000000", "123456")::isFinishing);
        OldModulesActivity toShelve = open(R.id.goods_to_shelves);
        titles(toShelve);
        // With nothing checked the action title has no count, and clicking it only shows a toast.
        action(toShelve, "上架").performClick();
        assertEquals("请先选择要上架的商品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchGridCellsReusedWhileScrollingShowTheirOwnPick() {
        waitFor(login("13800000000", "123456")::isFinishing);
        OldModulesActivity search = open(R.id.searchGoods, "classType", "-1", "fragment", "0");
        android.widget.GridView brands = (android.widget.GridView) search.findViewById(R.id.gridBrand);
        android.widget.GridView types = (android.widget.GridView) search.findViewById(R.id.gridType);
        waitFor(() -> brands.getAdapter() != null && types.getAdapter() != null);
        // brands: title, 兰蔻, 雅诗兰黛, ...; a picked cell's view is reused for the next cell and back
        View cell = brands.getAdapter().getView(1, null, brands);
        cell.findViewById(R.id.framelayout).performClick();
        assertPicked(false, brands.getAdapter().getView(2, cell, brands));
        assertPicked(true, brands.getAdapter().getView(1, cell, brands));
        // types: names of positions 2 and 3 are purple
        cell = types.getAdapter().getView(2, null, types);
        cell.findViewById(R.id.framelayout).performClick();
        assertPicked(false, types.getAdapter().getView(0, cell, types));
        // Position 0 is not one of the purple positions, so the reused cell's name must drop the
        // purple color it had at position 2.
        assertTrue(((TextView) cell.findViewById(R.id.typeName)).getCurrentTextColor() != android.graphics.Color.parseColor("#7A5DD2"));
        assertPicked(true, types.getAdapter().getView(2, cell, types));
    }

    @Test
    public void filterPopupCellsReusedFromAnotherCellShowTheirOwnName() {
        waitFor(login("13800000000", "123456")::isFinishing);
        OldModulesActivity shop = open(R.id.my_beautyshop);
        titles(shop);
        shop.findViewById(R.id.tvType).performClick();
        android.widget.GridView types = popupGrid(R.id.gridType);
        // The view of purple position 2 is reused for position 0 and must not keep the purple
        // color.
        View cell = types.getAdapter().getView(0, types.getAdapter().getView(2, null, types), types);
        assertTrue(((TextView) cell.findViewById(R.id.typeName)).getCurrentTextColor() != android.graphics.Color.parseColor("#7A5DD2"));
        // a grey filler's view reused for a brand without a logo and for a function
        BaseAdapter brandAdapter = new SearchBrandItemAdapterNew(new ArrayList<>(List.of(brand("empty"), brand("9"))), shop, "", null, null, null);
        cell = brandAdapter.getView(1, brandAdapter.getView(0, null, types), types);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.textBrand0).getVisibility());
        BaseAdapter functionAdapter = new SearchFunctionsAdapterNew(functions("empty", "101"), shop, "", null, null, null);
        cell = functionAdapter.getView(1, functionAdapter.getView(0, null, types), types);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.textBrand0).getVisibility());
    }

    @Test
    public void multiChoiceGridsWithoutACallbackMatchWholeIdsAndKeepTheirPicks() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        android.widget.GridView grid = new android.widget.GridView(screen);
        ArrayList<Functions> functions = functions("empty", "1", "12");
        // The preset "12,30" holds the whole ids "12" and "30". Function "1" matches neither,
        // though "12" begins with it, so it stays unchecked.
        BaseAdapter adapter = new SearchFunctionsAdapter(functions, screen, "12,30");
        View cell = adapter.getView(1, adapter.getView(0, null, grid), grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.textBrand0).getVisibility());
        assertEquals(false, functions.get(1).isChecked());
        // "12" starts picked; the user unpicks it, scrolls away and back
        adapter.getView(2, cell, grid).findViewById(R.id.framelayout).performClick();
        adapter.getView(1, cell, grid);
        adapter.getView(2, cell, grid);
        assertEquals(false, functions.get(2).isChecked());
        // built without a listener, a brand or type picked is only marked
        ArrayList<Brand> brands = new ArrayList<>(List.of(brand("9")));
        // These adapters get no listener, so a click only sets the item's checked flag.
        new SearchBrandItemAdapter(brands, screen, "").getView(0, null, grid).findViewById(R.id.framelayout).performClick();
        assertTrue(brands.get(0).isChecked());
        ArrayList<Type> types = new ArrayList<>(List.of(new Type()));
        types.get(0).setId("11");
        types.get(0).setString("面部护理");
        new SearchTypeAdapter(screen, types, R.layout.item_search_type, "").getView(0, null, grid).findViewById(R.id.framelayout).performClick();
        assertTrue(types.get(0).isChecked());
    }

    /** A brand without a logo. */
    private static android.widget.GridView popupGrid(int gridId) {
        // The grid is taken from the newest popup window the application shows. Its adapter is
        // filled asynchronously, so the helper waits for it.
        android.widget.GridView grid = (android.widget.GridView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(gridId);
        waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    private static Brand brand(String id) {
        Brand brand = new Brand();
        brand.setId(id);
        // The name is "品牌" followed by the id, for example "品牌9".
        brand.setString("品牌" + id);
        return brand;
    }

    private static ArrayList<Functions> functions(String... ids) {
        ArrayList<Functions> functions = new ArrayList<>();
        for (String id : ids) {
            functions.add(new Functions());
            // Each new item is reached as the last one in the list, and its name is "功效" followed
            // by the id.
            functions.get(functions.size() - 1).setFunId(id);
            functions.get(functions.size() - 1).setFunName("功效" + id);
        }
        return functions;
    }

    /** Whether the brand or type cell shows as picked: the pink cover and its marker. */
    private static void assertPicked(boolean picked, View cell) {
        android.graphics.drawable.Drawable cover = cell.findViewById(R.id.framelayout).getBackground();
        // A missing background counts as 0, and a present one is read as a ColorDrawable. A picked
        // cell must show #80C72481 and make its marker VISIBLE rather than INVISIBLE.
        assertEquals(picked ? android.graphics.Color.parseColor("#80C72481") : 0,
                cover == null ? 0 : ((android.graphics.drawable.ColorDrawable) cover).getColor());
        assertEquals(picked ? View.VISIBLE : View.INVISIBLE, cell.findViewById(R.id.framelayoutText).getVisibility());
    }

    /** The home page's JavaScript opens the module; returns the opened screen. */
    private static Activity fromHome(String func) {
        // A fresh home screen runs the page function, and openNext returns the activity it
        // started.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        page(home).appFunc(func);
        return openNext(home);
    }

    /** The goods titles that the screen's list shows, once it shows any. */
    private static List<String> titles(Activity screen) {
        // row is called first so the titles are read only after the list shows a goods row.
        row(screen, R.id.goodsItem);
        return shown(screen);
    }

    /**
     * Reads the titles with no waiting, so tests poll it inside waitFor while a list reloads.
     */
    private static List<String> shown(Activity screen) {
        List<String> titles = new ArrayList<>();
        for (View row : goodsRows(screen.getWindow().getDecorView(), new ArrayList<>()))
            titles.add(((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        return titles;
    }

    private static List<View> goodsRows(View view, List<View> rows) {
        // Each adapter position is rendered fresh with no recycled view, so rows scrolled off
        // screen are counted too. Only views whose id is goodsItem are kept, and the list's own
        // children are not searched.
        if (view instanceof android.widget.AbsListView && ((android.widget.AbsListView) view).getAdapter() != null) {
            android.widget.Adapter adapter = ((android.widget.AbsListView) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, (ViewGroup) view);
                if (row != null && row.getId() == R.id.goodsItem)
                    rows.add(row);
            }
        } else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                goodsRows(((ViewGroup) view).getChildAt(i), rows);
        // Rows are appended to the list passed in, in tree and adapter order, and that same list
        // is returned.
        return rows;
    }

    /** The action-bar view that shows the text. */
    private static View action(Activity screen, String text) {
        // Rebuilding the menu and idling the main looper refreshes titles such as "下架(2)" before
        // the text is searched.
        screen.invalidateOptionsMenu();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View v = find(screen.getWindow().getDecorView(), text);
        assertNotNull("no action " + text, v);
        return v;
    }
}
