/*
 * Wraps an Android SQLiteDatabase so that each method forwards its arguments unchanged to the
 * wrapped database, catches any Throwable, prints its stack trace and returns a fallback instead
 * of throwing. The fallbacks are null for compileStatement, query and rawQuery, 0 for delete and
 * update, and -1 for insert, so callers must check the result rather than rely on exceptions. The
 * transaction methods are forwarded in whatever order the caller uses, and a failure in one does
 * not stop the caller's next step from running.
 */
package com.tencent.grobot.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * 数据库异常兼容包装类
 */
public class SQLiteDatabaseWrapper {

    /**
     * Public and reassignable; if it is null, each method's NullPointerException is caught like
     * any other failure and the fallback is returned.
     */
    public SQLiteDatabase sqLiteDatabase;
    public SQLiteDatabaseWrapper(SQLiteDatabase sqLiteDatabase) {
        this.sqLiteDatabase = sqLiteDatabase;
    }

    public void beginTransaction() {
        try {
            sqLiteDatabase.beginTransaction();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void close() {
        try {
            sqLiteDatabase.close();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public SQLiteStatement compileStatement(String s) {
        // Stays null when compiling fails, so callers must check it before binding or executing.
        SQLiteStatement sqLiteStatement = null;
        try {
            sqLiteStatement = sqLiteDatabase.compileStatement(s);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return sqLiteStatement;
    }
    
    public int delete(String s, String s1, String[] args0) {
        // A thrown failure returns 0, which looks the same as a delete that matched no rows.
        int ret = 0;
        try {
            ret = sqLiteDatabase.delete(s, s1, args0);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return ret;
    }

    public void endTransaction() {
        try {
            sqLiteDatabase.endTransaction();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
    
    public long insert(String s, String s1, ContentValues contentvalues) {
        // Starts at -1, the value SQLiteDatabase.insert itself returns on error, so a caught
        // exception and a reported insert failure look the same.
        long ret = -1;
        try {
            ret = sqLiteDatabase.insert(s, s1, contentvalues);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return ret;
    }
    
    public Cursor query(String s, String[] as, String s1, String[] as1,
            String s2, String s3, String s4) {
        // Null on failure; a returned cursor is owned by the caller, who must close it.
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.query(s, as, s1, as1, s2, s3,  s4);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return cursor;
    }

    public Cursor query(String s, String[] as, String s1, String[] as1,
            String s2, String s3, String s4, String s5) {
        // The extra argument s5 becomes the eighth query argument, the row limit.
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.query(s, as, s1, as1, s2, s3, s4, s5);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return cursor;
    }

    public Cursor rawQuery(String s, String[] as) {
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery(s, as);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return cursor;
    }

    public void setTransactionSuccessful() {
        try {
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // As with delete, 0 covers both a caught failure and an update that changed no rows.
        int ret = 0;
        try {
            ret = sqLiteDatabase.update(table, values, whereClause, whereArgs);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return ret;
    }
}
