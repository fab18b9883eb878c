/*
 * Holds one task entry: a numeric ID, a name, and a flat string map of parameters copied from the
 * entry's "msg" object.
 */
package com.tencent.gcloud.transceivertool.json;

import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CCTaskConfigSub {
    public long taskID;
    public String name;
    public HashMap<String, String> msg;

    //默认构造函数
    public CCTaskConfigSub() {
        msg = new HashMap<String, String>();
    }


    /**
     * Returns false and logs when taskID, name or msg is missing or cannot be read as the expected
     * type. Keys copied into msg before the failure stay there.
     */
    public boolean parseJson(JSONObject root) {
        boolean bOk = true;
        try {
            taskID = root.getLong("taskID");
            name = root.getString("name");
            JSONObject moreMsg = root.getJSONObject("msg");
            Iterator<String> keys = moreMsg.keys();
            while( keys.hasNext() ) {
                String key = keys.next();
                // JSON null values are skipped, so such a key is absent from msg rather than
                // mapped to a string.
                if (!moreMsg.isNull(key))  {
                    msg.put(key, moreMsg.getString(key));
                }
            }
        } catch (JSONException e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[CCTaskConfigSub.parseJson]\n" + e.toString());
            bOk = false;
        }
        return bOk;
    }
}
