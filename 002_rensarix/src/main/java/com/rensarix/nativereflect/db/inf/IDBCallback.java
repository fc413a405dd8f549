package com.rensarix.nativereflect.db.inf;

public interface IDBCallback {

    /**
     * Reports an operation's outcome as the resilt flag together with an id.
     */
    void callback(boolean resilt, long id);

}
