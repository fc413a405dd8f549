/*
 * Delivers raw points to a listener one at a time.
 */
package com.rensarix.sdk.inf;

import com.rensarix.sdk.bean.HSRawPoint;

public interface IHSPointCallback {
    public void onPoint(HSRawPoint point);
}
