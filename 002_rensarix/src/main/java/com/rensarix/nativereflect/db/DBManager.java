/*
 * Wraps DBHelper with one-call database operations. Each write method opens the writable database,
 * runs its statements in one transaction, commits only if nothing throws, and closes the database
 * in its finally block. Failures are printed rather than rethrown and show up as a -1 or false
 * result. The query methods instead return an open Cursor that the caller must close.
 */
package com.rensarix.nativereflect.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.List;

class DBManager {
    private DBHelper dbHelper;

    public DBManager(Context context) {
        dbHelper = new DBHelper(context);
    }

    public SQLiteDatabase getReadableDatabase() {
        return dbHelper != null ? dbHelper.getReadableDatabase() : null;
    }

    public SQLiteDatabase getWritableDatabase() {
        return dbHelper != null ? dbHelper.getWritableDatabase() : null;
    }

    /**
     * Returns the row id reported by SQLiteDatabase.replace. It returns -1 for null values, a
     * missing database or a thrown exception. On a unique-key conflict the old row is deleted and
     * a new one inserted, so the returned id can differ from the old row's id.
     */
    public long insertOrreplace(String table, ContentValues value) {
        long result = -1;
        if (value == null)
            return result;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                long replaced = db.replace(table, "", value);
                db.setTransactionSuccessful();
                result = replaced;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }

    /**
     * Replaces all rows in one transaction. SQLiteDatabase.replace reports a failed row as -1
     * instead of throwing, so true means the loop finished, not that every row was written. Null
     * or empty input returns false without opening the database.
     */
    public boolean insertOrreplace(String table, List<ContentValues> value) {
        boolean result = false;
        if (value == null || value.size() <= 0)
            return result;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                for (int i = 0; i < value.size(); i++) {
                    db.replace(table, "", value.get(i));
                }
                db.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }

    /**
     * Follows the same pattern with a plain insert. A row that clashes with a unique index is
     * skipped while the other rows are still committed, and the result stays true.
     */
    public boolean insert(String table, List<ContentValues> value) {
        boolean result = false;
        if (value == null || value.size() <= 0)
            return result;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                for (int i = 0; i < value.size(); i++) {
                    db.insert(table, "", value.get(i));
                }
                db.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }

    /**
     * Runs one statement in its own transaction. Null or empty SQL returns false without opening
     * the database.
     */
    public boolean exesql(String sql) {
        if (TextUtils.isEmpty(sql))
            return false;
        boolean result = false;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                db.execSQL(sql);
                db.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }

    /**
     * Behaves the same as the single-row insertOrreplace.
     */
    public long replace(String tableName, ContentValues value) {
        long result = -1;
        if (value == null)
            return result;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                long replaced = db.replace(tableName, "", value);
                db.setTransactionSuccessful();
                result = replaced;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }


    /**
     * A null where clause deletes every row in the table. The result is true whenever nothing
     * threw, even if no rows matched.
     */
    public boolean delete(String table, String where, String[] args) {
        boolean result = false;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                db.delete(table, where, args);
                db.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }

    /**
     * wheres[i] is paired with args[i], so args needs at least as many entries as wheres. A
     * shorter args array or a null wheres throws inside the try, rolls back every delete already
     * done and returns false.
     */
    public boolean delete(String table, String[] wheres, String[][] args) {
        boolean result = false;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                for (int i = 0; i < wheres.length; i++) {
                    db.delete(table, wheres[i], args[i]);
                }
                db.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }


    /**
     * The database is left open because the returned Cursor reads from it. A bad statement gives
     * null, so callers must check for null and close the cursor.
     */
    public Cursor query(String sql, String[] args) {
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            try {
                return db.rawQuery(sql, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Works like query: it returns an open Cursor, or null when the database is missing or
     * rawQuery throws.
     */
    public Cursor test(String sql, String[] args) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;
        if (db != null) {
            try {
                c = db.rawQuery(sql, args);
            } catch (Exception e) {
                e.printStackTrace();
                return c;
            }
        }
        return c;
    }

    public boolean clear(String table) {
        SQLiteDatabase db = getWritableDatabase();
        boolean isSuccess = false;
        if (db != null) {
            db.beginTransaction();
            try {
                // Deletes every row whose id is -1 or more, which covers the positive ids an
                // autoincrement key generates. A table without an id column throws, and the method
                // returns false.
                db.delete(table, "id>=?", new String[]{-1 + ""});
                db.setTransactionSuccessful();
                isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        return isSuccess;
    }

    /**
     * Uses the same delete-all logic as clear but can only be called inside this class.
     */
    private boolean test(String table) {
        SQLiteDatabase db = getWritableDatabase();
        boolean isSuccess = false;
        if (db != null) {
            db.beginTransaction();
            try {
                db.delete(table, "id>=?", new String[]{-1 + ""});
                db.setTransactionSuccessful();
                isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        return isSuccess;
    }
}
