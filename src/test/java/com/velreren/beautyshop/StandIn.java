package com.velreren.beautyshop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;

import com.velreren.beautyshopLib.AuthenticatorActivity;
import com.velreren.beautyshopLib.utils.Const;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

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
        AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();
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

    /** Waits for a list of the screen to show a row whose root has the id, and returns that row. */
    public static View row(Activity activity, int rowId) {
        AtomicReference<View> found = new AtomicReference<>();
        waitFor(() -> {
            found.set(findRow(activity.getWindow().getDecorView(), rowId));
            return found.get() != null;
        });
        return found.get();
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
}
