/*
 * Runs the app's controller features against a Controller stub whose writes, subscriptions and key
 * codes the tests inspect. connected() takes the app from its start to a home screen with a link
 * up. settings() and open() then move on to the settings screen and its sub-screens. The tests
 * cover device info read over GATT, scan filtering, mode selection, shoulder-key remapping, the
 * touch file MemFileManager writes and the stored touch-area layout. idle advances the main
 * looper's clock for the app's delayed steps, while await polls for work done on other threads.
 */
package com.rensarix.nativereflect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rensarix.nativereflect.activity.CJZCDefineKeyActivity;
import com.rensarix.nativereflect.activity.DeviceTestActivity;
import com.rensarix.nativereflect.activity.HomeActivity;
import com.rensarix.nativereflect.activity.SettingActivity;
import com.rensarix.nativereflect.activity.SettingAreaActivity;
import com.rensarix.nativereflect.bean.DeviceInfo;
import com.rensarix.nativereflect.fragment.ChangeModeTipsFragment;
import com.rensarix.nativereflect.fragment.DeviceConnectDialogFragment;
import com.rensarix.nativereflect.fragment.SelectModeFragment;
import com.rensarix.nativereflect.impl.CJZCKeyManager;
import com.rensarix.nativereflect.service.ReadBatteryHandlerService;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.nativereflect.widget.DeviceTestShowPointView;
import com.rensarix.sdk.bean.HSKeyBean;
import com.rensarix.sdk.bean.HSMapPoint;
import com.rensarix.sdk.util.HSTouchMapKeyManager;
import com.rensarix.sdk.util.HSUUID;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ControllerJobsTest {
    /**
     * The battery level 87 and firmware V2.1.0 set here are the values the first test expects
     * back. JUnit builds a new instance per test, so every test gets a fresh stub.
     */
    private Controller muja = new Controller("MUJA", "00:11:22:33:44:55", 87, "V2.1.0", 0);

    /**
     * Bluetooth on and the GPS provider enabled are the starting state for every test.
     */
    @Before
    public void setUp() {
        Controller.bluetoothOn();
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Moves the main looper's clock forward by millis and runs the tasks due within that window.
     * For example, idle(2500) after a connection is when the scan dialog is expected to be gone.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Polls the main looper until the condition holds (background threads at work). */
    static void await(Callable<Boolean> condition) throws Exception {
        // Makes at most 500 checks 10 ms apart, about five seconds of sleeping plus looper work.
        // The final assertTrue checks once more, so a condition that never held fails the test.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /**
     * Returns the first attached fragment of the given type, or null; several tests assert on that
     * null.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The started service runs, as the system would run it. */
    private static void runStartedServices() {
        Intent intent;
        // Drains the queue of started services. Only a ReadBatteryHandlerService intent is built
        // and given one startCommand (flags 0, start id 1); any other intent is taken off the
        // queue and dropped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (ReadBatteryHandlerService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(ReadBatteryHandlerService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Home tab's device name -> scan dialog -> tap the controller. */
    private static DeviceConnectDialogFragment connectFromHome(HomeActivity home, Controller controller) throws Exception {
        // The controller advertises before the device name is tapped, so the scan dialog can list
        // it.
        controller.advertise();
        home.findViewById(R.id.device_name).performClick();
        ShadowLooper.idleMainLooper();
        final DeviceConnectDialogFragment dialog = fragment(home, DeviceConnectDialogFragment.class);
        assertNotNull(dialog);
        final RecyclerView list = dialog.getView().findViewById(R.id.device_list);
        await(() -> list.getAdapter().getItemCount() > 0);
        // Measuring and laying the list out at exactly 800 by 800 creates its rows as children.
        // Exactly one row is expected, so any other advertising device must have been filtered
        // out.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals(controller.name, ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void connectFromHomeShowsNameBatteryAndFirmwareReadOverGatt() throws Exception {
        HomeActivity home = LocalJobs.start().get();
        DeviceConnectDialogFragment dialog = connectFromHome(home, muja);
        assertTrue(muja.isConnected());
        idle(2500);
        assertFalse(dialog.isAdded());
        TextView name = home.findViewById(R.id.device_name);
        assertEquals("MUJA", name.getText().toString());
        // Battery and firmware come through ReadBatteryHandlerService, run here by hand; the 2 s
        // of idling that follows lets its reads land.
        runStartedServices();
        idle(2000);
        DeviceInfo info = MyApplication.getApplication().getDeviceConnectReceive().getDeviceInfo();
        assertEquals(87, info.getBatteryLevel());
        assertEquals("V2.1.0", info.getFirmwareVersion());
        assertEquals("MUJA", info.getDeviceName());
        // After powerOff, the home name falls back to the click_connect_device prompt.
        muja.powerOff();
        ShadowLooper.idleMainLooper();
        assertEquals(home.getString(R.string.click_connect_device), name.getText().toString());
    }

    @Test
    public void aFailedNameReadLeavesTheNameAsItWas() throws Exception {
        connected(muja);
        String name = MyApplication.getApplication().getDeviceConnectReceive().getDeviceInfo().getDeviceName();
        // The stub's private gatt field is reached by reflection, so the test can feed the app's
        // GATT callback directly.
        BluetoothGatt gatt = ReflectionHelpers.getField(muja, "gatt");
        BluetoothGattCharacteristic characteristic = gatt.getService(HSUUID.s_Device_Service).getCharacteristic(HSUUID.s_Device_Name);
        // the link reports the name read as failed (GATT error 133), so no value was set
        characteristic.setValue((byte[]) null);
        shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, characteristic, null, 133);
        ShadowLooper.idleMainLooper();
        assertEquals(name, MyApplication.getApplication().getDeviceConnectReceive().getDeviceInfo().getDeviceName());
    }

    /** From the start to the home tab with the controller connected. */
    static ActivityController<HomeActivity> connected(Controller controller) throws Exception {
        // After 2.5 s of idling from the tap, the SDK must already report the connection.
        ActivityController<HomeActivity> home = LocalJobs.start();
        connectFromHome(home.get(), controller);
        idle(2500);
        assertTrue(MyApplication.getApplication().getmSdkManager().isConnect());
        return home;
    }

    /** The home tab's settings entry: home goes to the back, the settings screen comes up. */
    static ActivityController<SettingActivity> settings(ActivityController<HomeActivity> home) {
        // Home is paused as it would be when covered, and the started intent must name
        // SettingActivity.
        home.get().findViewById(R.id.use_info).performClick();
        home.pause();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /**
     * Clicks the view, checks that the next started activity has the given type, and builds that
     * activity fully from the intent.
     */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Slot 0 of the touch file MemFileManager writes: pointer, action, x(4), y(4) and five more digits. */
    private static String touchSlot() throws Exception {
        File file = new File(MyApplication.getApplication().getMemFileManager().getMemPath());
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Decodes the 15 bytes as US-ASCII digits: two single digits, then two four-digit numbers,
        // then five more; the key-press test matches the first ten with startsWith.
        return new String(bytes, 0, 15, StandardCharsets.US_ASCII);
    }

    @Test
    public void secondMiniIsAddedAtIndexOne() throws Exception {
        // Both minis share one name and differ only in address and battery level.
        Controller mini = new Controller("MUJA_Mini", "00:11:22:33:44:01", 60, "V1.0", 0);
        Controller mini2 = new Controller("MUJA_Mini", "00:11:22:33:44:02", 70, "V1.0", 0);
        ActivityController<HomeActivity> home = connected(mini);
        // the list closed itself on the connection: its scan stopped with it
        assertFalse(MyApplication.getApplication().getmSdkManager().isScanning());
        View add = home.get().findViewById(R.id.addtwo);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        ShadowLooper.idleMainLooper();
        // Tapping add must start a scan rather than show scann_failed.
        assertNotEquals(home.get().getString(R.string.scann_failed), ShadowToast.getTextOfLatestToast());
        mini2.advertise();
        DeviceConnectDialogFragment dialog = fragment(home.get(), DeviceConnectDialogFragment.class);
        final RecyclerView list = dialog.getView().findViewById(R.id.device_list);
        await(() -> list.getAdapter().getItemCount() > 0);
        // The first mini is already connected when it advertises again, yet the list stays at one
        // entry, the second mini, as the address check confirms.
        mini.advertise();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        assertEquals(mini2.device.getAddress(), ((TextView) list.getChildAt(0).findViewById(R.id.address)).getText().toString());
        list.getChildAt(0).performClick();
        idle(2500);
        assertTrue(mini2.isConnected());
        // The second link sits at index 1 of getConnectedDevice. Once it is up, selecticon shows
        // and the add button hides.
        assertEquals(mini2.device, MyApplication.getApplication().getmSdkManager().getConnectedDevice()[1]);
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.selecticon).getVisibility());
        assertEquals(View.GONE, add.getVisibility());
    }

    @Test
    public void autoConnectsAtResumeToTheControllerTheSystemLinked() throws Exception {
        muja.linkToSystem();
        HomeActivity home = LocalJobs.start().get();
        // After linkToSystem, 1.5 s of idling from the start is enough for the app to connect
        // without a tap.
        idle(1500);
        assertTrue(muja.isConnected());
        assertEquals("MUJA", text(home, R.id.device_name));
    }

    @Test
    public void refusesUnsupportedAndUnverifiedDevicesAndScreensNeedAConnection() throws Exception {
        HomeActivity home = LocalJobs.start().get();
        // not connected: the settings entries that need the device refuse
        home.findViewById(R.id.use_info).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // Each of the three device entries shows device_disconnect and starts no activity.
        for (int id : new int[]{R.id.change_mode, R.id.cjzc_layout, R.id.device_test}) {
            settings.findViewById(id).performClick();
            assertEquals(settings.getString(R.string.device_disconnect), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(settings).getNextStartedActivity());
        }
        // a device of another name is not listed; one without the touch service is refused
        new Controller("Keyboard K1", "00:11:22:33:44:99", 50, "V1", 0).advertise();
        muja.touchService = false;
        // The dialog closes within 100 ms, yet nothing is connected, because the stub has
        // touchService set to false.
        DeviceConnectDialogFragment dialog = connectFromHome(home, muja);
        idle(100);
        assertFalse(dialog.isAdded());
        assertFalse(muja.isConnected());
        assertFalse(MyApplication.getApplication().getmSdkManager().isConnect());
        assertEquals(home.getString(R.string.click_connect_device), text(home, R.id.device_name));
    }

    @Test
    public void modeSelectionStoresTheModeAndSwitchesTheKeyNotificationOnThenTipsOnAnotherDeviceMode() throws Exception {
        ActivityController<HomeActivity> home = connected(muja);
        // modekey starts at 1, so the later 0 proves the selection stored the Android mode.
        SharePerfenceUtils.getInstance().putValue("modekey", 1);
        ActivityController<SettingActivity> settings = settings(home);
        // Clearing the subscriptions means the check below sees only what the mode choice
        // subscribed: exactly s_CJZC_CONFIG.
        muja.subscriptions.clear();
        settings.get().findViewById(R.id.change_mode).performClick();
        ShadowLooper.idleMainLooper();
        SelectModeFragment select = fragment(settings.get(), SelectModeFragment.class);
        select.getView().findViewById(R.id.mode_android).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, SharePerfenceUtils.getInstance().getIntValue("modekey"));
        assertEquals(0, HSTouchMapKeyManager.getInstance().MODE);
        assertEquals(Collections.singletonList(HSUUID.s_CJZC_CONFIG), muja.subscriptions);
        assertNull(fragment(home.get(), ChangeModeTipsFragment.class));
        // back home; the user switches the controller to its iOS mode
        settings.pause().stop().destroy();
        home.resume();
        ShadowLooper.idleMainLooper();
        // The switch happens on the controller side; the tips fragment then appears on the resumed
        // home, although it did not after the in-app choice.
        muja.switchMode(HSTouchMapKeyManager.MODE_IOS);
        ShadowLooper.idleMainLooper();
        assertNotNull(fragment(home.get(), ChangeModeTipsFragment.class));
    }

    @Test
    public void shoulderKeyRemapReadsTheDeviceSettingAndWritesTheChangeBack() throws Exception {
        CJZCKeyManager names = CJZCKeyManager.getinstance(RuntimeEnvironment.getApplication());
        // keys holds the controller's stored shoulder-key codes. Index 1 is L1 here, and the save
        // check below shows index 3 as R1.
        muja.keys[1] = 8; // L1: fire
        ActivityController<HomeActivity> home = connected(muja);
        CJZCDefineKeyActivity remap = open(settings(home).get(), R.id.cjzc_layout, CJZCDefineKeyActivity.class);
        // 600 ms lets the screen's read of the key setting come back before the labels are
        // compared.
        idle(600);
        assertEquals(names.getDefineText(8), text(remap, R.id.l1_text));
        assertEquals(names.getDefineText(0), text(remap, R.id.r1_text));
        remap.findViewById(R.id.R1).performClick();
        RecyclerView keys = remap.findViewById(R.id.keylistview);
        keys.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        keys.layout(0, 0, 800, 2000);
        for (int i = 0; i < keys.getChildCount(); i++) {
            View frame = keys.getChildAt(i).findViewById(R.id.keyframe);
            // Each key frame carries its DefineValue as its tag; the frame with code 2 is clicked
            // to give R1 that code.
            if (((CJZCKeyManager.DefineValue) frame.getTag()).getCode() == 2) {
                frame.performClick(); // jump
            }
        }
        assertEquals(names.getDefineText(2), text(remap, R.id.r1_text));
        remap.findViewById(R.id.save).performClick();
        idle(100);
        // After saving, L1 keeps 8 and R1 has become 2; the other two entries stay 0.
        assertArrayEquals(new byte[]{0, 8, 0, 2}, muja.keys);
        assertEquals(remap.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shoulderKeyRemapLeftAtOnceSendsItsReadOnlyWhenBack() throws Exception {
        ActivityController<HomeActivity> home = connected(muja);
        ActivityController<SettingActivity> settings = settings(home);
        settings.get().findViewById(R.id.cjzc_layout).performClick();
        ActivityController<CJZCDefineKeyActivity> remap = Robolectric.buildActivity(CJZCDefineKeyActivity.class,
                shadowOf(settings.get()).getNextStartedActivity()).setup();
        // Writes are cleared once the screen is set up, so the counts only see reads sent from the
        // pause onwards. While paused, no read goes out within 600 ms; after resuming, exactly one
        // does.
        muja.writes.clear();
        remap.pause();
        idle(600);
        assertEquals(0, keyReads());
        remap.resume();
        idle(600);
        assertEquals(1, keyReads());
    }

    /** The remap screen's reads of the key setting (0xfe) the controller received. */
    private int keyReads() {
        int reads = 0;
        // Counting happens under the list's own lock, so appends made elsewhere meanwhile do not
        // disturb the loop.
        synchronized (muja.writes) {
            for (Object[] write : muja.writes) {
                if (HSUUID.s_CJZC_CONFIG.equals(write[0]) && Arrays.equals(new byte[]{(byte) 0xfe}, (byte[]) write[1])) {
                    reads++;
                }
            }
        }
        return reads;
    }

    @Test
    public void keyPressOnTheControllerBecomesATouchInTheTouchFileAndOnTheKeyTestScreen() throws Exception {
        ActivityController<HomeActivity> home = connected(muja);
        DeviceTestActivity test = open(settings(home).get(), R.id.device_test, DeviceTestActivity.class);
        // L1's mapped point comes from the first key bean at the pad origin. It must equal the
        // centre of L1's area on the test screen, shifted by half KEY_SIZE on both axes.
        HSMapPoint l1 = MyApplication.getApplication().getHsKeyBeanManager().getBeanList(HSTouchMapKeyManager.KEY_HS_L1)
                .get(0).map(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 1);
        // each key of the test touches its own area's centre (its marker's middle)
        PointF centre = HSTouchMapKeyManager.getInstance().getCentrePoint(test, HSTouchMapKeyManager.KEY_HS_L1);
        assertEquals(centre.x + HSKeyBean.KEY_SIZE / 2, l1.x, 0);
        assertEquals(centre.y + HSKeyBean.KEY_SIZE / 2, l1.y, 0);
        // For example, x 512 and y 40 would format as "05120040".
        String point = String.format(Locale.US, "%04d%04d", (int) l1.x, (int) l1.y);
        muja.touch(0, 0, 3072, 3072); // inside L1's pad area
        // The first touch call leaves the slot starting with pointer digit 0 and action digit 0;
        // the second call rewrites the action digit to 1.
        await(() -> touchSlot().startsWith("00" + point));
        muja.touch(0, 2, 3072, 3072);
        await(() -> touchSlot().startsWith("01" + point));
        // the driver and the phone's input system put the touch on the screen in front
        String slot = touchSlot();
        DeviceTestShowPointView view = test.findViewById(R.id.actionview);
        // Characters 2 to 5 of the slot give x and 6 to 9 give y. Fed as an ACTION_DOWN, they make
        // the view add exactly one child marker.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                Integer.parseInt(slot.substring(2, 6)), Integer.parseInt(slot.substring(6, 10)), 0));
        assertEquals(1, view.getChildCount());
    }

    @Test
    public void touchAreaLayoutIsStoredAndUsedByTheMapping() throws Exception {
        ActivityController<HomeActivity> home = connected(muja);
        ActivityController<SettingActivity> settings = settings(home);
        SettingAreaActivity area = open(settings.get(), R.id.area_layout, SettingAreaActivity.class);
        ((ViewPager) area.findViewById(R.id.vp_conver_flow)).setCurrentItem(HSTouchMapKeyManager.area_area_a);
        area.findViewById(R.id.sure).performClick();
        assertEquals(HSTouchMapKeyManager.area_area_a, SharePerfenceUtils.getInstance().getIntValue(SettingAreaActivity.TAG));
        // the remap screen selects the key a press on the controller maps to
        CJZCDefineKeyActivity remap = open(settings.get(), R.id.cjzc_layout, CJZCDefineKeyActivity.class);
        // The remap screen is opened first, so a pad press highlights the key it maps to.
        idle(600);
        muja.touch(0, 0, 3072, 1024); // upper right of the pad: L2 in the default layout, L1 (code 5) in layout A
        ShadowLooper.idleMainLooper();
        assertTrue(remap.findViewById(R.id.L2).isSelected()); // code 5 is the L2 button on this screen
        assertFalse(remap.findViewById(R.id.L1).isSelected());
        // the app starts again: the stored choice is the layout again
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(HSTouchMapKeyManager.area_area_a, HSTouchMapKeyManager.area_flag);
    }
}
