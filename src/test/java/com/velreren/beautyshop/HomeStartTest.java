/*
 * Checks what the launcher home shows at start, first logged out and then after a login, and
 * prints it. The first test reads the address the home WebView loaded. The second waits for the
 * badges to fill before it reads and prints the news and cart counts.
 */
package com.velreren.beautyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velreren.beautyshop.fragment.WebViewFragment;
import com.velreren.beautyshopLib.AuthenticatorActivity;
import com.velreren.beautyshopLib.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The program's start: SyncApplication, then the launcher HomeActivity against the stand-in
 * backend. Prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest extends StandIn {

    @Test
    public void startShowsTheWebHomePage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebViewFragment page = page(home);
        WebView webView = page.getWebView();
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("Home screen: web page " + url);
        // Once set up, the home is the instance held in the static sHomeActivity.
        assertEquals(HomeActivity.sHomeActivity, home);
        // The address is also the failure message, so a failing run shows what was loaded.
        assertTrue(url, url.contains("Loading2.2.html"));
    }

    @Test
    public void loginThenHomeShowsTheBadgeCountsThatCheckloginComputed() {
        AuthenticatorActivity login = login("13800000000", "123456");
        waitFor(login::isFinishing);
        // A finished login leaves a non-empty password in the stored user.
        assertTrue(Const.user(login).getPassword().length() > 0);

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        TextView news = (TextView) home.findViewById(R.id.tvNewsNum);
        TextView cart = (TextView) home.findViewById(R.id.tvCarsNum);
        // Reading the badges before the news badge shows would see them still empty.
        waitFor(() -> news.getVisibility() == View.VISIBLE);
        System.out.println("Home screen: news " + news.getText() + ", cart " + cart.getText());
        // seeded: four news, none seen yet; three goods in the cart
        assertEquals("4", news.getText().toString());
        assertEquals("3", cart.getText().toString());
    }
}
