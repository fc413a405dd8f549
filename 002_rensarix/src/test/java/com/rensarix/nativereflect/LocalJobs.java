/*
 * Holds the steps shared by the local job tests. They start the app through to the home screen,
 * install fake launchable apps into the shadow package manager, find rows and views in lists, and
 * poll asynchronous results while running the main looper.
 */
package com.rensarix.nativereflect;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.activity.HomeActivity;
import com.rensarix.nativereflect.activity.SelectDeviceActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Shared steps of the local job tests: fresh store, home screen, installed apps, waiting. */
class LocalJobs {
    /** App start (the device selection comes first on a first launch) to the home tab. */
    static ActivityController<HomeActivity> start() {
        // The launch intent comes from AppStart. When it names device selection, that screen is
        // set up and the launch is asked for again, with home expected the second time.
        Intent intent = AppStart.launch();
        if (SelectDeviceActivity.class.getName().equals(intent.getComponent().getClassName())) {
            Robolectric.buildActivity(SelectDeviceActivity.class, intent).setup();
            intent = AppStart.launch();
        }
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return home;
    }

    static HomeActivity home() {
        return start().get();
    }

    /** An app with a launcher activity, as the picker and the home grid see it. */
    static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // A Main activity with a MAIN and LAUNCHER filter is what makes the package show up in
        // launcher queries.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Lays the list out and returns the row whose tag (or, with tag null, whose lack of one) matches. */
    static View row(RecyclerView list, Object tag) {
        // A fixed 1080x1920 measure and layout make the RecyclerView create and bind its rows
        // without a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object t = list.getChildAt(i).getTag();
            // Rows tagged with an ApplicationInfo match by package name; any other tag, or none,
            // counts as having no package.
            String pkg = t instanceof ApplicationInfo ? ((ApplicationInfo) t).packageName : null;
            if (tag == null ? pkg == null : tag.equals(pkg)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Searches depth first, checking the root before its children, and returns the first match in
     * child order, or null.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the answer is not null or false (the store answers on its own threads). */
    static <T> T waitFor(Callable<T> check) {
        // The default of 500 tries, 10 ms apart, waits about five seconds plus the time spent
        // idling.
        return waitFor(check, 500);
    }

    /** The same, with at most this many tries 10 ms apart. */
    static <T> T waitFor(Callable<T> check, int tries) {
        try {
            for (int i = 0; i < tries; i++) {
                ShadowLooper.idleMainLooper();
                T result = check.call();
                // Null and Boolean.FALSE mean not yet; any other value, including an empty list,
                // ends the wait.
                if (result != null && !Boolean.FALSE.equals(result)) {
                    return result;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // An exception thrown by the check fails the test at once instead of being retried.
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }
}
