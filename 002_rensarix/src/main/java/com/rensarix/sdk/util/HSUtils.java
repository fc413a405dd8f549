/*
 * Static helpers around the controller link: display size and rotation come from
 * HSTouchMapKeyManager and the context from HSManager.getContext. A missing context or a disabled
 * adapter gives an empty list or the unrotated bounds rather than an exception. The other helpers
 * convert units, split a value into bytes, test device names and format a touch command as a
 * fixed-width string.
 */
package com.rensarix.sdk.util;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.res.Resources;

import com.rensarix.sdk.HSManager;
import com.rensarix.sdk.touch.HSTouchCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HSUtils {

    /**
     * {short side, long side} of the real display.
     */
    public static int[] getScreenSize(Context context) {
        return HSTouchMapKeyManager.getInstance().getScreenSize(context);
    }

    /**
     * Adds 0.5 before truncating to round to the nearest value: 10 dp at density 2.75 is 27.5 +
     * 0.5 = 28 px. For negative dp the truncation goes toward zero, so -1 dp at density 2 gives
     * -1. The system resources give the device density.
     */
    public static int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * {high byte, low byte} of the low 16 bits.
     */
    public static byte[] intToByte(int value) {
        // Bits above 16 are dropped: 0x12345 gives {0x23, 0x45}. Java bytes are signed, so a half
        // of 0xFF reads back as -1.
        byte[] b = new byte[2];
        b[0] = (byte) ((value & 0xFF00) >> 8);
        b[1] = (byte) (value & 0xFF);
        return b;
    }

    public static boolean isMiniDevice(String name) {
        if (name == null) {
            return false;
        }
        return name.toLowerCase(Locale.US).contains("mini");
    }

    public static boolean isContainDevice(String name, String[] names) {
        if (name == null || names == null) {
            return false;
        }
        for (String n : names) {
            // Case-sensitive substring test that stops at the first entry found inside name; an
            // empty names array returns false.
            if (name.contains(n)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Devices the system holds a GATT link to (HID controllers connected in the system settings).
     */
    public static List<BluetoothDevice> getSystemConnectingDevice() {
        List<BluetoothDevice> list = new ArrayList<>();
        Context context = HSManager.getContext();
        if (context == null) {
            return list;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // With no manager, no adapter or Bluetooth turned off, the empty list is returned without
        // querying.
        if (manager == null || manager.getAdapter() == null || !manager.getAdapter().isEnabled()) {
            return list;
        }
        // Copied into a new ArrayList, so callers may change the result freely.
        list.addAll(manager.getConnectedDevices(BluetoothProfile.GATT));
        return list;
    }

    /**
     * 10 characters: slot (pointer id), action digit, x and y as four digits each. x and y are
     * kept inside the screen of the current rotation (width/height are the portrait sizes).
     */
    public static String makeTouchTrimString(HSTouchCommand cmd, int width, int height) {
        int maxX = width;
        int maxY = height;
        Context context = HSManager.getContext();
        if (context != null) {
            int rotation = HSTouchMapKeyManager.getInstance().getScreenRotation(context);
            // In landscape the bounds swap: width 1080 and height 2340 give maxX 2340 and maxY
            // 1080. Without a context the portrait bounds stay.
            if (rotation == 90 || rotation == 270) {
                maxX = height;
                maxY = width;
            }
        }
        // Clamped so each coordinate fits its four digits: x = -5 becomes 0, and x = 2400 with
        // maxX 2340 becomes 2340.
        int x = Math.min(Math.max(cmd.getX(), 0), Math.min(maxX, 9999));
        int y = Math.min(Math.max(cmd.getY(), 0), Math.min(maxY, 9999));
        // Pointer 1, action 0, x 540 and y 960 give "1005400960": one digit, one digit, then two
        // zero-padded groups of four.
        return String.format(Locale.US, "%01d%01d%04d%04d",
                cmd.getPointerId() % 10, cmd.getAction() % 10, x, y);
    }
}
