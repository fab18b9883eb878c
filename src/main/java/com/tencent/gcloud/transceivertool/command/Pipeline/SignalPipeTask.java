package com.tencent.gcloud.transceivertool.command.Pipeline;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.command.TNetCommandTask;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;
import com.tencent.gcloud.transceivertool.report.ReportBase;
import com.tencent.gcloud.transceivertool.util.CosSigUtil;
import com.tencent.gcloud.transceivertool.util.FileUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignalPipeTask extends TNetCommandTask{

    private String TAG = ConfigConsts.LOG_TAG;

    /**
     * eventType becomes both name and the event_type field, and pipeId becomes type, which
     * reportResult later passes to report2Tdm. msg is copied with putAll, so a null msg throws
     * NullPointerException here.
     */
    public SignalPipeTask(String eventType,long taskId, String pipeId,Map<String, String> msg) {
        this.name = eventType;
        this.taskID = taskId;
        this.type = pipeId;
        this.result = new HashMap<String, String>();
        this.data = new HashMap<String, String>();
        this.data.putAll(msg);
        this.result.put("taskid",String.valueOf(taskId));
        // event_id is generated once per task instance, so re-running the same object keeps the
        // same id.
        this.result.put("event_id", CosSigUtil.getUUID());
        this.result.put("event_type", eventType);
        this.result.put("client_addr","");
        this.result.put("network_type","");
        this.result.put("signal_name","");
        this.result.put("signal_time","");
        this.result.put("signal_result","");
        this.result.put("event_code","");
        this.result.put("event_total_time","");
    }

    /**
     * True when the device API level is at least ConfigConsts.MIN_OSVERSON.
     */
    private boolean checkOSVerion() {
    	 if (Build.VERSION.SDK_INT>= ConfigConsts.MIN_OSVERSON){
         	return true;
         }
    	 return false;
    	
    }
    
    /**
     * Deletes the debug log file under the external files dir, then turns off all LogUtil log
     * modes. Returns an ErrorCode key: init-invalid without an app context, system-IO on any
     * exception, otherwise success.
     */
    private int closeSDKLogMode(){
        Context ctx = TransceiverManager.getInstance().getAppContext();

        if (ctx == null){
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        try {
            String path = FileUtil.getExFileDir(ctx) + "/" + ConfigConsts.DEBUG_LOG_FILE;

            File f = new File(path);
            if (f.exists()){
                f.delete();
            }

            LogUtil.closeAllLogMode();
            Log.i(TAG,"[SignalPipeTask.closeSDKLogMode]关闭SDK日志模式成功");
        }catch (Exception e){
            LogUtil.e(TAG, String.format("[SignalPipeTask.closeSDKLogMode]%s",e.toString()));
            return ErrorCode.ERROR_SYSTEM_IO.getKey();
        }

        return ErrorCode.SUCCESS.getKey();
    }


    /**
     * Ensures the debug log file exists and raises LogUtil to VERBOSE only when checkDebugLogFile
     * accepts it. Success is returned even if that check rejects the file; only a missing context
     * or an exception changes the code.
     */
    private int openSDKLogMode(){
        Context ctx = TransceiverManager.getInstance().getAppContext();

        if (ctx == null){
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        try {
            String path = FileUtil.getExFileDir(ctx) + "/" + ConfigConsts.DEBUG_LOG_FILE;

            File f = new File(path);
            if (!f.exists()){
                f.createNewFile();
            }

            if (LogUtil.checkDebugLogFile(path)){
                LogUtil.d(TAG,"[SignalPipeTask.openSDKLogMode]: found log file. logfile path: "+path);
                LogUtil.setLevel(Log.VERBOSE);
            }
        }catch (Exception e){
            LogUtil.e(TAG, String.format("[SignalPipeTask.openSDKLogMode]%s",e.toString()));
            return ErrorCode.ERROR_SYSTEM_IO.getKey();
        }

        LogUtil.i(TAG,"[SignalPipeTask.openSDKLogMode]开启SDK日志模式成功");
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Requires a "type" key, whose value is not inspected, and a non-null "signal" of 1 to 25
     * characters. An empty signal or one of 26 characters fails.
     */
    @Override
    public boolean checkParamValid() {
        if (data == null){
            return false;
        }

        if (!data.containsKey("type")){
            return false;
        }
        
        if (!data.containsKey("signal")){
            return false;
        }else {
            if(data.get("signal")!=null){
                if(data.get("signal").length()<1||data.get("signal").length()>25){
                    return false;
                }
            }else{
                return false;
            }
        }
        return true;
    }

    @Override
    public void executeTask() {
        // Taken before the status check so event_total_time covers the whole call.
        long startTimeMs = System.currentTimeMillis();

        //status check in trasfer stage
        if (status == TaskStatus.TODO.getKey()) {
            status = TaskStatus.DOING.getKey();
        } else if (status == TaskStatus.DOING.getKey()) {
            status = TaskStatus.REDO.getKey();
        } else if (status == TaskStatus.REDO.getKey()) {
            //PASS
        } else {
            // Any other status, such as DONE or FAILED, is refused before executeCount is touched.
            // Because this return sits outside the try, event_code and event_total_time stay
            // empty.
            LogUtil.e(TAG, String.format("[SignalPipeTask.executeTask] Taskid=%d " +
                    "current status %d can not execute here,so this task is discarded!", taskID, status));
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
            return;
        }
        //任务开始执行啦
        LogUtil.i(TAG, String.format("[SignalPipeTask.executeTask] Taskid=%d Begin," +
                "Current status is %d ", taskID, status));

        LogUtil.i(TAG, String.format("[SignalPipeTask.executeTask] Taskid=%d Detail: \ntaskid=%d\n name=%s\n type=%s\n msg=%s",
                taskID,
                taskID,
                name,
                type,
                data.toString()
        ));

        try {

            // Incremented before the comparison, so a cap of N lets N runs through and discards
            // run N+1.
            this.executeCount++;

            if (this.executeCount > ConfigConsts.MAX_EXECUTE_COUNT) {
                LogUtil.e(TAG, String.format("[SignalPipeTask.executeTask] Taskid=%d Discard: it has run %d times", taskID, this.executeCount));
                this.status = TaskStatus.DISCARD.getKey();
                this.errorCode = ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey();
                return;
            }

            //CHECK PARAM
            if (!checkParamValid()) {
                LogUtil.e(TAG, String.format("[SignalPipeTask.executeTask] Taskid=%d Failed: CheckParamValid fail", taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }

            //CHECK OSVERSION
            if (!checkOSVerion()) {
                LogUtil.e(TAG, String.format("[SignalPipeTask.executeTask] Taskid=%d Failed: CheckOSVerion fail", taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_OSVERSION_UNSUPPORT.getKey();
                return;
            }
            //刷新网络信息
            TransceiverManager.getInstance().refreshNetworkInfo();
            
            String signalName= data.get("signal");

            if (signalName == null) {
                LogUtil.e(TAG, String.format("[SignalPipeTask.executeTask] Taskid=%d Failed: CheckContext fail", taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_AUTH_DECRYPT.getKey();
                return;
            }
            // Case-insensitive, so the reserved name matches in any letter case.
            if (signalName.compareToIgnoreCase(ConfigConsts.SDK_OPEN_LOG) == 0) {
                LogUtil.i(TAG,String.format("[SignalPipeTask.executeTask] Taskid=%d signalName=%s:sdk openSDKLogMode execute begin ", taskID,signalName));
                long beginMs = System.currentTimeMillis();
                int error = openSDKLogMode();
                long execTime = System.currentTimeMillis() - beginMs;
                // signal_time measures only the handler call. signal_result carries the handler's
                // own code, while errorCode reports SUCCESS because the signal was dispatched,
                // whatever the handler returned.
                this.result.put("signal_time",String.valueOf(execTime));
                LogUtil.i(TAG,String.format("[SignalPipeTask.executeTask] Taskid=%d signalName=%s:sdk openSDKLogMode execute end ", taskID,signalName));
                this.result.put("signal_result",String.valueOf(error));
                
                this.errorCode = ErrorCode.SUCCESS.getKey();

            } else if (signalName.compareToIgnoreCase(ConfigConsts.SDK_CLOSE_LOG) == 0) {
                LogUtil.i(TAG,String.format("[SignalPipeTask.executeTask] Taskid=%d signalName=%s:sdk closeSDKLogMode execute begin ", taskID,signalName));
                long beginMs = System.currentTimeMillis();
                int error = closeSDKLogMode();
                long execTime = System.currentTimeMillis() - beginMs;
                this.result.put("signal_time",String.valueOf(execTime));
                LogUtil.i(TAG,String.format("[SignalPipeTask.executeTask] Taskid=%d signalName=%s:sdk closeSDKLogMode execute end ", taskID,signalName));
                this.result.put("signal_result",String.valueOf(error));
                this.errorCode = ErrorCode.SUCCESS.getKey();

            } else {
                // With no callback registered, signal_time is "0" and both signal_result and
                // errorCode hold ERROR_PROCESS_NO_CMD, yet status still reaches DONE below, so the
                // result is reported.
                if (TransceiverManager.getInstance().signalPipeCallback == null) {
                    LogUtil.i(TAG, String.format("[SignalPipeTask.executeTask] Taskid=%d Fail:game callback unregisted ", taskID));
                    this.result.put("signal_time","0");
                    this.result.put("signal_result",ErrorCode.ERROR_PROCESS_NO_CMD.getKeyStr());
                    this.errorCode = ErrorCode.ERROR_PROCESS_NO_CMD.getKey();

                } else {
                    LogUtil.i(TAG,String.format("[SignalPipeTask.executeTask] Taskid=%d signalName=%s:game callback execute begin ", taskID,signalName));
                    //解析到指令中的参数后调用游戏实现的类
                    long beginMs = System.currentTimeMillis();
                    // The callback receives a JSON string of the form {"signalpipe": name}.
                    // JSONObject.put declares JSONException, which the catch below turns into a
                    // failed task.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("signalpipe",signalName);
                    int error = TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(jsonObject.toString());
                    long execTime = System.currentTimeMillis() - beginMs;
                    this.result.put("signal_time",String.valueOf(execTime));
                    LogUtil.i(TAG,String.format("[SignalPipeTask.executeTask] Taskid=%d signalName=%s:game callback execute end ", taskID,signalName));
                    this.result.put("signal_result",String.valueOf(error));

                    this.errorCode = ErrorCode.SUCCESS.getKey();
                }
            }
            // Network fields are read after the refreshNetworkInfo call earlier in this run. They
            // are filled only on this completed path; early returns leave them as "".
            this.result.put("client_addr",TransceiverManager.getInstance().localIp4);
            this.result.put("network_type",TransceiverManager.getInstance().netaccesstype);
            this.result.put("signal_name",signalName);
            
            this.status = TaskStatus.DONE.getKey();

        } catch (Exception e) {
            // Any exception, including one thrown by the game callback, ends the task as FAILED
            // with the generic unknown code.
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.i(TAG, String.format("[SignalPipeTask.executeTask] Taskid=%d Fail:\n%s ", taskID,e.toString()));
        }finally {
            LogUtil.i(TAG, String.format("[SignalPipeTask.executeTask] Taskid=%d End ", taskID));
            // finally also runs for the returns inside the try (retry cap, bad params, OS level),
            // so those outcomes still record event_code and the elapsed time.
            this.result.put("event_code",String.valueOf(errorCode));
            long endTimeMs = System.currentTimeMillis();
            this.result.put("event_total_time",String.valueOf(endTimeMs-startTimeMs));
        }
    }

    @Override
    public void reportResult() {
        LogUtil.i(TAG, "report status=" + status);
        // Pending statuses and UPLOAD are skipped. DONE, FAILED, DISCARD or any other status sends
        // result once, and switching to UPLOAD afterwards keeps repeated calls from reporting it
        // again.
        if (status == TaskStatus.UPLOAD.getKey() ||
                status == TaskStatus.REDO.getKey() ||
                status == TaskStatus.DOING.getKey() ||
                status == TaskStatus.TODO.getKey()) {
            // not finished or already uploaded: nothing to report
        } else {
            ReportBase.getInstance().report2Tdm(this.type, this.result);
            status = TaskStatus.UPLOAD.getKey();
            return;
        }
    }

}
