/*
 * Abstract row type that supplies its target table name and its column values for insertion.
 */
package com.rensarix.nativereflect.db;

import android.content.ContentValues;

public abstract class DBBaseBean {
public abstract String getTable();

public abstract ContentValues getInsert();
}
