/*
 * Turns 20-byte packets into five raw points and passes them to a callback; getInstance keeps one
 * shared instance whose callback comes from the first call.
 */
package com.rensarix.sdk.touch;

import com.rensarix.sdk.bean.HSRawPoint;
import com.rensarix.sdk.inf.IHSPointCallback;

public class HSPointManager {
    private HSRawPoint[] hsRawPoints = new HSRawPoint[5];
    private IHSPointCallback callback;
    private static HSPointManager instance;

    public static HSPointManager getInstance(IHSPointCallback callback) {
        if (instance == null) {
            instance = new HSPointManager(callback);
        }
        return instance;
    }

    public HSPointManager(IHSPointCallback callback) {
        this.callback = callback;
    }


    /**
     * Splits a 20-byte packet into five raw points of four bytes each.
     *
     * @param data raw packet bytes
     */
    public void parse(byte[] data) {
        // Other lengths leave the array unchanged, so the last 20-byte packet's points are
        // delivered again, or none before any.
        if (data.length == 20) {
            for (int i = 0; i < 5; i++) {
                // Point i takes bytes 4i to 4i+3, so point 2 reads bytes 8 to 11.
                HSRawPoint hsRawPoint = new HSRawPoint(data[i * 4 + 0], data[i * 4 + 1], data[i * 4 + 2], data[i * 4 + 3]);
                hsRawPoints[i] = hsRawPoint;
            }
        }

        if (callback != null) {
            for (int i = 0; i < hsRawPoints.length; i++) {
                if (hsRawPoints[i] != null) {
                    callback.onPoint(hsRawPoints[i]);
                }
            }
        }
    }
}
