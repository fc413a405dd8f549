/*
 * Tests the firmware update flow. A newer version from the NetJobs server changes the connected
 * controller's name to update_fw, and the update screen then downloads the file and starts
 * DfuUpdateService. The Nordic DFU broadcasts (progress, completion, errors) are sent by the tests
 * themselves and checked on the screen's ring view, read by reflection. runUntil drives the main
 * looper and handles started services. It runs ReadBatteryHandlerService and stores the
 * DfuUpdateService intent in dfuStart, which tests check to see whether flashing began. setUp
 * binds OtherTaskService, switches Bluetooth on and enables GPS before each test.
 */
package com.rensarix.nativereflect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rensarix.nativereflect.activity.DfuNotificationActivity;
import com.rensarix.nativereflect.activity.HomeActivity;
import com.rensarix.nativereflect.bean.UpdateAppBean;
import com.rensarix.nativereflect.service.DfuUpdateService;
import com.rensarix.nativereflect.service.OtherTaskService;
import com.rensarix.nativereflect.service.ReadBatteryHandlerService;
import com.rensarix.stubs.Controller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The firmware check marks the connected controller's name "update"; the update screen
 * downloads the file and hands it to the Nordic DFU service, whose progress, completion and errors
 * show on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareJobsTest extends NetJobs {
    /**
     * The same controller connects in every test; its address must match the one carried by the
     * DFU intents and broadcasts.
     */
    private final Controller muja = new Controller("MUJA", "00:11:22:33:44:55", 87, "V2.1.0", 0);
    /**
     * Null until runUntil sees a DfuUpdateService start. Tests that assert null rely on it never
     * being set once the screen is gone or the controller is off.
     */
    private Intent dfuStart;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OtherTaskService service = Robolectric.setupService(OtherTaskService.class);
        // bindService on OtherTaskService is answered with the binder from a service set up here,
        // so the app talks to a real instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OtherTaskService.class), service.onBind(null));
        Controller.bluetoothOn();
        // The GPS provider is enabled here, before any screen is created.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void newerFirmwareIsDownloadedAndFlashedThroughTheDfuService() throws Exception {
        byte[] firmware = new byte[40000];
        // Every byte is 3 rather than 0, so the byte-for-byte check below compares real content.
        Arrays.fill(firmware, (byte) 3);
        // The same update is registered under all four type names, so the check finds it whichever
        // of them it asks for.
        for (String type : new String[]{"mojia", "mojiaPro", "mojiaMini", "mshoulder"}) {
            server.setUpdate(type, 2, "V2.2.0", "steadier link", firmware);
        }
        final HomeActivity home = ControllerJobsTest.connected(muja).get();
        final TextView name = home.findViewById(R.id.device_name);
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getString(R.string.update_fw).equals(name.getText().toString());
            }
        });

        // the "update" name opens the update screen with the new version
        name.performClick();
        // getNextStartedActivity consumes the intent, and the screen is built from that same
        // intent so it gets the version data.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DfuNotificationActivity.class.getName(), intent.getComponent().getClassName());
        final DfuNotificationActivity screen = Robolectric.buildActivity(DfuNotificationActivity.class, intent).setup().get();
        // Idling lets the screen's posted work fill the version and notes fields.
        ShadowLooper.idleMainLooper();
        assertEquals("V2.2.0", ((TextView) screen.findViewById(R.id.new_version)).getText().toString());
        assertEquals("steadier link", ((TextView) screen.findViewById(R.id.fw_update_content)).getText().toString());

        // download, then the DFU service is started for the connected controller with that file
        Intent dfu = startUpdate(screen);
        // The DFU start names the connected controller and the downloaded file, which is read back
        // and compared with the served bytes.
        assertEquals(muja.device.getAddress(), dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        File file = new File(dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        assertArrayEquals(firmware, Files.readAllBytes(file.toPath()));
        // the download's progress was shown on the ring
        assertEquals(screen.getString(R.string.download_fw), circle(screen, "msg"));

        // the service's broadcasts reach the screen: progress, then completion
        progress(42);
        assertEquals(42, circle(screen, "textprogress"));
        // After completion, 11 s of looper time pass before the reboot message is checked.
        progress(DfuBaseService.PROGRESS_COMPLETED);
        // a countdown while the controller restarts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(screen.getString(R.string.update_finish_reboot), circle(screen, "msg"));
    }

    @Test
    public void dfuErrorIsShownAndTheButtonComesBack() throws Exception {
        for (String type : new String[]{"mojia", "mojiaPro", "mojiaMini", "mshoulder"}) {
            // A 100-byte zero file is enough here, since flashing is never simulated beyond the
            // error.
            server.setUpdate(type, 2, "V2.2.0", "steadier link", new byte[100]);
        }
        final HomeActivity home = ControllerJobsTest.connected(muja).get();
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MyApplication.getApplication().getLatestFwBean() != null;
            }
        });
        DfuNotificationActivity.startActivity(home, MyApplication.getApplication().getLatestFwBean());
        DfuNotificationActivity screen = Robolectric.buildActivity(DfuNotificationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        startUpdate(screen);
        // The update button stays disabled while the download and DFU run.
        assertEquals(false, screen.findViewById(R.id.updatebt).isEnabled());

        Intent error = new Intent(DfuBaseService.BROADCAST_ERROR);
        error.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, muja.device.getAddress());
        // The error broadcast carries this code as EXTRA_DATA with ERROR_TYPE_OTHER; the screen
        // must show update_failed_retry and enable the button again.
        error.putExtra(DfuBaseService.EXTRA_DATA, 133);
        error.putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_OTHER);
        LocalBroadcastManager.getInstance(screen).sendBroadcast(error);
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.update_failed_retry), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.updatebt).isEnabled());
    }

    @Test
    public void closingTheUpdateScreenDuringTheDownloadFlashesNothing() throws Exception {
        ActivityController<DfuNotificationActivity> screen = updateScreen();
        screen.get().findViewById(R.id.updatebt).performClick();
        // The screen is destroyed while the download is still running.
        screen.pause().stop().destroy();
        // Waiting past the download's end gives a late DFU start time to happen, so the null check
        // below means something.
        downloadEnds(screen.get());
        assertNull(dfuStart);
    }

    @Test
    public void controllerSwitchedOffDuringTheDownloadFlashesNothing() throws Exception {
        ActivityController<DfuNotificationActivity> screen = updateScreen();
        screen.get().findViewById(R.id.updatebt).performClick();
        // Powering off the controller mid-download must also keep the DFU service from starting.
        muja.powerOff();
        downloadEnds(screen.get());
        assertNull(dfuStart);
    }

    @Test
    public void theEnteringUpdateModeDotsStopWithTheScreen() throws Exception {
        HomeActivity home = home();
        // A null bean is enough, since only the enabling-DFU-mode message is exercised.
        DfuNotificationActivity.startActivity(home, (UpdateAppBean) null);
        ActivityController<DfuNotificationActivity> screen = Robolectric.buildActivity(DfuNotificationActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        progress(DfuBaseService.PROGRESS_ENABLING_DFU_MODE);
        // 1200 ms of looper time lets the dots after enablingdfumode begin to advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(((String) circle(screen.get(), "msg")).startsWith(screen.get().getString(R.string.enablingdfumode) + "."));
        screen.pause().stop().destroy();
        // This is the message at destruction; a further second must leave it unchanged, showing
        // the dot updates stopped.
        Object shown = circle(screen.get(), "msg");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shown, circle(screen.get(), "msg"));
    }

    @Test
    public void storageDeniedOnceOnTheUpdateScreenIsAskedForAgain() throws Exception {
        HomeActivity home = home();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DfuNotificationActivity.startActivity(home, (UpdateAppBean) null);
        DfuNotificationActivity screen = Robolectric.buildActivity(DfuNotificationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Intent prompt = shadowOf(screen).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, prompt.getAction());
        // With a rationale shown for the storage permission, a single denial must not close the
        // screen.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // Location is granted and storage is denied in one answer; the screen must then ask for
        // permission again.
        ScreensTest.answer(screen, prompt, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertFalse(screen.isFinishing());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    /** The connected controller's update screen for a newer firmware. */
    private ActivityController<DfuNotificationActivity> updateScreen() throws Exception {
        for (String type : new String[]{"mojia", "mojiaPro", "mojiaMini", "mshoulder"}) {
            server.setUpdate(type, 2, "V2.2.0", "steadier link", new byte[40000]);
        }
        HomeActivity home = ControllerJobsTest.connected(muja).get();
        runUntil(() -> MyApplication.getApplication().getLatestFwBean() != null);
        DfuNotificationActivity.startActivity(home, MyApplication.getApplication().getLatestFwBean());
        ActivityController<DfuNotificationActivity> screen = Robolectric.buildActivity(DfuNotificationActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Waits for the downloaded file, then a second more while its finish is handled. */
    private void downloadEnds(DfuNotificationActivity screen) throws Exception {
        // The download is complete once dfu.zip exists in the external cache dir.
        final File file = new File(screen.getExternalCacheDir(), "dfu.zip");
        final int[] after = {0};
        // The counter only rises once the file exists. The condition holds when it reaches 11, so
        // about ten passes of 100 ms pass first, roughly one second of looper time.
        runUntil(() -> file.exists() && ++after[0] > 10);
    }

    /** Taps "update" and waits for the DFU service's start (the download runs first). */
    private Intent startUpdate(DfuNotificationActivity screen) throws Exception {
        screen.findViewById(R.id.updatebt).performClick();
        // The download runs on other threads, so the looper is driven until the DFU intent has
        // been captured.
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dfuStart != null;
            }
        });
        return dfuStart;
    }

    /**
     * The broadcast is sent through the application's LocalBroadcastManager and the looper is
     * idled, so the screen's receiver has run before the caller asserts.
     */
    private void progress(int percent) {
        Intent progress = new Intent(DfuBaseService.BROADCAST_PROGRESS);
        progress.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, muja.device.getAddress());
        progress.putExtra(DfuBaseService.EXTRA_DATA, percent);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(progress);
        ShadowLooper.idleMainLooper();
    }

    private static Object circle(DfuNotificationActivity screen, String name) throws Exception {
        // Pending main-thread work is idled first, so the field reflects the latest update.
        ShadowLooper.idleMainLooper();
        View circle = screen.findViewById(R.id.circle);
        // getDeclaredField searches only the view's runtime class, so the field must be declared
        // there and not in a superclass.
        Field field = circle.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(circle);
    }

    /**
     * Runs the main looper with its clock until the condition holds (network and store threads at
     * work); started services run as the system would run them, the DFU service's start is kept.
     */
    private void runUntil(Callable<Boolean> condition) throws Exception {
        // 15 s of wall-clock time is the limit, because the download and store threads run in real
        // time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            Intent started;
            // All started services are drained on each pass, so none is missed between checks.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (ReadBatteryHandlerService.class.getName().equals(started.getComponent().getClassName())) {
                    // ReadBatteryHandlerService is created and given one start command with
                    // startId 1, as the system would start it.
                    Robolectric.buildService(ReadBatteryHandlerService.class, started).create().startCommand(0, 1);
                } else if (DfuUpdateService.class.getName().equals(started.getComponent().getClassName())) {
                    // The DFU intent is kept but never run; if several arrive, the last one wins.
                    dfuStart = started;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass advances the looper clock by 100 ms and then sleeps 10 ms of real time, so
            // background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
