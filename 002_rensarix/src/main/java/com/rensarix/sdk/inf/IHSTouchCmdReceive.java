/*
 * Receives a touch command together with its type, key code index and start flag.
 */
package com.rensarix.sdk.inf;

import com.rensarix.sdk.touch.HSTouchCommand;

public interface IHSTouchCmdReceive {
    public void onCmdStrReceive(int type,
                                int keyCodeIndex,
                                boolean isStart,
                                HSTouchCommand cmd);
}
