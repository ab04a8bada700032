package com.velreren.beautyshop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velreren.beautyshop.fragment.WebViewFragment;
import com.velreren.beautyshopLib.AuthenticatorActivity;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.widgets.PullToRefreshListLayout;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.sun.net.httpserver.HttpServer;

import standin.Server;

/** Starts the stand-in backend on a free port and points the app's network layer at it. */
public abstract class StandIn {
    protected Server server;

    @Before
    public void startServer() throws java.io.IOException {
        server = Server.start(0);
        System.setProperty("beautyshop.server", "http://127.0.0.1:" + server.getPort());
        Const.setUser(null);
    }

    @After
    public void stopServer() {
        System.clearProperty("beautyshop.server");
        Const.setUser(null);
        server.stop();
    }

    /** Runs the main looper until the condition holds (the tasks' requests run on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login screen as a user would; returns the finished screen. */
    public static AuthenticatorActivity login(String phone, String password) {
        return login(Robolectric.buildActivity(AuthenticatorActivity.class).setup().get(), phone, password);
    }

    /** Fills the login screen and taps login; returns the screen. */
    public static AuthenticatorActivity login(AuthenticatorActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.etLoginName)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Opens the screen that the activity started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the finder finds something, and returns that. */
    public static <T> T waitForNonNull(Supplier<T> finder) {
        AtomicReference<T> found = new AtomicReference<>();
        waitFor(() -> {
            found.set(finder.get());
            return found.get() != null;
        });
        return found.get();
    }

    /** Waits for the screen's pull-to-refresh list to come back from its refresh, as a user does before a tap. */
    public static void waitForRefreshed(Activity activity) {
        waitFor(() -> !find(activity.getWindow().getDecorView(), PullToRefreshListLayout.class).isRefreshing());
    }

    /** Waits for a list of the screen to show a row whose root has the id, and returns that row. */
    public static View row(Activity activity, int rowId) {
        return waitForNonNull(() -> findRow(activity.getWindow().getDecorView(), rowId));
    }

    private static View findRow(View view, int rowId) {
        if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null) {
            Adapter adapter = ((AbsListView) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, (ViewGroup) view);
                if (row != null && row.getId() == rowId)
                    return row;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = findRow(((ViewGroup) view).getChildAt(i), rowId);
                if (row != null)
                    return row;
            }
        }
        return null;
    }

    /** Opens the screen that OldModulesActivity shows for the FRAGMENT_ID; the extras come as name, value pairs. */
    public static OldModulesActivity open(int id, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OldModulesActivity.class);
        intent.putExtra(OldModulesActivity.FRAGMENT_ID, id);
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(OldModulesActivity.class, intent).setup().get();
    }

    /** A backend that the app is pointed at until closed: it holds each request until answer(), then answers the body. */
    public static class Held implements AutoCloseable {
        private final CountDownLatch released = new CountDownLatch(1);
        private final AtomicInteger answered = new AtomicInteger();
        private final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        private final String server = System.getProperty("beautyshop.server");

        public Held(String body) throws IOException {
            http.setExecutor(Executors.newCachedThreadPool());
            http.createContext("/", exchange -> {
                try {
                    released.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
                answered.incrementAndGet();
            });
            http.start();
            System.setProperty("beautyshop.server", "http://127.0.0.1:" + http.getAddress().getPort());
        }

        /** Answers the held requests and those that follow; returns once the answers have reached the app. */
        public void answer() throws InterruptedException {
            released.countDown();
            waitFor(() -> answered.get() > 0);
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }

        @Override
        public void close() {
            released.countDown();
            System.setProperty("beautyshop.server", server);
            http.stop(0);
        }
    }

    /** The fragment in the screen's container. */
    public static Fragment fragment(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The web page of the home screen. */
    public static WebViewFragment page(HomeActivity home) {
        return (WebViewFragment) fragment(home);
    }

    public static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The text of the screen's TextView with the id, or for a string resource id the string. */
    public static String text(Activity activity, int id) {
        if (activity.getResources().getResourceTypeName(id).equals("string"))
            return activity.getString(id);
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The value of the object's field of the name, declared in its class or a superclass. */
    public static Object field(Object object, String name) throws ReflectiveOperationException {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(object);
                }
        throw new NoSuchFieldException(name);
    }

    /** The first ListView with an adapter in the tree. */
    public static ListView list(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = list(((ViewGroup) view).getChildAt(i));
                if (list != null)
                    return list;
            }
        return null;
    }

    /** The rows of the screen's list, headers left out. */
    public static List<View> rows(Activity activity) {
        ListView list = list(activity.getWindow().getDecorView());
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter)
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(adapter.getView(i, null, list));
        return rows;
    }

    /** The first view of the tree, its root first, that passes the test. */
    public static View findView(View view, Predicate<View> test) {
        if (test.test(view))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), test);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Passes a TextView (an EditText too, shown or not) whose text is the text. */
    public static Predicate<View> showing(String text) {
        return view -> view instanceof TextView && text.equals(((TextView) view).getText().toString());
    }

    /** The first TextView of the tree whose text is the text. */
    public static TextView find(View view, String text) {
        return (TextView) findView(view, showing(text));
    }

    /** The first view of the tree of the type. */
    public static <T> T find(View view, Class<T> type) {
        return type.cast(findView(view, type::isInstance));
    }

    /** Waits for a view of the screen that passes the test, and returns it. */
    public static View waitForView(Activity activity, Predicate<View> test) {
        return waitForNonNull(() -> findView(activity.getWindow().getDecorView(), test));
    }

    /** Taps the date field and answers its picker with the date; returns the picker's dialog. */
    public static AlertDialog answerDatePicker(View field, LocalDate date) {
        field.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = find(dialog.getWindow().getDecorView(), DatePicker.class);
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /** Writes a 40 x 30 PNG of the colour to photo{slot}.png in the screen's cache folder, as a gallery photo. */
    public static File photo(Activity activity, int slot, int color) throws IOException {
        File png = new File(activity.getCacheDir(), "photo" + slot + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
