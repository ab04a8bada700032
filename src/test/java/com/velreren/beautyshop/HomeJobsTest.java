/*
 * Drives the home screen and the screens it opens under Robolectric, using helpers inherited from
 * StandIn to log in, wait, and take the next started activity. Most tests follow one path: build
 * an activity, trigger a bridge call on the home web page with appFunc or a click, take the
 * started screen with openNext, then check its fragment or loaded address. Seen counts are read
 * back through Prefs.getOldNum, so a test passes only if the screen stored the count it showed.
 * Login state carries from the login screen to later activities in the same test, so each test
 * waits for the login to finish before building the screen it checks.
 */
package com.velreren.beautyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.velreren.activity.ModulesActivity;
import com.velreren.beautyshop.fragment.MoreToolsFragment;
import com.velreren.beautyshop.fragment.NewsFragment;
import com.velreren.beautyshop.fragment.WebViewFragment;
import com.velreren.beautyshop.fragment._0MyBeautyShopFragment;
import com.velreren.beautyshop.fragment._10ProfessionalGoodsFragment;
import com.velreren.beautyshop.fragment._11OwnProjectFragment;
import com.velreren.beautyshop.fragment._12NearbyShopFragment;
import com.velreren.beautyshop.fragment._13BondedGoodsFragment;
import com.velreren.beautyshop.fragment._2SaleMngtFragment;
import com.velreren.beautyshop.fragment._3CustomerMngtFragment;
import com.velreren.beautyshop.fragment._4OrderQryFragment;
import com.velreren.beautyshop.fragment._5MyIncomeFragment;
import com.velreren.beautyshop.fragment._6ToPromoteFragment;
import com.velreren.beautyshop.fragment._8ShopkeeperWelfareFragment;
import com.velreren.beautyshop.fragment._9BrandSaleFragment;
import com.velreren.beautyshop.wxapi.WXPayEntryActivity;
import com.velreren.beautyshopLib.AuthenticatorActivity;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.beautyshopLib.utils.Prefs;
import com.velreren.beautyshopLib.utils.Urls;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Home, opening the modules from the web home page, push-opened screens, in-app web pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest extends StandIn {
    /**
     * Account that the checks treat as a shopkeeper; its shop id appears as 10001 in the cookies
     * and addresses checked below.
     */
    private static final String SHOPKEEPER = "13800000000";
    /**
     * Account that is logged in but is not a shopkeeper, so shopkeeper-only screens send it to the
     * upgrade page.
     */
    private static final String UPGRADING = "13800000001";
    /**
     * Base of the shop's own pages; relative page names passed to appFunc or addBarButton are
     * expected to load under it.
     */
    private static final String WEB = "https://web.shop.example/BeautyShop/";

    @Test
    public void openingTheNewsOrAModuleFromHomeMarksItsCountSeenOnReturn() {
        waitFor(login(SHOPKEEPER, "123456")::isFinishing);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        TextView news = (TextView) home.findViewById(R.id.tvNewsNum);
        // The badge turns visible only once the counts have arrived, so the click below is not
        // made before that.
        waitFor(() -> news.getVisibility() == View.VISIBLE);

        home.findViewById(R.id.news).performClick();
        assertTrue(fragment(openNext(home)) instanceof NewsFragment);
        // Pausing and resuming stands for the return to home; after the news was viewed, the badge
        // hides and the stored seen count equals the four it showed.
        controller.pause().resume();
        assertEquals(View.GONE, news.getVisibility());
        assertEquals(4, new Prefs(home).getOldNum("news"));

        // modules opened from the web home page are marked seen too: nine orders, four customers
        for (String module : new String[] {"4", "3"}) {
            // Each module is opened through the page bridge, and then the home is cycled so the
            // return is seen before the next module is opened.
            page(home).appFunc(module);
            openNext(home);
            controller.pause().resume();
        }
        assertEquals(9, new Prefs(home).getOldNum("order_qry"));
        assertEquals(4, new Prefs(home).getOldNum("customer_mngt"));
    }

    @Test
    public void theHomePageOpensEachModuleThroughItsBridge() {
        waitFor(login(SHOPKEEPER, "123456")::isFinishing);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebViewFragment page = page(home);
        // Pairs each bridge code with the fragment it must open; from "7" on the codes and the
        // class-name prefixes differ, for example "7" opens _8ShopkeeperWelfareFragment and "14"
        // opens _12NearbyShopFragment, and page names open the tools fragment or a plain web page.
        Object[][] modules = {{"0", _0MyBeautyShopFragment.class}, {"2", _2SaleMngtFragment.class},
                {"3", _3CustomerMngtFragment.class}, {"4", _4OrderQryFragment.class}, {"5", _5MyIncomeFragment.class},
                {"6", _6ToPromoteFragment.class}, {"7", _8ShopkeeperWelfareFragment.class},
                {"8", _9BrandSaleFragment.class}, {"9", _10ProfessionalGoodsFragment.class},
                {"11", _11OwnProjectFragment.class}, {"12", _13BondedGoodsFragment.class},
                {"14", _12NearbyShopFragment.class}, {"MoreTools2.0.aspx", MoreToolsFragment.class},
                {"Cart.aspx", WebViewFragment.class}};
        for (Object[] module : modules) {
            page.appFunc((String) module[0]);
            Fragment shown = fragment(openNext(home));
            // The code is the failure message, so a failure names the code that opened the wrong
            // fragment.
            assertEquals((String) module[0], module[1], shown.getClass());
        }
        // Code "10" starts the scanner activity rather than a module screen.
        page.appFunc("10");
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // the scanner (a device) hands back a scanned page address
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", WEB + "Goods.aspx?id=1002"));
        // The address from the scanner's "result" extra is opened, unchanged, as a web page.
        assertEquals(WEB + "Goods.aspx?id=1002", loadedUrl(openNext(home)));
    }

    @Test
    public void whatThePageAskedBeforeLoginHappensAfterTheLoginReturns() {
        // No login in this test: the home starts logged out.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Logged out, a module request opens the login screen first, and the request is held for
        // later.
        page(home).appFunc("3");
        AuthenticatorActivity login = openNext(home);
        // A second bridge request, a login with a return page, also starts the login screen.
        page(home).appFunc("webAppLogin", "Cart.aspx#", "", "");
        assertEquals(AuthenticatorActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Pausing before the login finishes lets the resume below act as the return from login,
        // which is when both held requests are carried out.
        controller.pause();
        waitFor(login(login, SHOPKEEPER, "123456")::isFinishing);
        controller.resume();
        waitFor(() -> true);
        // The return page loads under WEB with its trailing '#' kept, the cookie carries the shop
        // id, and the module asked for first opens next.
        assertEquals(WEB + "Cart.aspx#", shadowOf(page(home).getWebView()).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie("https://web.shop.example").contains("ShopId=10001"));
        assertTrue(fragment(openNext(home)) instanceof _3CustomerMngtFragment);
    }

    @Test
    public void moreToolsSendsANonShopkeeperToUpgradeUntilTheUpgradeSucceeds() {
        waitFor(login(UPGRADING, "123456")::isFinishing);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // For a non-shopkeeper the tools request loads the upgrade page in place of the tools
        // screen.
        page(home).appFunc("MoreTools2.0.aspx");
        assertEquals(WEB + "UpgradeManager.aspx", loadedUrl(openNext(home)));

        // The upgrade bridge call closes this home, shows the success toast and starts a fresh
        // home, in which the same tools request now opens MoreToolsFragment with its page.
        page(home).appFunc("upgradeSuccess");
        assertTrue(home.isFinishing());
        assertEquals("升级成功", ShadowToast.getTextOfLatestToast());
        HomeActivity upgraded = openNext(home);
        page(upgraded).appFunc("MoreTools2.0.aspx");
        OldModulesActivity tools = openNext(upgraded);
        assertTrue(fragment(tools) instanceof MoreToolsFragment);
        assertEquals(WEB + "MoreTools2.0.aspx", loadedUrl(tools));
    }

    @Test
    public void aPushOpensItsScreenAndMarksItsCountSeen() {
        waitFor(login(SHOPKEEPER, "123456")::isFinishing);
        // PUCH_ORDER_ID opens the order fragment and stores the pushed count of 5 as seen.
        OldModulesActivity screen = push(OldModulesActivity.PUCH_ORDER_ID, "5");
        assertTrue(fragment(screen) instanceof _4OrderQryFragment);
        assertEquals(5, new Prefs(screen).getOldNum("order_qry"));
    }

    @Test
    public void aPushNeedsALoggedInShopkeeper() {
        // Logged out, the screen closes, shows the loginToLook toast and starts the home.
        OldModulesActivity loggedOut = push(OldModulesActivity.PUCH_CHAT_ID, "1");
        assertTrue(loggedOut.isFinishing());
        assertEquals(loggedOut.getString(R.string.loginToLook), ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        waitFor(login(UPGRADING, "123456")::isFinishing);
        // A logged-in non-shopkeeper gets the upgradeToLook toast, and the screen opens the
        // upgrade page in its place.
        OldModulesActivity notShopkeeper = push(OldModulesActivity.PUCH_REWARD_ID, "1");
        assertTrue(notShopkeeper.isFinishing());
        assertEquals(notShopkeeper.getString(R.string.upgradeToLook), ShadowToast.getTextOfLatestToast());
        OldModulesActivity upgrade = openNext(notShopkeeper);
        assertTrue(loadedUrl(upgrade).endsWith("/BeautyShop/UpgradeManager.aspx"));
    }

    @Test
    public void aPushWithoutACountStillOpensItsScreen() {
        waitFor(login(SHOPKEEPER, "123456")::isFinishing);
        // Seeds a seen count of 2 so the check below shows that an empty "num" leaves the stored
        // count unchanged.
        new Prefs(RuntimeEnvironment.getApplication()).setOldNum("news", 2);
        OldModulesActivity screen = push(OldModulesActivity.PUCH_NEWS_ID, "");
        assertTrue(fragment(screen) instanceof NewsFragment);
        assertEquals(2, new Prefs(screen).getOldNum("news"));
    }

    @Test
    public void aScreenIdThatMatchesNoCaseOpensAnEmptyScreen() {
        // Zero matches no screen id, so the screen holds no fragment.
        assertNull(fragment(open(0)));
    }

    @Test
    public void aWebPageCarriesTheLoginCookiesAndBackStepsThroughItsHistory() {
        waitFor(login(SHOPKEEPER, "123456")::isFinishing);
        // The address goes in as an extra and is loaded as it stands.
        OldModulesActivity screen = webPage(WEB + "Goods.aspx?id=1001");
        assertEquals(WEB + "Goods.aspx?id=1001", loadedUrl(screen));
        // A non-empty token is needed, otherwise the TOKEN cookie check below would pass on an
        // empty value.
        assertFalse(Const.user(screen).getToken().isEmpty());
        String cookies = CookieManager.getInstance().getCookie("https://web.shop.example");
        assertTrue(cookies, cookies.contains("TOKEN=" + Const.user(screen).getToken()));
        assertTrue(cookies, cookies.contains("ShopId=10001") && cookies.contains("isApp=1"));

        WebView web = ((WebViewFragment) fragment(screen)).getWebView();
        // With two history entries, the first back steps back inside the WebView; the second back
        // leaves the screen open no longer and finishes it.
        shadowOf(web).pushEntryToHistory(WEB + "Goods.aspx?id=1001"); // the pages the user went through
        shadowOf(web).pushEntryToHistory(WEB + "Cart.aspx");
        screen.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aWebPageOpensWithTheItemAListRowHandsOn() {
        waitFor(login(SHOPKEEPER, "123456")::isFinishing);
        // Opens the news list directly by its screen id, without going through the home.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OldModulesActivity.class);
        intent.putExtra(OldModulesActivity.FRAGMENT_ID, R.id.news);
        OldModulesActivity news = Robolectric.buildActivity(OldModulesActivity.class, intent).setup().get();
        row(news, R.id.newsItem).performClick();
        ModulesActivity page = openNext(news);
        waitFor(() -> true);
        // The page's WebViewFragment is looked up by android.R.id.content, where this screen
        // places it.
        WebViewFragment web = (WebViewFragment) page.getSupportFragmentManager().findFragmentById(android.R.id.content);
        String url = shadowOf(web.getWebView()).getLastLoadedUrl();
        // The item id depends on the row, so only the start of the news address and the user id
        // 10001 at its end are checked.
        assertTrue(url, url.startsWith("http://server.shop.example/json/news.htm?id=") && url.endsWith("&userid=10001"));
    }

    @Test
    public void aWebPageClosesAndItsPageAddsABarButton() {
        // The close button is found by its text anywhere in the window and finishes the screen.
        OldModulesActivity screen = webPage(WEB + "Goods.aspx?id=1001");
        find(screen.getWindow().getDecorView(), screen.getString(R.string.close)).performClick();
        assertTrue(screen.isFinishing());

        screen = webPage(WEB + "Goods.aspx?id=1001");
        // A page of the shop's own site gets the "Home" bridge, through which it can add a bar
        // button with a label and a relative page.
        assertNotNull(shadowOf(((WebViewFragment) fragment(screen)).getWebView()).getJavascriptInterface("Home"));
        ((WebViewFragment) fragment(screen)).addBarButton("分享", "Share.aspx");
        // The added button is waited for before it is tapped, and tapping it opens its page under
        // WEB in a new screen.
        waitForView(screen, showing("分享")).performClick();
        assertEquals(WEB + "Share.aspx", loadedUrl(openNext(screen)));

        // a page of another site gets no bridge
        screen = webPage("https://outside.example/Goods.aspx");
        assertNull(shadowOf(((WebViewFragment) fragment(screen)).getWebView()).getJavascriptInterface("Pay"));
        assertNull(shadowOf(((WebViewFragment) fragment(screen)).getWebView()).getJavascriptInterface("Home"));
    }

    @Test
    public void theAboutPageShowsTheAboutUrl() {
        OldModulesActivity screen = open(R.id.aboutBeautyShop);
        // The about screen loads Urls.WV_About as given.
        assertEquals(Urls.WV_About, loadedUrl(screen));
    }

    /**
     * Builds the screen a push opens: the screen id plus a MiPush message whose "num" extra
     * carries the count to store as seen. The NotiModulesActivity is returned as an
     * OldModulesActivity, which it extends.
     */
    private static OldModulesActivity push(int code, String num) {
        MiPushMessage message = new MiPushMessage();
        message.getExtra().put("num", num);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotiModulesActivity.class);
        intent.putExtra(OldModulesActivity.FRAGMENT_ID, code);
        intent.putExtra("key_message", message);
        return Robolectric.buildActivity(NotiModulesActivity.class, intent).setup().get();
    }

    /**
     * Opens a web page screen for an address, hosted in WXPayEntryActivity under the goods item id
     * and returned as an OldModulesActivity.
     */
    private static OldModulesActivity webPage(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
        intent.putExtra(OldModulesActivity.FRAGMENT_ID, R.id.goodsItem);
        intent.putExtra(WebViewFragment.URL, url);
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    /**
     * Waits once, then reads the last address loaded by the screen's WebViewFragment; a screen
     * holding another fragment fails with a ClassCastException.
     */
    private static String loadedUrl(Activity screen) {
        waitFor(() -> true);
        return shadowOf(((WebViewFragment) fragment(screen)).getWebView()).getLastLoadedUrl();
    }
}
