/*
 * Stand-in for the phone's input system and window manager service, as the touch-injection program sees them:
 * Robolectric's InputManager and InputManagerGlobal shadows are extended to keep every injected event, and
 * install() puts a window manager service in front of Robolectric's that answers the default display's rotation
 * and its natural size (Robolectric's own answers 0 and leaves the size empty).
 */
package com.rensarix.stubs;

import android.graphics.Point;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.IBinder;
import android.os.ServiceManager;
import android.view.Display;
import android.view.IWindowManager;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InjectedEvents {
    public static final List<InputEvent> events = Collections.synchronizedList(new ArrayList<InputEvent>());

    static boolean record(InputEvent event) {
        events.add(event instanceof MotionEvent ? MotionEvent.obtain((MotionEvent) event) : new KeyEvent((KeyEvent) event));
        return true;
    }

    @Implements(InputManager.class)
    public static class Manager extends ShadowInputManager {
        @Implementation
        @Override
        protected boolean injectInputEvent(InputEvent event, int mode) {
            // The platform's injectInputEvent checks the caller's INJECT_EVENTS permission and
            // hands the event to the input system; this one checks nothing, only stores a copy,
            // and always returns true whatever the mode.
            return record(event);
        }
    }

    @Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
    public static class Global extends ShadowInputManagerGlobal {
        @Implementation
        protected boolean injectInputEvent(InputEvent event, int mode) {
            return record(event);
        }
    }

    public static void install() {
        events.clear();
        IBinder binder = ServiceManager.getService("window");
        final IWindowManager original = binder == null ? null : IWindowManager.Stub.asInterface(binder);
        IWindowManager windowManager = (IWindowManager) Proxy.newProxyInstance(IWindowManager.class.getClassLoader(),
                new Class<?>[]{IWindowManager.class}, (proxy, method, args) -> {
                    Display display = DisplayManagerGlobal.getInstance().getRealDisplay(Display.DEFAULT_DISPLAY);
                    switch (method.getName()) {
                        case "getDefaultDisplayRotation":
                            return display.getRotation();
                        case "getInitialDisplaySize":
                        case "getBaseDisplaySize":
                            Point size = (Point) args[1];
                            display.getRealSize(size);
                            // getRealSize gives the size in the current rotation. For ROTATION_90
                            // or ROTATION_270 (odd values) width and height are swapped back, so a
                            // 1080x2400 screen turned to 2400x1080 is still reported as 1080x2400.
                            if (display.getRotation() % 2 == 1) size.set(size.y, size.x);
                            return null;
                        default:
                            try {
                                return original == null ? null : method.invoke(original, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                    }
                });
        ShadowServiceManager.addBinderService("window", IWindowManager.class, windowManager);
    }

    public static String describe(InputEvent event) {
        if (event instanceof KeyEvent) {
            KeyEvent key = (KeyEvent) event;
            return "key " + (key.getAction() == KeyEvent.ACTION_DOWN ? "DOWN" : "UP") + " code=" + key.getKeyCode();
        }
        MotionEvent motion = (MotionEvent) event;
        StringBuilder text = new StringBuilder("touch ").append(MotionEvent.actionToString(motion.getAction()));
        for (int i = 0; i < motion.getPointerCount(); i++) {
            text.append(" id").append(motion.getPointerId(i)).append("=(")
                    .append(motion.getX(i)).append(',').append(motion.getY(i)).append(')');
        }
        return text.toString();
    }
}
