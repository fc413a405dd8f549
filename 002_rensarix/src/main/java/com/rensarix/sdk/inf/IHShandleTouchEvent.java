/*
 * Turns one touch event, given pointer ID, key index, status and coordinates, into an array of
 * touch commands.
 */
package com.rensarix.sdk.inf;

import com.rensarix.sdk.touch.HSTouchCommand;

public interface IHShandleTouchEvent {
    public HSTouchCommand[] handleTouchEvent(int pointID,
                                             int keyIndex,
                                             int nStatus,
                                             float x,
                                             float y);
}
