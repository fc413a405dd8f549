/*
 * Per-key setting with an on flag and a level, turned into a nine-byte config block. getConfigbyte
 * puts the level into byte 0, with bit 0x10 added when the setting is open. It then looks up the
 * key's raw rectangle from the HSTouchMapKeyManager singleton and writes left, top, width and
 * height as two bytes each.
 */
package com.rensarix.nativereflect.bean;

import android.graphics.Rect;

import com.rensarix.sdk.util.HSTouchMapKeyManager;
import com.rensarix.sdk.util.HSUtils;

public class ShockBean {
    private int keyCode;
    private boolean open;
    private int leve;

    public ShockBean(int keyCode, boolean open, int leve) {
        this.keyCode = keyCode;
        this.open = open;
        this.leve = leve;
    }

    public int getKeyCode() {
        return keyCode;
    }


    public byte[] getConfigbyte() {
        byte bytes[] = new byte[9];
        if (isOpen()) {
            // Example: leve 3 gives 0x13 when open and 0x03 when closed; leve must stay within 0
            // to 15 to keep clear of the flag bit.
            bytes[0] = (byte) (leve | 0x10);
        } else {
            bytes[0] = (byte) (leve | 0);
        }
        Rect rect = HSTouchMapKeyManager.getInstance().getRawRect(keyCode);
        // A key code with no rectangle yields null instead of a partly filled array, so callers
        // must check for null.
        if (rect == null) {
            return null;
        }
        int left = rect.left;
        int top = rect.top;
        // Width and height come from the rectangle's edges; for example, left 100 and right 260
        // give width 160.
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        // Each value contributes index 1 of intToByte's result first and then index 0, in the same
        // order for all four values.
        bytes[1] = HSUtils.intToByte(left)[1];
        bytes[2] = HSUtils.intToByte(left)[0];
        bytes[3] = HSUtils.intToByte(top)[1];
        bytes[4] = HSUtils.intToByte(top)[0];
        bytes[5] = HSUtils.intToByte(width)[1];
        bytes[6] = HSUtils.intToByte(width)[0];
        bytes[7] = HSUtils.intToByte(height)[1];
        bytes[8] = HSUtils.intToByte(height)[0];
        return bytes;
    }

    public int getLeve() {
        return leve;
    }

    public boolean isOpen() {
        return open;
    }

    public void setLeve(int leve) {
        this.leve = leve;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
