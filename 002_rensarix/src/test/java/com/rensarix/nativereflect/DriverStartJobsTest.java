/*
 * Tests activation of the app through a stub adb daemon, then what an active link makes possible:
 * the home and phone info screens report it, and controller presses come back as injected touch
 * events. The daemon listens on a free local port, and the app finds it through the
 * MyApplication.ADB_PORT_PROPERTY system property. The daemon field and that property are the
 * state the tests share, and stop() clears both after each test. The last test points the property
 * at a port with nothing listening, and checks which screen the activation tap opens instead.
 */
package com.rensarix.nativereflect;

import static com.rensarix.nativereflect.ControllerJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.TextView;

import com.rensarix.nativereflect.activity.ActiveActivity;
import com.rensarix.nativereflect.activity.DeviceTestActivity;
import com.rensarix.nativereflect.activity.HomeActivity;
import com.rensarix.nativereflect.activity.PhoneInfoActivity;
import com.rensarix.sdk.bean.HSMapPoint;
import com.rensarix.sdk.util.HSTouchMapKeyManager;
import com.rensarix.stubs.AdbDaemon;
import com.rensarix.stubs.Controller;
import com.rensarix.stubs.DriverShell;
import com.rensarix.stubs.InjectedEvents;
import com.rensarix.stubs.ShadowLocalServerSocket;
import com.rensarix.stubs.ShadowLocalSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocalServerSocket.class, ShadowLocalSocket.class, InjectedEvents.Manager.class, InjectedEvents.Global.class})
public class DriverStartJobsTest {
    // Set only by activate(); it stays null in the closed-port test, so stop() skips the daemon
    // shutdown there.
    private AdbDaemon daemon;

    @After
    public void stop() throws Exception {
        // Always cleared, even when no daemon ran, so one test's port never reaches the next
        // test's app.
        System.clearProperty(MyApplication.ADB_PORT_PROPERTY);
        if (daemon != null) {
            daemon.stop();
            // The exit line goes through DriverShell only when a daemon was started, that is, only
            // after an activation ran.
            DriverShell.send("exit", null);
        }
    }

    /** The home tab's activation, with the phone's adb daemon listening. */
    private void activate(final HomeActivity home) throws Exception {
        // Port 0 lets the stub take any free port. The real port is read back and published before
        // the tap, so the app connects to this daemon.
        daemon = AdbDaemon.start(0);
        System.setProperty(MyApplication.ADB_PORT_PROPERTY, String.valueOf(daemon.getPort()));
        // Installed before the tap, so every event injected after activation lands in
        // InjectedEvents.events.
        InjectedEvents.install();
        home.findViewById(R.id.active_layout).performClick();
        final TextView title = home.findViewById(R.id.active_title);
        // Activation is finished once the title shows linux_success; await is ControllerJobsTest's
        // polling helper.
        await(() -> home.getString(R.string.linux_success).equals(title.getText().toString()));
    }

    @Test
    public void activationStartsTheProgramThroughTheAdbDaemonAndHomeShowsItActive() throws Exception {
        activate(LocalJobs.start().get());
        // The first command the daemon receives must be the app_process launch of Elfdriver.
        assertTrue(daemon.commands.get(0).contains("app_process /system/bin Elfdriver"));
        assertTrue(MyApplication.getApplication().getLinuxServiceManager().isActive());
        // the phone info screen asks for the touch device and reads it again 3 s later
        PhoneInfoActivity info = Robolectric.buildActivity(PhoneInfoActivity.class).setup().get();
        // The path must be known before the 3 s idle, so the screen's delayed second read finds
        // it.
        await(() -> !MyApplication.getApplication().getLinuxServiceManager().getScreenDevPath().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(info.getString(R.string.screen_dev, "@rensarix_touch"),
                ((TextView) info.findViewById(R.id.screen_path)).getText().toString());
    }

    @Test
    public void controllerKeyPressIsInjectedByTheProgramAtTheMappedPointAndReleasedWithAnUp() throws Exception {
        Controller muja = new Controller("MUJA", "00:11:22:33:44:55", 87, "V2.1.0", 0);
        // A fresh ControllerJobsTest instance runs its own setUp, so connected() has the state it
        // needs.
        new ControllerJobsTest().setUp();
        ActivityController<HomeActivity> home = ControllerJobsTest.connected(muja);
        activate(home.get());
        // the device key test screen maps the controller's keys
        ControllerJobsTest.open(ControllerJobsTest.settings(home).get(), R.id.device_test, DeviceTestActivity.class);
        // The expected point is L1's first bean mapped for ACTION_DOWN; only whole-pixel values
        // are compared below.
        HSMapPoint l1 = MyApplication.getApplication().getHsKeyBeanManager().getBeanList(HSTouchMapKeyManager.KEY_HS_L1)
                .get(0).map(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 1);
        muja.touch(0, 0, 3072, 3072); // inside L1's pad area
        // This second touch differs only in its second argument (2 instead of 0) and must produce
        // the ACTION_UP.
        muja.touch(0, 2, 3072, 3072);
        // Exactly two events: one down and one up, with no moves between them.
        await(() -> InjectedEvents.events.size() == 2);
        MotionEvent down = (MotionEvent) InjectedEvents.events.get(0);
        assertEquals(MotionEvent.ACTION_DOWN, down.getAction());
        assertEquals((int) l1.x, (int) down.getX());
        assertEquals((int) l1.y, (int) down.getY());
        assertEquals(MotionEvent.ACTION_UP, ((MotionEvent) InjectedEvents.events.get(1)).getAction());
    }

    @Test
    public void withoutTheAdbDaemonTheGuideOrTheDeveloperOptionsOpen() throws Exception {
        int closedPort;
        // The socket binds port 0 and is closed again, leaving a port number with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(MyApplication.ADB_PORT_PROPERTY, String.valueOf(closedPort));
        final HomeActivity home = LocalJobs.start().get();
        // With "service.adb.tcp.port" set, the failed activation opens ActiveActivity.
        ShadowSystemProperties.override("service.adb.tcp.port", "5555");
        home.findViewById(R.id.active_layout).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(ActiveActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Once the port property is empty, the same tap opens the developer options settings
        // action instead.
        ShadowSystemProperties.override("service.adb.tcp.port", "");
        home.findViewById(R.id.active_layout).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, settings.getAction());
    }
}
