/*
 * Stores per-account text records with a timestamp in one SQLite table, opened through the helper
 * that NBHelper.get returns. saveDatasToDB inserts rows tagged with an account key. getDatasFromDB
 * pages backward from a timestamp and returns that page oldest first. deleteData removes rows
 * older than a timestamp. The three data methods are synchronized on the table instance, so calls
 * on one instance run one at a time.
 */
package com.tencent.grobot.nb.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.db.IBaseTable;
import com.tencent.grobot.db.SQLiteDatabaseWrapper;
import com.tencent.grobot.db.SqliteHelper;
import com.tencent.grobot.nb.model.NBStoreModel;

import java.util.ArrayList;
import java.util.List;

public class NBDataTabel implements IBaseTable {
  public static final String TABLE_NAME = "nb_data_table";

  @Override
  public String tableName() {
    return TABLE_NAME;
  }

  @Override
  public int tableVersion() {
    return 1;
  }

  @Override
  public void beforeTableAlter(int oldVersion, int newVersion, SQLiteDatabase db) {
  }

  @Override
  public void afterTableAlter(int oldVersion, int newVersion, SQLiteDatabase db) {

  }


  /**
   * Each row holds an autoincrement id, a numeric timestamp, the account key and the stored text.
   * With tableVersion at 1 and getAlterSQL returning null, no upgrade statements are supplied.
   */
  public static final String SQL_CREATE =
      "CREATE TABLE if not exists " + TABLE_NAME +
          "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
          "timestamp INTEGER," +
          "accountinfo TEXT," +
          "data TEXT);";

  @Override
  public SqliteHelper getHelper() {
    return NBHelper.get(GRobotApplication.self());
  }

  @Override
  public String createTableSQL() {
    return SQL_CREATE;
  }

  @Override
  public String[] getAlterSQL(int oldVersion, int newVersion) {
    return null;
  }

  /**
   * Inserts one row per model, all with the same account key, and returns the sum of the insert
   * results. The list must be non-null; an empty list inserts nothing and returns 0.
   */
  public synchronized int saveDatasToDB(String accountInfo, List<NBStoreModel> list)

  {
    SQLiteDatabaseWrapper db = getHelper().getWritableDatabaseWrapper();
    int ret = 0;
    for (NBStoreModel model : list) {
      ContentValues cv = new ContentValues();
      cv.put("timestamp", model.timestamp);
      cv.put("accountinfo", accountInfo);
      cv.put("data", model.value);
      ret += db.insert(TABLE_NAME, null, cv);
    }

    return ret;
  }

  public synchronized ArrayList<NBStoreModel> getDatasFromDB(
      String accountInfo, long timestamp, int count) {
    ArrayList<NBStoreModel> list = new ArrayList<NBStoreModel>();
    SQLiteDatabaseWrapper db = getHelper().getWritableDatabaseWrapper();
    Cursor c = null;
    try {
      // Selects the newest count rows strictly before timestamp. For example, rows at 10, 20, 30
      // and 40 with timestamp 35 and count 2 select 30 and then 20.
      String sql = "select * from " + TABLE_NAME
          + " where accountinfo=? and timestamp<? order by timestamp desc limit ?";

      c = db.rawQuery(sql, new String[] {accountInfo, String.valueOf(timestamp), String.valueOf(count)});
      // Walking from the last cursor row back to the first reverses the descending order, so the
      // example above yields 20 then 30 in the list.
      if (c != null && c.moveToLast()) {
        do {
          long v = c.getLong(c.getColumnIndex("timestamp"));
          String data = c.getString(c.getColumnIndex("data"));
          NBStoreModel model = new NBStoreModel();
          model.timestamp = v;
          model.value = data;
          list.add(model);
        } while (c.moveToPrevious());
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (c != null) {
        c.close();
      }
      if (db != null) {
        db.close();
      }
    }

    return list;
  }

  /**
   * Removes this account's rows whose timestamp is strictly below the given value and returns the
   * count that db.delete reports.
   */
  public synchronized int deleteData(String accountInfo, long timestamp) {
    SQLiteDatabaseWrapper db = getHelper().getWritableDatabaseWrapper();
    String sql = "accountinfo=? and " + "timestamp < ?";

    return db.delete(TABLE_NAME, sql, new String[] {accountInfo, String.valueOf(timestamp)});
  }
}
