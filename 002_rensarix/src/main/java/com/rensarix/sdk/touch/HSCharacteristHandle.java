/*
 * Each packet is split into per-point onPoint calls. Each point that survives both checks is
 * either passed raw in mirror mode or scaled from its key's raw rect into that key's screen rect
 * before it reaches HSTouchEventProcess. The parser and the leak check are fetched through
 * getInstance on the first valid packet, and the per-key check on the first sendPoint. onPoint,
 * sendPoint and clear are synchronized on this handler, so the checks never run for two points at
 * once through it.
 */
package com.rensarix.sdk.touch;

import android.graphics.Rect;

import com.rensarix.sdk.HSManager;
import com.rensarix.sdk.bean.HSRawPoint;
import com.rensarix.sdk.inf.IHSPointCallback;
import com.rensarix.sdk.util.HSTouchMapKeyManager;

/**
 * Turns touch packets of the controller into touch events: packet -> five raw points
 * (HSPointManager) -> per-finger state check (HSAsynRDeviceLeakPointOptimize) -> per-key state
 * check (HSTouchDataOptimize) -> the HSTouchEventProcess set on HSManager.
 * States and actions are 0 down, 1 move, 2 up.
 */
public class HSCharacteristHandle implements IHSPointCallback {
    private HSManager manager;
    private HSPointManager pointManager;
    private HSAsynRDeviceLeakPointOptimize leakPointOptimize;
    private HSTouchDataOptimize touchDataOptimize;

    public HSCharacteristHandle(HSManager manager) {
        this.manager = manager;
    }

    /**
     * One notification of the touch data characteristic; only 20-byte packets carry points.
     */
    public void handle(byte[] data) {
        // Null packets and packets of any other length are dropped silently, before the parser and
        // checks are even created.
        if (data == null || data.length != 20) {
            return;
        }
        // The leak check is created together with the parser. onPoint uses it without a null check
        // and relies on being called only by this parser, which exists only after this block.
        if (pointManager == null) {
            pointManager = HSPointManager.getInstance(this);
            leakPointOptimize = HSAsynRDeviceLeakPointOptimize.getInstance(this, true);
        }
        pointManager.parse(data);
    }

    @Override
    public synchronized void onPoint(HSRawPoint point) {
        // an empty slot reads 15/15; only states 0, 1 and 2 are points
        if (point.state > 2) {
            return;
        }
        // A return of -1 means the leak check drops this report; otherwise the returned state is
        // forwarded in place of point.state.
        int state = leakPointOptimize.optimize(point.id, point.x, point.y, point.state);
        if (state == -1) {
            return;
        }
        sendPoint(point.id, point.x, point.y, state, (byte) 1);
    }

    /**
     * flag is 1 for a point the device reported and 0 for a release made by the leak check.
     */
    public synchronized void sendPoint(int touchId, int x, int y, int state, byte flag) {
        if (touchDataOptimize == null) {
            touchDataOptimize = HSTouchDataOptimize.getInstance();
        }
        // Same -1 convention: the per-key check can drop the event; otherwise its result is the
        // action passed on.
        int action = touchDataOptimize.optimize(touchId, x, y, state);
        if (action == -1) {
            return;
        }
        HSTouchEventProcess process = manager.getTouchEventProcess();
        // With no process set on HSManager the event is discarded, after both state checks have
        // already run for it.
        if (process == null) {
            return;
        }
        HSTouchMapKeyManager keyManager = HSTouchMapKeyManager.getInstance();
        // Mirror modes skip the key lookup and scaling: the raw x and y go straight to
        // handleMirrorTouchEvent.
        if (keyManager.MODE == HSTouchMapKeyManager.MODE_MIRROR || keyManager.MODE == HSTouchMapKeyManager.MODE_MIRROR_B) {
            process.handleMirrorTouchEvent(touchId, action, x, y);
            return;
        }
        // A keyCode of 0 means no key area holds the point, and the raw coordinates are sent
        // unscaled with key 0.
        int keyCode = keyManager.makeKeycodebyRawData(x, y);
        float screenX = x;
        float screenY = y;
        if (keyCode != 0) {
            // the raw area of the key is stretched onto its screen area
            Rect rawRect = keyManager.getRawRect(keyCode);
            Rect rect = keyManager.getRect(keyCode);
            if (rawRect != null && rect != null) {
                // Linear stretch: with rawRect left 100 and width 200, and rect left 500 and width
                // 400, x = 150 gives 500 + 50 * 400 / 200 = 600. The float divisor keeps the
                // fraction.
                screenX = rect.left + (x - rawRect.left) * rect.width() / (float) rawRect.width();
                screenY = rect.top + (y - rawRect.top) * rect.height() / (float) rawRect.height();
            }
        }
        process.handleTouchEvent(touchId, keyCode, action, screenX, screenY);
    }

    /**
     * Forgets the finger and key states (after a disconnect).
     */
    public synchronized void clear() {
        // Only the per-key state is reset here; the parser and the leak check are not touched.
        if (touchDataOptimize != null) {
            touchDataOptimize.clear();
        }
    }
}
