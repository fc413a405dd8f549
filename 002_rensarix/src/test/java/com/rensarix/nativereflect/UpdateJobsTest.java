/*
 * Robolectric tests of the app-update check against the fake server provided by NetJobs. Each test
 * sets the offered update relative to the installed versionCode and starts the home screen. It
 * then polls the main looper with runUntil until the update dialog shows "install", a file lands
 * in the external cache dir, or 30 s of wall time pass. setUp makes binding to OtherTaskService
 * hand out a real service binder, which the update check runs through.
 */
package com.rensarix.nativereflect;

import static com.rensarix.nativereflect.NetJobs.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.rensarix.nativereflect.activity.HomeActivity;
import com.rensarix.nativereflect.activity.SettingActivity;
import com.rensarix.nativereflect.fragment.UpdateAppDialogFragment;
import com.rensarix.nativereflect.service.OtherTaskService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest extends NetJobs {
    /**
     * Read from the package manager, so versionCode + 1 is strictly newer and versionCode itself
     * is the same version.
     */
    private int versionCode;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // The system's part: binding the app's service hands out its binder.
        OtherTaskService service = Robolectric.setupService(OtherTaskService.class);
        // Robolectric's bindService for this component now passes this service's binder to the
        // app's connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OtherTaskService.class), service.onBind(null));
    }

    /** Runs the main looper with its clock (the app check follows the firmware check 3 s later). */
    private static void runUntil(Callable<Boolean> condition) throws Exception {
        // Wall-clock limit of 30 s. The looper clock is advanced separately below, 100 ms per
        // pass.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor moves the paused main looper's clock on by 100 ms and runs what fell due.
            // The short real sleep lets download and network threads progress. A check delayed by
            // 3 s is therefore reached after about 30 passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static DialogFragment dialog(HomeActivity home) {
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(UpdateAppDialogFragment.TAG);
    }

    @Test
    public void newerVersionShowsTheDialogAndDownloadsWithProgress() throws Exception {
        // 300000 bytes of a known value, so the downloaded file can be compared byte for byte and
        // the progress bar has many steps to reach 100.
        final byte[] apk = new byte[300000];
        Arrays.fill(apk, (byte) 7);
        // The version name "2.0" gives the file name update_2.0.apk checked below.
        server.setUpdate("app", versionCode + 1, "2.0", "faster keys", apk);
        final HomeActivity home = home();
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The sure button reading "install" is the test's sign that the download finished.
                return dialog(home) != null && dialog(home).getView() != null
                        && home.getString(R.string.install).equals(((TextView) dialog(home).getView().findViewById(R.id.sure)).getText().toString());
            }
        });
        assertEquals("faster keys", ((TextView) dialog(home).getView().findViewById(R.id.updatecontent)).getText().toString());
        assertEquals(100, ((ProgressBar) dialog(home).getView().findViewById(R.id.update_seek)).getProgress());
        File file = new File(home.getExternalCacheDir(), "update_2.0.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void failedDownloadOffersNoInstall() throws Exception {
        // the server lists the version but has no file for it
        server.setUpdate("app", versionCode + 1, "2.0", "faster keys", null);
        final HomeActivity home = home();
        runUntil(() -> dialog(home) != null && dialog(home).getView() != null);
        final TextView sure = dialog(home).getView().findViewById(R.id.sure);
        // The label gets at most 3 s of wall time to turn into "install". The loop then ends on
        // time, and the assertion holds only if it never did.
        final long end = System.currentTimeMillis() + 3000;
        runUntil(() -> System.currentTimeMillis() > end || home.getString(R.string.install).equals(sure.getText().toString()));
        assertNotEquals(home.getString(R.string.install), sure.getText().toString());
    }

    @Test
    public void settingsLeftBeforeTheAppCheckAnswersGetNoAnswerAndAskAgainOnReturn() throws Exception {
        server.setUpdate("app", versionCode + 1, "2.0", "faster keys", new byte[10]);
        // as on a phone: an unbind does not call onServiceDisconnected
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        ActivityController<HomeActivity> home = LocalJobs.start();
        // the start's firmware check has answered, the service is free
        final int[] after = {0};
        // The && short-circuits, so after[0] counts only passes where the firmware bean is set. It
        // reaches 3 on the third such pass, giving about 200 ms more looper time.
        runUntil(() -> MyApplication.getApplication().getLatestFwBean() != null && ++after[0] > 2);
        home.get().findViewById(R.id.use_info).performClick();
        // The home screen is paused as it would be under the settings screen.
        home.pause();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();

        // "update app", then the user leaves the app before the answer
        settings.get().findViewById(R.id.update_app).performClick();
        // Stopping right after the click means the answer arrives while the screen is not started.
        settings.pause().stop();
        final File apk = new File(settings.get().getExternalCacheDir(), "update_2.0.apk");
        after[0] = 0;
        // After the file exists, ten more passes (about 1 s of looper time) give any late dialog
        // time to be added before its absence is checked.
        runUntil(() -> apk.exists() && ++after[0] > 10);
        assertNull(settings.get().getSupportFragmentManager().findFragmentByTag(UpdateAppDialogFragment.TAG));

        // back on the screen, "update app" answers with the downloaded file
        settings.start().resume();
        ShadowLooper.idleMainLooper();
        // The second click must end with "install" shown, so the file downloaded while the screen
        // was stopped is offered.
        settings.get().findViewById(R.id.update_app).performClick();
        final SettingActivity screen = settings.get();
        runUntil(() -> {
            DialogFragment d = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(UpdateAppDialogFragment.TAG);
            return d != null && d.getView() != null
                    && screen.getString(R.string.install).equals(((TextView) d.getView().findViewById(R.id.sure)).getText().toString());
        });
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        server.setUpdate("app", versionCode, "1.0", "nothing new", new byte[10]);
        final HomeActivity home = home();
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the server has seen an app check; the extra second of looper time
                // after it gives any dialog work time to run.
                return server.updateChecks().contains("app");
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(dialog(home));
        assertEquals(false, new File(home.getExternalCacheDir(), "update_1.0.apk").exists());
    }
}
