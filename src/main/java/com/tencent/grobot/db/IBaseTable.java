package com.tencent.grobot.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * A table of a SqliteHelper database: its schema and its upgrade steps.
 */
public interface IBaseTable {

    String tableName();

    int tableVersion();

    String createTableSQL();

    /**
     * The statements that bring the table from oldVersion to newVersion, or null for none.
     */
    String[] getAlterSQL(int oldVersion, int newVersion);

    void beforeTableAlter(int oldVersion, int newVersion, SQLiteDatabase db);

    void afterTableAlter(int oldVersion, int newVersion, SQLiteDatabase db);

    SqliteHelper getHelper();
}
