/*
 * Drives the app's screens under Robolectric, from the launcher's welcome screen through the
 * permission prompt, device selection and the home tabs, then the touch-area pager, the
 * package-removal receiver and each activity's start helper. The helpers chain together: welcome()
 * answers the prompt, open() builds whatever activity the previous screen started, and home()
 * joins them to reach the home screen. Every built screen's controller goes into the static list
 * opened, which closeScreens() empties after each test. phone() must run first so each test gets a
 * fixed device id and a proxy that makes network requests fail.
 */
package com.rensarix.nativereflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rensarix.nativereflect.activity.*;
import com.rensarix.nativereflect.activity.fragment.HomePageFourFragment;
import com.rensarix.nativereflect.activity.fragment.HomePageOneFragment;
import com.rensarix.nativereflect.activity.fragment.HomePageThreeFragment;
import com.rensarix.nativereflect.activity.fragment.HomePageTwoFragment;
import com.rensarix.nativereflect.bean.ThirdLoginBean;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.nativereflect.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Runs before each test; the id is written through the Robolectric application's content
     * resolver, so the app reads this value for Settings.Secure.ANDROID_ID.
     */
    @Before
    public void phone() throws Exception {
        // a phone of its own: an id
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d6e7f");
        // no network here: the app's requests go to a closed loopback port
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
    }


    /** The user closes every screen this test opened (their callbacks leave the app's singletons). */
    @After
    public void closeScreens() throws Exception {
        // Walks backwards so the newest screen, the one on top, is torn down first, as backing out
        // would; screens the controller already destroyed are skipped rather than driven through
        // pause again.
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).get().isDestroyed()) opened.get(i).pause().stop().destroy();
        }
        // The list is static and outlives a test method, so without this the next test would tear
        // down screens belonging to an earlier application.
        opened.clear();
        // Lets callbacks posted by the destroys finish before the float is hidden.
        idle();
        // the float the key test showed goes with this test's app
        MyApplication.getApplication().hideFloat();
        // Removes the proxy so later tests in the same JVM see default networking.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Controllers of every screen built, in opening order; a test can drive the newest screen's
     * lifecycle through the last entry.
     */
    static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /**
     * Runs every task queued on the main looper, so work posted by clicks and lifecycle callbacks
     * has finished before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the activity named by the intent's component, usually an intent read from a screen's
     * started-activity queue, and takes it through create, start and resume with that intent as
     * its getIntent(); a null intent or one without a component throws NullPointerException, and a
     * class that is not an Activity throws ClassCastException.
     */
    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    /** The launcher opens WelcomeActivity; the user answers the permission prompt. */
    static Activity welcome(int answer) {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        opened.add(controller);
        Activity welcome = controller.get();
        // WelcomeActivity asks for its permissions during setup; the test insists on exactly four
        // names.
        String[] asked = shadowOf(welcome).getLastRequestedPermission().requestedPermissions;
        assertEquals(4, asked.length);
        // the prompt
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(welcome).getNextStartedActivity().getAction());
        int[] results = new int[asked.length];
        Arrays.fill(results, answer);
        // Granting on the application shadow makes later permission checks agree with the answer;
        // a denial leaves every name ungranted.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Delivers the answer straight to the callback with request code 1 rather than through the
        // prompt's result, unlike answer() below.
        welcome.onRequestPermissionsResult(1, asked, results);
        idle();
        return welcome;
    }

    /**
     * Everything granted, then the third device row is clicked; welcome and the selection screen
     * stay in opened and are closed after the test.
     */
    static Activity home() throws Exception {
        Activity select = open(shadowOf(welcome(PackageManager.PERMISSION_GRANTED)).getNextStartedActivity());
        ((RecyclerView) select.findViewById(R.id.devicelist)).getChildAt(2).performClick();
        return open(shadowOf(select).getNextStartedActivity());
    }

    /**
     * Returns the first visible fragment in home's support fragment manager, or null when none is
     * visible; home must be a FragmentActivity.
     */
    static Fragment shown(Activity home) {
        for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) return fragment;
        }
        return null;
    }

    @Test
    public void firstLaunchPicksDeviceTypeAndOpensEachHomeTab() throws Exception {
        Activity select = open(shadowOf(welcome(PackageManager.PERMISSION_GRANTED)).getNextStartedActivity());
        assertTrue(select instanceof SelectDeviceActivity);
        RecyclerView list = select.findViewById(R.id.devicelist);
        // Four device rows; clicking row index 2 stores "mojiaMini" under select_device and
        // finishes the selection screen.
        assertEquals(4, list.getChildCount());
        list.getChildAt(2).performClick();
        assertEquals("mojiaMini", SharePerfenceUtils.getInstance().getValue("select_device"));
        assertTrue(select.isFinishing());
        Activity home = open(shadowOf(select).getNextStartedActivity());
        assertTrue(home instanceof HomeActivity);
        assertTrue(shown(home) instanceof HomePageOneFragment);
        LinearLayout tabs = home.findViewById(R.id.bottommwnu);
        Class<?>[] pages = {HomePageOneFragment.class, HomePageTwoFragment.class, HomePageThreeFragment.class, HomePageFourFragment.class};
        assertEquals(pages.length, tabs.getChildCount());
        // Clicking from the last tab to the first means the first tab is reached by switching back
        // to it, not only seen in its opening state.
        for (int i = pages.length - 1; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            idle();
            assertTrue(pages[i].isInstance(shown(home)));
        }
    }

    @Test
    public void refusedPermissionClosesTheAppAndCancelOnDeviceSelectionKeepsFirstType() throws Exception {
        Activity refused = welcome(PackageManager.PERMISSION_DENIED);
        assertTrue(refused.isFinishing());
        // welcome() already took the prompt off the queue, so null here shows nothing was started
        // after the refusal.
        assertEquals(null, shadowOf(refused).getNextStartedActivity());
        assertEquals(refused.getString(R.string.permission_setting), ShadowToast.getTextOfLatestToast());

        Activity select = open(shadowOf(welcome(PackageManager.PERMISSION_GRANTED)).getNextStartedActivity());
        // After cancel the stored type reads "mojia" and the home screen is started anyway.
        select.findViewById(R.id.cancel).performClick();
        assertEquals("mojia", SharePerfenceUtils.getInstance().getValue("select_device"));
        assertEquals(HomeActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());

    }

    @Test
    public void touchAreaPageInFrontIsFullSizeAfterTheScreenComesBack() throws Exception {
        Activity home = home();
        home.findViewById(R.id.use_info).performClick();
        Activity settings = open(shadowOf(home).getNextStartedActivity());
        settings.findViewById(R.id.area_layout).performClick();
        Activity area = open(shadowOf(settings).getNextStartedActivity());
        // the user leaves the screen and comes back to it, then turns to layout B
        opened.get(opened.size() - 1).pause().stop().restart().start().resume();
        idle();
        ViewPager pager = area.findViewById(R.id.vp_conver_flow);
        // Passing false jumps to item 2 without animation, so no scroll is left running when the
        // children are checked.
        pager.setCurrentItem(2, false);
        idle();
        View front = null;
        // The front page is the child whose left edge sits at the pager's scroll offset; if none
        // matches, front stays null and getScaleX fails the test.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) front = pager.getChildAt(i);
        }
        // A delta of 0 demands a scale of exactly 1.
        assertEquals(1f, front.getScaleX(), 0);
    }

    @Test
    public void removalOfTheAppPackageLeavesTheActivationMarker() throws Exception {
        Activity home = home();
        // The marker is removed first so the later check proves the receiver made it; delete on a
        // missing file just returns false.
        File marker = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "active");
        marker.delete();
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.rensarix.nativereflect"));
        // the phone hands the broadcast to the receiver that the manifest names for it
        List<ResolveInfo> receivers = home.getPackageManager().queryBroadcastReceivers(removed, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(home, removed);
        // The receiver must leave a directory, not a plain file, at the marker path.
        assertTrue(marker.isDirectory());
    }

    @Test
    public void cameraDeniedOnceIsAskedForAgainThenTheAppGoesOn() throws Exception {
        // Built directly rather than with welcome() because this test answers twice through the
        // prompt's result.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        opened.add(controller);
        Activity welcome = controller.get();
        String[] asked = shadowOf(welcome).getLastRequestedPermission().requestedPermissions;
        Intent prompt = shadowOf(welcome).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, prompt.getAction());
        // all but the camera granted; the camera denied once, so the system would explain it
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            // Only the camera is denied; every other name is granted both in the result and on the
            // application shadow.
            results[i] = Manifest.permission.CAMERA.equals(asked[i]) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            if (results[i] == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked[i]);
        }
        // With the rationale flag set for the camera, the welcome screen is expected to stay open,
        // show permission_allow and raise the prompt again.
        shadowOf(welcome.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answer(welcome, prompt, asked, results);
        assertFalse(welcome.isFinishing());
        assertEquals(welcome.getString(R.string.permission_allow), ShadowToast.getTextOfLatestToast());
        prompt = shadowOf(welcome).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, prompt.getAction());

        // granted the second time: device selection
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Second round: every result granted, after the camera was granted on the shadow.
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        answer(welcome, prompt, asked, results);
        assertEquals(SelectDeviceActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    /** The permission prompt's answer, as the system hands it back. */
    static void answer(Activity activity, Intent prompt, String[] permissions, int[] results) {
        // receiveResult matches the result to the request that started prompt and hands over this
        // data; the two extras run in the same order, so results[i] answers permissions[i].
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }

    /**
     * One way to start a screen; it gets both the home screen and a visible fragment because some
     * helpers take a Fragment.
     */
    interface Start {
        void from(Activity home, Fragment page) throws Exception;
    }

    @Test
    public void everyActivityOpensFromItsHelper() throws Exception {
        final Activity home = home();
        LinearLayout tabs = home.findViewById(R.id.bottommwnu);
        // Tab index 3 shows HomePageFourFragment, whose fragment the fragment-based helpers start
        // from.
        tabs.getChildAt(3).performClick();
        idle();
        final Fragment page = shown(home);
        List<Start> starts = new ArrayList<>(Arrays.asList(
                (h, p) -> WelcomeActivity.startActivity(h),
                (h, p) -> ActiveActivity.startActivity(h),
                (h, p) -> AddCommunityConfigActivity.startActivity(h),
                (h, p) -> CJZCDefineKeyActivity.startActivity(h),
                (h, p) -> CommunityConfigDetailActivity.startActivity(p, "1", 1, 2),
                (h, p) -> ConnectHelpActivity.startActivity(h),
                (h, p) -> CutImageActivity.startActivity(h, "/none.png"),
                (h, p) -> DeviceGuideActivity.startActivity(h),
                (h, p) -> DeviceTestActivity.startActivity(h),
                (h, p) -> DfuNotificationActivity.startActivity(h, MyApplication.getApplication().getLatestFwBean()),
                (h, p) -> FaqActivity.startActivity(h),
                (h, p) -> HomeActivity.startActivity(h),
                (h, p) -> KefuActivity.startActivity(h),
                (h, p) -> LoginActivity.startActivity(p, 1),
                (h, p) -> PhoneInfoActivity.startActivity(h),
                (h, p) -> ProSettingActivity.startActivity(h),
                (h, p) -> RemoveBleDeviceHelpActivity.startActivity(h),
                (h, p) -> SelectDeviceActivity.startActivity(h),
                (h, p) -> SettingActivity.startActivity(h),
                (h, p) -> SettingAreaActivity.startActivity(h),
                (h, p) -> SettingPasswdActivity.startActivityVerify(h, "13800000000"),
                (h, p) -> TouchActionRecordingActivity.startActivity(h),
                (h, p) -> UsbTestActivity.startActivity(h),
                (h, p) -> UseInfoActivity.startActivity(p, 2),
                (h, p) -> VerifyUseActivity.startActivityWithWeChatLogin(h, new ThirdLoginBean()),
                // WeChat opens its entry activity with its answer
                (h, p) -> h.startActivity(new Intent(h, WXEntryActivity.class))));
        Set<String> declared = new TreeSet<>();
        // GET_ACTIVITIES fills the activities array with every activity the manifest declares.
        for (ActivityInfo info : home.getPackageManager().getPackageInfo(home.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            declared.add(info.name);
        }
        Set<String> names = new TreeSet<>();
        for (Start start : starts) {
            while (shadowOf(home).getNextStartedActivity() != null) ;
            start.from(home, page);
            // A sorted set, so screens started by more than one helper count once.
            names.add(open(shadowOf(home).getNextStartedActivity()).getClass().getName());
        }
        // Every screen the helpers opened must be declared in the manifest.
        assertTrue(declared.containsAll(names));
        // the manifest's other activities are the other version's Kotlin screens (OtherVersionScreensTest opens them)
        for (String name : declared) {
            // Each declared activity no helper opened must be a Kotlin class, marked by
            // kotlin.Metadata; its name is the failure message, and Class.forName throws if the
            // class cannot be loaded.
            if (!names.contains(name)) assertTrue(name, Class.forName(name).isAnnotationPresent(kotlin.Metadata.class));
        }
    }
}
