/*
 * Turns one init request into a queue of follow-up tasks by posting device and network details to
 * a cloud config endpoint. executeTask builds the request from TransceiverManager state and passes
 * it to queryTaskFromCloud. That method parses the reply and adds up to ConfigConsts.MAX_TASK_NUM
 * tasks of known names to the manager's task list. After a successful reply, prepareAutoDns may
 * queue one AutoDnsTask. The task moves through TaskStatus values, records its timings in result,
 * and reportResult uploads result once the task has reached a final status.
 */
package com.tencent.gcloud.transceivertool.command.AutoTask;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.command.DetectNet.BoceTask;
import com.tencent.gcloud.transceivertool.command.DetectNet.HttpBoceTask;
import com.tencent.gcloud.transceivertool.command.DetectNet.PingTask;
import com.tencent.gcloud.transceivertool.command.DetectNet.TracertTask;
import com.tencent.gcloud.transceivertool.command.Pipeline.SignalPipeTask;
import com.tencent.gcloud.transceivertool.command.TNetCommandTask;
import com.tencent.gcloud.transceivertool.command.TransferFile.TransferFileTask;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;
import com.tencent.gcloud.transceivertool.json.CCTaskConfig;
import com.tencent.gcloud.transceivertool.json.CCTaskConfigSub;
import com.tencent.gcloud.transceivertool.json.CCTaskReq;
import com.tencent.gcloud.transceivertool.report.ReportBase;
import com.tencent.gcloud.transceivertool.util.CosSigUtil;
import com.tencent.gcloud.transceivertool.util.HttpUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AutoInitTask extends TNetCommandTask {
    /**
     * Copies the caller's entries into a new map, so later changes to the caller's map do not
     * reach this task.
     */
    public AutoInitTask(String name, long taskid, String type, HashMap<String, String> data) {
        this.name=name;
        this.taskID=taskid;
        this.type=type;
        this.data=new HashMap<>();
        this.data.putAll(data);
        this.result = new HashMap<>();
        // Stays empty unless a response is parsed far enough to read its code.
        result.put("response_code","");//结果返回码

    }

    @Override
    public boolean checkParamValid() {
        // Accepts any data, because the request is built from manager state rather than from the
        // task's own map.
        return true;
    }

    /**
     * Returns the milliseconds spent resolving randomUrl, or 0 when no lookup runs; executeTask
     * subtracts this value from its total to get http_time.
     */
    private long prepareAutoDns(){
        long costTime=0;
        if (TransceiverManager.getInstance().randomUrl!=null){
            // A lookup runs only when randomUrl has been set and no IPv4 local DNS is known yet; a
            // value of one character or fewer counts as unknown.
            if (TransceiverManager.getInstance().localDns4==null ||
                    TransceiverManager.getInstance().localDns4.length()<=1){
                LogUtil.i(TAG, String.format("[AutoInitTask.prepareAutoDns] randomUrl = %s", TransceiverManager.getInstance().randomUrl));
                long startTime = System.currentTimeMillis();
                try {
                    // The resolved address is not kept; the call only has to complete without
                    // throwing before the AutoDnsTask is queued.
                    InetAddress.getByName(TransceiverManager.getInstance().randomUrl);
                    // If tasks are already waiting, the DNS task goes in at index 1; if the list
                    // is empty, it is added with -1, like the other adds.
                    if (TransceiverManager.getInstance().getTaskListSize()>0){
                        TransceiverManager.getInstance().addTaskList(1,new AutoDnsTask("dns",1,"dns",new HashMap<String, String>()));
                    }else{
                        TransceiverManager.getInstance().addTaskList(-1,new AutoDnsTask("dns",1,"dns",new HashMap<String, String>()));
                    }
                } catch (Exception e) {
                    // A failed lookup queues no AutoDnsTask, but its elapsed time is still
                    // measured and returned.
                    LogUtil.i(TAG,"[AutoInitTask.prepareAutoDns] InetAddress.getByName timeout");
                }
                costTime = System.currentTimeMillis()-startTime;
                LogUtil.i(TAG,String.format("[AutoInitTask.prepareAutoDns] getByName cost time is %d",costTime));
            }
        }
        return costTime;
    }

    /**
     * Returns true only when the response is non-null and the whole parse-and-enqueue loop
     * finishes. Otherwise it sets errorCode, which executeTask reads to choose between REDO and
     * FAILED.
     */
    private boolean queryTaskFromCloud(String cloudconfigUrl,String postMsg){
        // Names accepted for probe tasks; log and signal are matched before this list is checked.
        // A listed name that matches none of the four probe branches below still sets randomUrl
        // but queues nothing.
        List<String> validCMD=new ArrayList<>(10);
        validCMD.add("ldns");
        validCMD.add("ping");
        validCMD.add("boce");
        validCMD.add("httpboce");
        validCMD.add("signal");
        validCMD.add("tracert");
        boolean res = false;
        CCTaskConfig cCTaskConfig=new CCTaskConfig();
        HttpUtil http =new HttpUtil();
        http.setmConnectTimeout(ConfigConsts.MAX_HTTPSTIME);
        http.setmReadTimeout(ConfigConsts.MAX_HTTPSTIME);
        String response = http.post(cloudconfigUrl,postMsg);
        LogUtil.i(TAG,String.format("[AutoInitTask.queryTaskFromCloud] cloudconfig response:%s\n",response));
        // A null body becomes ERROR_HTTP_RESP_NULL, which executeTask turns into REDO so the query
        // can run again.
        if (response == null){
            errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
            TransceiverManager.getInstance().cloudConfigResp = "null";
        }else {
            try{
                // The raw text is stored before parsing, so the manager keeps it even when the
                // JSON turns out to be invalid.
                TransceiverManager.getInstance().cloudConfigResp = response;
                JSONObject json=new JSONObject(response);
                cCTaskConfig.parseJson(json);
                result.put("response_code",String.valueOf(cCTaskConfig.code));//结果返回码
                TransceiverManager.getInstance().localIp4=cCTaskConfig.ip;
                // Caps how many tasks are taken. For example, with 3 tasks in the reply and a
                // larger cap, processNum is 3; with more tasks than the cap, only the first
                // MAX_TASK_NUM are used.
                int processNum=ConfigConsts.MAX_TASK_NUM;
                if ((cCTaskConfig.task.size())>ConfigConsts.MAX_TASK_NUM){
                    processNum=ConfigConsts.MAX_TASK_NUM;
                }else{
                    processNum=cCTaskConfig.task.size();
                }
                List<CCTaskConfigSub> taskDetail = cCTaskConfig.task.subList(0,processNum);
                for (CCTaskConfigSub each:taskDetail
                ) {
                    // Name matching ignores case, so "LOG" and "log" both create a
                    // TransferFileTask.
                    if (each.name.compareToIgnoreCase("log") == 0) {
                        TransceiverManager.getInstance().addTaskList(-1, new TransferFileTask(each.name, each.taskID, "log", each.msg));
                    }else if (each.name.compareToIgnoreCase("signal") == 0) {
                        TransceiverManager.getInstance().addTaskList(-1, new SignalPipeTask(each.name, each.taskID, "signal", each.msg));
                    }else if (validCMD.contains(each.name.toLowerCase())) {
                        // The random host name is built from a UUID once and then reused;
                        // prepareAutoDns resolves it after the reply.
                        if (TransceiverManager.getInstance().randomUrl==null){

                            TransceiverManager.getInstance().randomUrl=String.format("%s.probe.example", CosSigUtil.getUUID());
                        }

                        if (each.name.compareToIgnoreCase("ping") == 0) {
                            TransceiverManager.getInstance().addTaskList(-1, new PingTask(each.name, each.taskID, "ping", each.msg));
                        }else if (each.name.compareToIgnoreCase("boce") == 0) {
                            TransceiverManager.getInstance().addTaskList(-1, new BoceTask(each.name, each.taskID, "boce", each.msg));
                        }else if (each.name.compareToIgnoreCase("httpboce") == 0) {
                            TransceiverManager.getInstance().addTaskList(-1, new HttpBoceTask(each.name, each.taskID, "httpboce", each.msg));
                        }else if (each.name.compareToIgnoreCase("tracert") == 0){
                            TransceiverManager.getInstance().addTaskList(-1, new TracertTask(each.name, each.taskID, "tracert", each.msg));
                        }
                    } else {
                        LogUtil.i(TAG,String.format("[AutoInitTask.queryTaskFromCloud] unsupport task type %s",each.name));
                    }
                }
                res = true;
            }catch (Exception e){//解析
                LogUtil.e(TAG,"[AutoInitTask.queryTaskFromCloud] Parse Remote response Fail!");
                e.printStackTrace();
                errorCode = ErrorCode.ERROR_DATA_INIT_PARSE.getKey();
            }
        }
        return res;
    }

    /**
     * 执行任务
     */
    @Override
    public void executeTask(){
        long dnsCost=0;
        // The run count is checked before any status change, so a discarded task never enters
        // DOING or REDO.
        executeCount++;
        if (executeCount > ConfigConsts.MAX_EXECUTE_COUNT){
            LogUtil.e(TAG,String.format("[AutoInitTask.executeTask] Taskid=%d Discard: it has run %d times",taskID,executeCount));
            status=TaskStatus.DISCARD.getKey();
            errorCode=ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey();
            return;
        }
        long startTime=System.currentTimeMillis();
        if (status==TaskStatus.TODO.getKey()){
            status = TaskStatus.DOING.getKey();
        }else if (status==TaskStatus.DOING.getKey()){
            status = TaskStatus.REDO.getKey();
        }else if (status!=TaskStatus.REDO.getKey()){
            LogUtil.e(TAG,String.format("[AutoInitTask.executeTask] Taskid=%d current status %d can not execute here,so this task is discarded!",taskID, status));
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
            return ;
        }
        LogUtil.i(TAG,String.format("[AutoInitTask.executeTask] Taskid=%d Begin,Current status is %d ",taskID,status));
        LogUtil.i(TAG,String.format("[AutoInitTask.executeTask] Taskid=%d Detail: \ntaskid=%d\n name=%s\n type=%s\n msg=%s",taskID,taskID,name,type,data.toString()));
        if (checkParamValid()==false) {
            errorCode=ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
        }else{
            // Network info is refreshed first, so the request carries the current protocol and
            // access types.
            TransceiverManager.getInstance().refreshNetworkInfo();
            CCTaskReq cCTaskReq=new CCTaskReq(TransceiverManager.getInstance().openid,
                    TransceiverManager.getInstance().version,
                    TransceiverManager.getInstance().netprottype,
                    TransceiverManager.getInstance().netaccesstype,
                    TransceiverManager.getInstance().appid);
            String cloudConfigUrl = ConfigConsts.RELEASE_CLOUDCONFIG_URL;//默认正式环境
            String postMsg=cCTaskReq.generatePostParam();
            // A request that cannot be built is final (FAILED), not retried.
            if (postMsg==null){
                LogUtil.e(TAG,String.format("[AutoInitTask.executeTask] Taskid=%d Failed,generate request info failed ",taskID));
                status= TaskStatus.FAILED.getKey();
                errorCode=ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
            }else{
                LogUtil.i(TAG,String.format("[AutoInitTask.executeTask] Taskid=%d  request info \n%s ",taskID,postMsg));
                if (queryTaskFromCloud(cloudConfigUrl,postMsg)){
                    status = TaskStatus.DONE.getKey();
                    errorCode = ErrorCode.SUCCESS.getKey();
                    // Runs only after a good reply, because that reply may have just set
                    // randomUrl.
                    dnsCost = prepareAutoDns();
                }else{
                    // Only a missing response is retried; parse errors leave the task FAILED.
                    if (errorCode==ErrorCode.ERROR_HTTP_RESP_NULL.getKey()){
                        status = TaskStatus.REDO.getKey();
                        LogUtil.e(TAG,String.format("[AutoInitTask.executeTask] Taskid=%d Failed,response info is null ",taskID));
                    }else {
                        status = TaskStatus.FAILED.getKey();
                        LogUtil.e(TAG,String.format("[AutoInitTask.executeTask] Taskid=%d Failed,parse response info failed ",taskID));
                    }
                }
            }
            long endTime = System.currentTimeMillis();
            // takeTime covers the whole run, including network refresh and DNS. For example, 500
            // ms in total with 120 ms of DNS gives http_time 380.
            long takeTime = endTime-startTime;
            LogUtil.i(TAG,String.format("[AutoInitTask.init] process done,cost %dms,errorCode=%d",takeTime,errorCode));
            // Counts every task in the manager's list, not only the tasks this reply added.
            result.put("task_num",String.valueOf(TransceiverManager.getInstance().getTaskListSize()));
            result.put("ldns_time",String.valueOf(dnsCost));
            result.put("http_time",String.valueOf((takeTime-dnsCost)));
            result.put("event_code",String.valueOf(errorCode));//错误码
            result.put("event_total_time",String.valueOf(takeTime));//结果总耗时
            // Stamped after every outcome of the request, whether DONE, REDO or FAILED.
            TransceiverManager.getInstance().lastQueryTaskCloudTime=System.currentTimeMillis();
        }
    }

    /**
     * 上传结果
     */
    @Override
    public void reportResult(){
        LogUtil.i(TAG,"report status="+status);
        // Reports only from a final status such as DONE, FAILED or DISCARD. It then marks the task
        // UPLOAD, so a second call sends nothing.
        if (status!= TaskStatus.UPLOAD.getKey()&&status!= TaskStatus.REDO.getKey()&&
                status!= TaskStatus.DOING.getKey()&&status!=TaskStatus.TODO.getKey()){
            ReportBase.getInstance().report2Tdm(type,result);
            status= TaskStatus.UPLOAD.getKey();
        }
    }
}
