/*
 * Subclasses list their table classes in getTables, and tables() creates each one through its
 * no-argument constructor every time the database is created or upgraded. On create, each table's
 * createTableSQL runs. On upgrade, each table in turn runs beforeTableAlter, then its alter
 * statements in order, then afterTableAlter, all on the database the framework passes in.
 */
package com.tencent.grobot.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a database whose tables are the IBaseTable classes of getTables(): each is created with the
 * database and altered by its own statements on upgrade.
 */
public abstract class SqliteHelper extends SQLiteOpenHelper {

    public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public abstract int getDBVersion();

    public abstract Class<?>[] getTables();

    public SQLiteDatabaseWrapper getWritableDatabaseWrapper() {
        return new SQLiteDatabaseWrapper(getWritableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (IBaseTable table : tables()) {
            db.execSQL(table.createTableSQL());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (IBaseTable table : tables()) {
            table.beforeTableAlter(oldVersion, newVersion, db);
            String[] sqls = table.getAlterSQL(oldVersion, newVersion);
            if (sqls != null) {
                for (String sql : sqls) {
                    db.execSQL(sql);
                }
            }
            table.afterTableAlter(oldVersion, newVersion, db);
        }
    }

    private IBaseTable[] tables() {
        Class<?>[] classes = getTables();
        IBaseTable[] tables = new IBaseTable[classes.length];
        try {
            for (int i = 0; i < classes.length; i++) {
                // Each listed class needs an accessible no-argument constructor and must implement
                // IBaseTable; a reflection failure becomes an IllegalStateException that aborts
                // the create or upgrade.
                tables[i] = (IBaseTable) classes[i].getDeclaredConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return tables;
    }
}
