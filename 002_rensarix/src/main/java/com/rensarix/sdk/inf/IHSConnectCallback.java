/*
 * One callback signalling that an action has finished.
 */
package com.rensarix.sdk.inf;

public interface IHSConnectCallback {
    public void actionfinish();
}
