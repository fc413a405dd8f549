/*
 * Lets a query deliver its typed result back to the caller.
 */
package com.rensarix.nativereflect.db.inf;

public interface IDBQueryCallback<T> {
    void result(T t);
}
