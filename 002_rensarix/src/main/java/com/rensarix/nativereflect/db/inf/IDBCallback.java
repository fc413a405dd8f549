package com.rensarix.nativereflect.db.inf;

public interface IDBCallback {

    /**
     * Reports an operation's outcome as the result flag together with an id.
     */
    void callback(boolean result, long id);

}
