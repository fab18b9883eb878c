/*
 * Holds a task-query reply: a result code, a message, the local public IP and a list of task
 * entries. parseJson fills these from a JSON object and hands each element of its "task" array to
 * CCTaskConfigSub.
 */
package com.tencent.gcloud.transceivertool.json;

import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCTaskConfig {
    public int code;  //错误码
    public String message; //错误信息
    public String ip;  //本地外网ip
    public List<CCTaskConfigSub> task; //任务队列

    //默认构造函数
    public CCTaskConfig() {
        // code stays -1 until parseJson reads a value for it.
        code = -1;
        message = "";
        ip = "";
        task = new ArrayList<CCTaskConfigSub>();
    }

    /**
     * All four keys are required. A missing or mistyped key stops parsing at that point and
     * returns false, and fields and tasks read before it stay set. Each entry's own parse result
     * is not checked, so the entry is added to task whether or not its own parse succeeded.
     */
    public boolean parseJson(JSONObject root) {
        boolean bOk = true;
        try {
            code = root.getInt("code");
            message = root.getString("message");
            ip = root.getString("ip");
            JSONArray jsonArray = root.getJSONArray("task");
            for (int i = 0; i < jsonArray.length(); ++i) {
                CCTaskConfigSub subConfig = new CCTaskConfigSub();
                subConfig.parseJson((JSONObject)jsonArray.get(i));
                task.add(subConfig);
            }
        } catch (JSONException e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[CCTaskConfig.parseJson]\n" + e.toString());
            bOk = false;
        }
        return bOk;
    }
}
