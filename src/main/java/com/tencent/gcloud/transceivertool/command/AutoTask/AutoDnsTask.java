/*
 * Looks up the local DNS result for the host in TransceiverManager.randomUrl by sending it,
 * Base64-encoded, to the LDNS host URL and storing the reply in localDns4. Before that, it fetches
 * the device's IPv6 address into localIp6 when the network protocol contains "6". executeTask
 * records the outcome in status and errorCode: DONE, REDO on an empty reply, FAILED on bad
 * parameters or an exception, and DISCARD past the attempt limit. reportResult then moves final
 * states to UPLOAD and leaves REDO pending, so the worker loop runs the task again.
 */
package com.tencent.gcloud.transceivertool.command.AutoTask;

import android.util.Base64;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.command.TNetCommandTask;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;
import com.tencent.gcloud.transceivertool.util.HttpUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.util.HashMap;

public class AutoDnsTask extends TNetCommandTask {

    /**
     * Copies the caller's entries into a new map, so later changes to that map do not reach the
     * task.
     */
    public AutoDnsTask(String name, long taskID, String type, HashMap<String, String> map) {
        this.name = name;
        this.taskID = taskID;
        this.type = type;
        this.data = new HashMap<>();
        this.data.putAll(map);
        this.result = new HashMap<>();
    }

    @Override
    public boolean checkParamValid() {

        // Without a target host there is nothing to resolve, so executeTask fails before making
        // any request.
        return TransceiverManager.getInstance().randomUrl != null;
    }

    @Override
    public void executeTask() {

        this.status = TaskStatus.DOING.getKey();
        LogUtil.i(TAG, String.format("[AutoDnsTask.executeTask] Begin! "));

        try {
            // Counted before any other check, so every call uses up an attempt, including failed
            // ones; for example, if MAX_EXECUTE_COUNT were 3, the fourth call would discard the
            // task.
            this.executeCount++;
            if (this.executeCount > ConfigConsts.MAX_EXECUTE_COUNT) {
                LogUtil.e(TAG, String.format("[AutoDnsTask.executeTask] Taskid=%d Discard: it has run %d times", this.taskID, this.executeCount));
                this.status = TaskStatus.DISCARD.getKey();
                this.errorCode = ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey();
                return;
            }

            if (!this.checkParamValid()) {
                LogUtil.e(TAG, String.format("[AutoDnsTask.executeTask] Taskid=%d Failed: CheckParamValid fail", this.taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }

            String destHost = TransceiverManager.getInstance().randomUrl;


            HttpUtil httpUtil = new HttpUtil();

            httpUtil.setmConnectTimeout(ConfigConsts.MAX_HTTPSTIME);

            httpUtil.setmReadTimeout(ConfigConsts.MAX_HTTPSTIME);

            //check current protocol type
            if(TransceiverManager.getInstance().netprottype.contains("6")) {
                LogUtil.i(TAG, "[AutoDnsTask.executeTask]  begin get v6ip http request:");

                String v6ipurl = ConfigConsts.RELEASE_V6IP_HOST_URL;

                String v6ipresp = httpUtil.get(v6ipurl);

                LogUtil.i(TAG, "[AutoDnsTask.executeTask] v6ip url :" + v6ipurl);

                LogUtil.i(TAG, "[AutoDnsTask.executeTask] getip response:" + v6ipresp);

                // Stored only when the reply contains ':', as any IPv6 address does; a null or
                // colon-free reply keeps the previous value and does not change the task status.
                if (v6ipresp != null && v6ipresp.contains(":")) {
                    TransceiverManager.getInstance().localIp6 = v6ipresp;
                }
            }
            String format = "%s?domain=%s";

            // NO_WRAP keeps the encoding on one line; for example, host "ab" becomes "YWI=",
            // giving "<LDNS url>?domain=YWI=".
            String autoDns = String.format(format, ConfigConsts.RELEASE_LDNS_HOST_URL, Base64.encodeToString(destHost.getBytes(), Base64.NO_WRAP));

            LogUtil.i(TAG, "[AutoDnsTask.executeTask] autodns url :" + autoDns);

            // If stop() interrupts the worker here, sleep throws InterruptedException and the
            // catch below marks the task FAILED.
            Thread.sleep(ConfigConsts.MAX_SLEEPTIME);

            String autodns_resp = httpUtil.get(autoDns);

            // An empty or missing reply is treated as retryable: REDO keeps the task pending, so
            // the worker calls executeTask again.
            if (autodns_resp == null || autodns_resp.length() <= 0) {
                LogUtil.e(TAG, "[AutoDnsTask.executeTask] Fail: autodns result is null");
                this.status = TaskStatus.REDO.getKey();
                this.errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                return;
            }

            LogUtil.i(TAG, "[AutoDnsTask.executeTask] dns response:" + autodns_resp);
            TransceiverManager.getInstance().localDns4 = autodns_resp;
            this.status = TaskStatus.DONE.getKey();
            this.errorCode = ErrorCode.SUCCESS.getKey();
        } catch (Exception e) {
            LogUtil.e(TAG, "[AutoDnsTask.executeTask] Fail:\n" + e.toString());
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
        } finally {
            LogUtil.i(TAG, "[AutoDnsTask.executeTask] Success:" + TransceiverManager.getInstance().localDns4);
        }
    }

    @Override
    public void reportResult() {
        LogUtil.i(TAG, "report status=" + this.status);
        // 已结束的任务标记为已上报
        if (this.status == TaskStatus.UPLOAD.getKey() ||
                this.status == TaskStatus.REDO.getKey() ||
                this.status == TaskStatus.DOING.getKey() ||
                this.status == TaskStatus.TODO.getKey()
                )
            return;
        else {
            // Reached for DONE, FAILED, DISCARD and any other final state; REDO and the
            // in-progress states returned above, so those tasks stay pending for another run.
            this.status = TaskStatus.UPLOAD.getKey();
        }

    }

}
