package com.tencent.gcloud.transceivertool.command;

import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;

import java.util.HashMap;

/**
 * One task of TransceiverManager's list: it starts TODO, executeTask moves it on, and reportResult
 * sends its result once it has ended.
 */
public abstract class TNetCommandTask {
    protected String TAG = ConfigConsts.LOG_TAG;
    protected String name;
    protected String type;
    protected long taskID;
    protected HashMap<String, String> data;
    protected HashMap<String, String> result;
    public int status = TaskStatus.TODO.getKey();
    protected int errorCode = ErrorCode.SUCCESS.getKey();
    protected int executeCount = 0;

    public abstract boolean checkParamValid();

    public abstract void executeTask();

    public abstract void reportResult();
}
