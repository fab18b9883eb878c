package com.tencent.gcloud.transceivertool;

import android.content.Context;

import com.tencent.gcloud.transceivertool.command.AutoTask.AutoInitTask;
import com.tencent.gcloud.transceivertool.command.TNetCommandTask;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;
import com.tencent.gcloud.transceivertool.report.ReportBase;
import com.tencent.gcloud.transceivertool.util.FileUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;
import com.tencent.gcloud.transceivertool.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class TransceiverManager {

    public String openid = "";
    public String version = ConfigConsts.VERSION;
    public String appid = "";
    public String netprottype = "";
    public String netaccesstype = "";
    /**
     * Stays null until AutoDnsTask stores a non-empty DNS response here, unlike the other network
     * fields, which start as empty strings.
     */
    public String localDns4 = null;
    public String localDns6 = "";
    public String localIp4 = "";
    public String localIp6 = "";

    // 待检测域名, AutoDnsTask 使用
    public String randomUrl = null;

    /**
     * Set once by init; a non-null value marks the manager as initialised, so any later init call
     * returns early.
     */
    private Context _context = null;
    private String TAG = ConfigConsts.LOG_TAG;

    /**
     * Nothing here removes tasks: finished ones stay with their final status, so the size counts
     * every task added since init.
     */
    private ArrayList<TNetCommandTask> taskList = new ArrayList<>();

    public String cloudConfigResp = "";

    // 最近一次从云端下载任务的时间
    public long lastQueryTaskCloudTime = 0;

    // Signal pipe callback
    public VmpCallback signalPipeCallback = null;

    private TransceiverManager() {

    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialisation makes that creation happen exactly once even across threads.
     */
    private static class TaskManagerInstance {
        private static final TransceiverManager INSTANCE = new TransceiverManager();
    }

    private Thread mThread = null;
    /**
     * Volatile so the worker loop sees stop() clearing it without any other synchronisation.
     */
    private volatile boolean runningFlag = false;

    /**
     * Get the TransceiverManager instance
     * @return the TransceiverManager instance
     */
    public static TransceiverManager getInstance() {

        return TaskManagerInstance.INSTANCE;
    }

    private int getUnexecuteTaskNum() {
        int count = 0;
        for (TNetCommandTask tnettask : taskList) {
            if (tnettask.status == TaskStatus.TODO.getKey() ||
                    tnettask.status == TaskStatus.DOING.getKey() ||
                    tnettask.status == TaskStatus.REDO.getKey()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Runs only the first pending task in list order and then reports it, so a task left in REDO
     * is picked again before any later task; for AutoDnsTask this repeats until its execute count
     * passes MAX_EXECUTE_COUNT and it becomes DISCARD.
     */
    private void executeSingleTask() {
        for (TNetCommandTask tnettask : taskList) {
            if (tnettask.status == TaskStatus.TODO.getKey() ||
                    tnettask.status == TaskStatus.DOING.getKey() ||
                    tnettask.status == TaskStatus.REDO.getKey()) {
                tnettask.executeTask();
                tnettask.reportResult();
                break;
            }
        }
    }

    /**
     * Raises the log level to 2 only when LogUtil.checkDebugLogFile accepts the debug log path
     * under the external files directory; otherwise the level is left as it is.
     */
    private void initLogMode() {
        String exFiledir = FileUtil.getExFileDir(_context);

        String debugLogFile = exFiledir + "/" + ConfigConsts.DEBUG_LOG_FILE;
        if (LogUtil.checkDebugLogFile(debugLogFile)) {
            LogUtil.d(TAG, "[TransceiverManager.checkLogMode]: found log file. logfile path: " + debugLogFile);
            LogUtil.setLevel(2);
        }
    }

    /**
     * Adds one fresh AutoInitTask only when no task is pending, the list is within
     * MAX_TASKLIST_SIZE and the last cloud query is old enough; it returns false at the first
     * check that fails.
     */
    private boolean rebuildTaskList() {

        // Check param
        int unexecuteTaskNum;
        if ((unexecuteTaskNum = getUnexecuteTaskNum()) > 0) {
            LogUtil.d(TAG, String.format("[TransceiverManager.rebuildTaskList] failed, unexecuteTaskNum(%d) is not 0", unexecuteTaskNum));
            return false;
        }

        if (taskList.size() > ConfigConsts.MAX_TASKLIST_SIZE) {
            LogUtil.d(TAG, String.format("[TransceiverManager.rebuildTaskList] failed, tasklist size(%d) is too long", taskList.size()));
            return false;
        }

        // 两次从云端请求任务的间隔小于ConfigConsts.MIN_QUERY_TASKCLOUD_INTERVAL, 就不再获取了
        long now = System.currentTimeMillis();
        // Example: with lastQueryTaskCloudTime 1000, an interval of 600000 and now 300000, 601000
        // > 300000, so the rebuild is refused.
        if (getInstance().lastQueryTaskCloudTime + ConfigConsts.MIN_QUERY_TASKCLOUD_INTERVAL > now) {
            LogUtil.d(TAG, String.format("[TransceiverManager.rebuildTaskList] failed, query too frequently; last is %d, current is %d, min is %d", getInstance().lastQueryTaskCloudTime, now, ConfigConsts.MIN_QUERY_TASKCLOUD_INTERVAL));
            return false;
        }

        HashMap<String, String> subDatMap = new HashMap<>();
        taskList.add(new AutoInitTask("sdk", 0, "sdk", subDatMap));//第一个任务初始化
        LogUtil.i(TAG, "[TransceiverManager.rebuildTaskList] success");
        return true;
    }

    /**
     * 获取任务列表大小
     */
    public int getTaskListSize() {
        return taskList.size();
    }

    /**
     * -1 appends; a positive position inserts before that index and shifts later tasks back. 0 and
     * any other negative value drop the task without a log, and a position past the list size
     * makes ArrayList.add throw IndexOutOfBoundsException.
     */
    public void  addTaskList(int position,TNetCommandTask tasks) {
        if (position == -1) {
            taskList.add(tasks);
        } else if (position > 0) {
            taskList.add(position, tasks);
        }
    }

    public  Context getAppContext(){
        return _context;
    }

    public String getExFileDir() {
        return FileUtil.getExFileDir(_context);
    }

    public String getGamePackageName() {
        if (_context == null) {
            return null;
        }

        return _context.getPackageName();
    }

    /**
     * Init method
     * @param openid openid
     * @param appid appid
     * @param context Context
     */
    public void init(String openid, String appid, Context context) {
        // Repeat calls leave the first openid, appid and context in place.
        if(_context != null ){
            LogUtil.i(TAG, "[TransceiverManager.init] repeat init,so quit ");
            return;
        }

        // On invalid input nothing is stored, so _context stays null and a later init with valid
        // values can still succeed.
        if (context == null || openid == null || appid == null || openid.length() == 0 || appid.length() == 0) {
            LogUtil.e(TAG, "[TransceiverManager.init] invalid params");
            return;
        }

        // Keeps the application context rather than the one passed in.
        _context = context.getApplicationContext();
        this.openid = openid;
        this.appid = appid;

        initLogMode();
        ReportBase.getInstance().init(this.openid,this.appid);
        LogUtil.e(TAG, String.format("[TransceiverManager.init] openid=%s appid=%s", openid, appid));

        // 以包名最后一段作为云端配置域名的前缀
        String packName = getGamePackageName();

        // Example: package "com.example.game" splits into three parts, so "game" is put in front
        // of RELEASE_CLOUDCONFIG_URL; a two-part name like "a.b" leaves the URL without a prefix.
        if (packName != null && packName.length() > 1) {
            String[] googlesubdomains = packName.split("\\.");
            if (googlesubdomains.length > 2) {
                String googlesdomain = googlesubdomains[googlesubdomains.length-1];
                ConfigConsts.RELEASE_CLOUDCONFIG_URL = String.format("%s%s", googlesdomain, ConfigConsts.RELEASE_CLOUDCONFIG_URL);
            }
        }

        // These lines rewrite shared static constants in place, so running them twice would add
        // the scheme twice; the early return on a set context keeps them to one run.
        ConfigConsts.RELEASE_CLOUDCONFIG_URL = String.format("https://%s", ConfigConsts.RELEASE_CLOUDCONFIG_URL);
        //添加协议
        ConfigConsts.RELEASE_LDNS_HOST_URL = String.format("https://%s", ConfigConsts.RELEASE_LDNS_HOST_URL);
        ConfigConsts.RELEASE_V6IP_HOST_URL = String.format("https://%s", ConfigConsts.RELEASE_V6IP_HOST_URL);
        //初始化任务
        HashMap<String, String> mapdata = new HashMap<>();
        // Queues the first task; start checks that the list is non-empty as its sign that init has
        // run.
        addTaskList(-1,
                new AutoInitTask("sdk", 0, "sdk", mapdata));//第一个任务初始化
        LogUtil.i(TAG, String.format("[TransceiverManager.init] url=%s,openid=%s,appid=%s,netprottype=%s,netaccesstype=%s"
                , ConfigConsts.RELEASE_CLOUDCONFIG_URL, this.openid, this.appid, netprottype, netaccesstype));

        LogUtil.i(TAG, "[TransceiverManager.init] init over");
    }

    /**
     * AutoDnsTask only fetches an IPv6 address when netprottype contains "6", and netprottype
     * stays empty until this method has been called.
     */
    public void refreshNetworkInfo() {
        this.netaccesstype = NetUtil.getNetworkState(_context);
        this.netprottype = NetUtil.getNetworkProtocol();
    }

    /**
     * Only the first non-null callback is kept; later ones are logged and ignored.
     */
    public void registerCallback(VmpCallback signalPipeCallback) {
        if (signalPipeCallback != null) {
            if (this.signalPipeCallback == null) {
                this.signalPipeCallback = signalPipeCallback;
                LogUtil.d(TAG, "[TransceiverManager.registerCallback] success");
            } else {
                LogUtil.d(TAG, "[TransceiverManager.registerCallback] failed,repeat registe");
            }
        } else {
            LogUtil.d(TAG, "[TransceiverManager.registerCallback] failed,callback is null");
        }
    }

    /**
     * Start the task thread
     * @return 0: success -1:failed
     */
    public int start() {

        if (mThread != null) {
            LogUtil.e(TAG, "[TransceiverManager.start] mThread is not null; mThread.isAlive:" + mThread.isAlive());
        } else {
            LogUtil.e(TAG, "[TransceiverManager.start] mThread is null");
        }

        // 如果taskList size 为0, 则是未进行init
        if (taskList.size() == 0 || _context == null || openid == null || appid == null) {
            LogUtil.e(TAG, "[TransceiverManager.start] please init first!");
            return -1;
        }
        try {

            // A new worker is created only when none exists or the previous one has ended; while
            // one is still alive, start returns 0 and changes nothing.
            if (mThread == null || !mThread.isAlive()) {

                // Set before the thread starts so the loop condition already holds on its first
                // check.
                runningFlag = true;

                mThread = new Thread(new Runnable() {

                    // On the worker, rebuildTaskList may add another AutoInitTask, then tasks run
                    // one at a time; runningFlag is checked only between tasks, so stop ends the
                    // loop after the current task returns.
                    @Override
                    public void run() {

                        // rebuild task list
                        TransceiverManager.getInstance().rebuildTaskList();

                        // execute all task
                        while (runningFlag && TransceiverManager.getInstance().getUnexecuteTaskNum() > 0) {
                            TransceiverManager.getInstance().executeSingleTask();
                        }
                    }
                }, "tranceiver");
                mThread.start();
                LogUtil.e(TAG, "[TransceiverManager.start] 任务线程已经被开启" + mThread.getState().toString());
            }
        } catch (Exception e) {
            // A failed launch leaves the flag false so the next start call builds a fresh thread.
            runningFlag = false;
            LogUtil.e(TAG, String.format("[TransceiverManager.start] 任务线程开启出现异常%s", e.toString()));
            return -1;
        }

        return 0;
    }

    /**
     * Stop the task thread
     */
    public int stop() {

        // Cleared first so the loop exits at its next check even when the interrupt does not end
        // the running task.
        runningFlag = false;

        if (mThread == null) {
            LogUtil.e(TAG, "[TransceiverManager.stop] 任务线程并没有被开启");
            return 0;
        }

        try {
            if (mThread.isAlive()) {
                // An AutoDnsTask sleeping at this point gets an InterruptedException, which its
                // catch block turns into FAILED.
                mThread.interrupt();

                LogUtil.e(TAG, String.format("[TransceiverManager.stop] 任务线程被强制终止,alive:%s,interrupt:%s", mThread.isAlive(), mThread.isInterrupted()));

            } else {
                LogUtil.e(TAG, "[TransceiverManager.stop] 任务线程已经自动退出");
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, String.format("[TransceiverManager.stop] 任务线程终止异常:%s", e.toString()));

            // 1 is returned only when an exception happens here; every other path returns 0.
            return 1;
        }

        return 0;
    }
}
