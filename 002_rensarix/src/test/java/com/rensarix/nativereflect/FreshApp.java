/*
 * Clears process-wide state that earlier tests left behind, then starts the real application. It
 * first stops a running leak-point optimizer found by reflection. It then nulls the cached
 * singleton instances of the SDK managers, the preference helpers and the database helper, and
 * resets the touch-map area flag and the key bean manager. It also drops static toast and
 * guide-window references and interrupts any thread named touchforward. Only after all of that
 * does it call the inherited onCreate, so the app builds its state in this sandbox.
 */
package com.rensarix.nativereflect;

import com.rensarix.nativereflect.db.DBUtils;
import com.rensarix.nativereflect.impl.DeviceConnectReceiveImpl;
import com.rensarix.nativereflect.impl.HSKeyBeanManagerImpl;
import com.rensarix.nativereflect.plug.WindowToast;
import com.rensarix.nativereflect.plug.guide.WindowGuideShowDeleteKey;
import com.rensarix.nativereflect.plug.guide.WindowGuideShowDragKey;
import com.rensarix.nativereflect.plug.guide.WindowGuideShowMenu;
import com.rensarix.nativereflect.plug.guide.WindowGuideView;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.sdk.HSManager;
import com.rensarix.sdk.touch.HSAsynRDeviceLeakPointOptimize;
import com.rensarix.sdk.touch.HSPointManager;
import com.rensarix.sdk.touch.HSTouchDataOptimize;
import com.rensarix.sdk.util.HSSharePerfenceUtils;
import com.rensarix.sdk.util.HSTouchMapKeyManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app of every test in this package (robolectric.properties): the app's singletons and the overlay windows it
 * keeps in statics are dropped first, since each test starts its own app in a sandbox that other tests used before.
 */
public class FreshApp extends MyApplication {
    @Override
    public void onCreate() {
        // The optimizer is stopped before its instance field is nulled below, because after that
        // nothing here could reach it to stop it.
        HSAsynRDeviceLeakPointOptimize leak = ReflectionHelpers.getStaticField(HSAsynRDeviceLeakPointOptimize.class, "instance");
        if (leak != null) {
            leak.stop();
        }
        // Each of these classes keeps its singleton in a static field named instance, and setting
        // it to null drops the object the previous test's app created.
        for (Class<?> c : new Class<?>[]{HSManager.class, HSPointManager.class, HSAsynRDeviceLeakPointOptimize.class,
                HSTouchDataOptimize.class, DeviceConnectReceiveImpl.class, HSTouchMapKeyManager.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        // Statics outlive each app, so the area flag goes back to its default value by hand.
        HSTouchMapKeyManager.area_flag = HSTouchMapKeyManager.area_default;
        // The key bean manager is not nulled but emptied in place: its key map, edit flag and
        // config are all cleared.
        HSKeyBeanManagerImpl.getInstance().clearKeyMap();
        HSKeyBeanManagerImpl.getInstance().setInEdit(false);
        HSKeyBeanManagerImpl.getInstance().setConfig(null);
        for (Class<?> c : new Class<?>[]{SharePerfenceUtils.class, HSSharePerfenceUtils.class, DBUtils.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        // The overlay windows are held in statics: the toast in WindowToast, and each guide window
        // in its own guideview field.
        ReflectionHelpers.setStaticField(WindowToast.class, "toast", null);
        for (Class<?> c : new Class<?>[]{WindowGuideView.class, WindowGuideShowDragKey.class, WindowGuideShowDeleteKey.class, WindowGuideShowMenu.class}) {
            ReflectionHelpers.setStaticField(c, "guideview", null);
        }
        // the previous app's touch forwarding would hold the touch-injection program's one connection
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The thread is matched by name because no reference to it is held here.
            if (thread.getName().equals("touchforward")) {
                thread.interrupt();
            }
        }
        // This is called last so the app's own start runs against the cleared statics.
        super.onCreate();
    }
}
