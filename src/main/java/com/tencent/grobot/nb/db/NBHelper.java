/*
 * Lazily creates one process-wide NBHelper on the grobot_nb.db file. It reports NBDataTabel as its
 * only table class and DB_VERSION as its version through getTables and getDBVersion.
 */
package com.tencent.grobot.nb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.grobot.db.SqliteHelper;

public class NBHelper extends SqliteHelper {

  public static final String DB_NAME = "grobot_nb.db";
  public static final int DB_VERSION = 1;

  /**
   * The name and factory arguments are not passed on: the file is always DB_NAME with a null
   * factory, and only version is forwarded.
   */
  public NBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, DB_NAME, null, version);
  }

  public static final Class<?>[] TABLESS = {
      NBDataTabel.class,
  };

  public static volatile NBHelper instance = null;

  /**
   * Synchronized so that concurrent first calls create a single instance. Later calls return that
   * instance and ignore context.
   */
  public static synchronized SqliteHelper get(Context context) {
    if (instance == null) {
      instance = new NBHelper(context, DB_NAME, null, DB_VERSION);
    }
    return instance;
  }

  @Override
  public int getDBVersion() {
    return DB_VERSION;
  }

  @Override
  public Class<?>[] getTables() {
    return TABLESS;
  }
}
