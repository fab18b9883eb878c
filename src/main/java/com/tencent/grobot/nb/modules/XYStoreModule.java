/*
 * Lets Hippy scripts keep a per-account message store in NBDataTabel, split into named groups.
 * Each call builds the key from the account id, an underscore and the group, so save, load and
 * delete touch only the current account's rows. save and loadMsg use the group named default. The
 * table object is created lazily on first use and kept in the field.
 */
package com.tencent.grobot.nb.modules;

import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.nb.db.NBDataTabel;
import com.tencent.grobot.nb.model.NBStoreModel;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.util.ArrayList;
import java.util.List;

@HippyNativeModule(name = "XYStoreModule")
public class XYStoreModule extends HippyNativeModuleBase {

  NBDataTabel nbDataTabel;
  static final String CLASSNAME = "XYStoreModule";

  public XYStoreModule(HippyEngineContext context) {
    super(context);
    TLog.e(CLASSNAME, "Enter");
  }

  /**
   * For example, account id 42 and group chat give the key 42_chat.
   */
  public String getStoreKey(String group) {
    return GRobotApplication.getInstance().getAccountId() + "_" + group;
  }

  @HippyMethod(name = "save")
  public void save(HippyArray data, Promise promise) {
    saveWithGroup(data, "default", promise);
  }

  @HippyMethod(name = "saveWithGroup")
  public void saveWithGroup(HippyArray data, String group, Promise promise) {
    TLog.e(CLASSNAME, "saveWithGroup : size = " + (data == null ? 0 : data.size()));
    if (nbDataTabel == null) {
      nbDataTabel = new NBDataTabel();
    }

    // A null or empty array resolves 0 without touching the database.
    if (data == null || data.size() == 0) {
      promise.resolve(0);
      return;
    }

    List<NBStoreModel> list = new ArrayList<>();
    int i = 0;
    for (i = 0;i < data.size();i++) {
      HippyMap map = data.getMap(i);
      if (map == null) {
        continue;
      }
      NBStoreModel model = new NBStoreModel();

      // Adding the array index spreads items that share one timestamp. Three items all stamped
      // 1000 are stored as 1000, 1001 and 1002, so their order survives the sort in
      // loadMsgWithGroup. Skipped null entries still use up an index.
      model.timestamp = map.getLong("timestamp") + i;
      model.value = map.getString("value");
      list.add(model);
    }

    if (list.size() > 0) {
      nbDataTabel.saveDatasToDB(getStoreKey(group), list);
    }
    // The resolved count is the number of non-null entries, not the value returned by
    // saveDatasToDB.
    promise.resolve(list.size());
  }

  @HippyMethod(name = "loadMsg")
  public void loadMsg(int count, long timestamp, Promise promise) {
    loadMsgWithGroup(count,"default", timestamp, promise);
  }

  @HippyMethod(name = "loadMsgWithGroup")
  public void loadMsgWithGroup(int count, String group, long timestamp, Promise promise) {
    TLog.e(CLASSNAME, "loadMsg : timestamp = " + timestamp);
    if (nbDataTabel == null) {
      nbDataTabel = new NBDataTabel();
    }

    ArrayList<NBStoreModel> list = nbDataTabel.getDatasFromDB(getStoreKey(group), timestamp, count);

    HippyArray data = new HippyArray();
    // An empty result rejects with code 1 instead of resolving an empty array, so scripts see the
    // end of the stored messages as a rejection.
    if (list != null && list.size() > 0) {
      for (NBStoreModel v : list) {
        HippyMap map = new HippyMap();
        map.pushLong("timestamp", v.timestamp);
        map.pushString("value", v.value);
        data.pushMap(map);
      }
      promise.resolve(data);
    } else {
      HippyMap map = new HippyMap();
      map.pushString("code", "1");
      promise.reject(map);
    }
  }

  @HippyMethod(name = "delete")
  public void delete(long timestamp, Promise promise) {
    TLog.e(CLASSNAME, "delete ");
    if (nbDataTabel == null) {
      nbDataTabel = new NBDataTabel();
    }

    // Deletion always uses the default group: it removes that group's rows older than timestamp
    // and resolves the deleted row count.
    promise.resolve(nbDataTabel.deleteData(getStoreKey("default"), timestamp));
  }
}
