package com.rensarix.nativereflect;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rensarix.nativereflect.activity.HomeActivity;
import com.rensarix.nativereflect.activity.SelectDeviceActivity;
import com.rensarix.nativereflect.bean.RegisterBean;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.stubs.CommunityServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Shared steps of the network job tests: the server stand-in, the home screen, waiting. */
abstract class NetJobs {
    CommunityServer server;

    @Before
    public void startServer() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        server = new CommunityServer().useAsProxy();
    }

    /** Stops the server and takes the proxy setting away again. */
    @After
    public void stopServer() throws Exception {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** From the launcher to the home screen (the second launch skips device selection). */
    static HomeActivity home() {
        Intent intent = AppStart.launch();
        if (!HomeActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = AppStart.launch();
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** The app as a user who logged in before starts it: the stored login, then auto-login. */
    static HomeActivity homeLoggedIn(final CommunityServer server, final String phone, String password) throws Exception {
        SharePerfenceUtils.getInstance().putValueSyn("useloginKey", "{\"status\":200,\"data\":{\"phone\":\"" + phone + "\"}}");
        SharePerfenceUtils.getInstance().putValueSyn("userpdata", password);
        // not the first launch: one start, one auto-login
        SharePerfenceUtils.getInstance().putConfig(SelectDeviceActivity.Tag, true);
        HomeActivity home = home();
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    RegisterBean bean = MyApplication.getApplication().getLoginUserInfo();
                    return bean.data.token != null && bean.data.token.equals(server.user(phone).token);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("no auto-login: stored " + SharePerfenceUtils.getInstance().getValue("useloginKey")
                    + ", server token " + server.user(phone).token + ", proxy " + System.getProperty("http.proxyPort") + "/" + server.port());
        }
        return home;
    }

    /** Hands the finished child's result to the activity that started it. */
    static void returnResult(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    static void tab(HomeActivity home, int index) {
        ((ViewGroup) home.findViewById(R.id.bottommwnu)).getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Builds the activity the given one started last (for result or not). */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + ", got " + intent);
        }
        shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (background threads answer meanwhile). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    static void waitForToast(final String text) throws Exception {
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return text.equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("no toast \"" + text + "\", last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
