package com.tencent.gcloud.transceivertool.command.DetectNet;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.command.TNetCommandTask;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;
import com.tencent.gcloud.transceivertool.report.ReportBase;
import com.tencent.gcloud.transceivertool.util.CosSigUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;
import com.tencent.gcloud.transceivertool.util.NetUtil;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ping：诊断模块的Ping类型任务，支持V4，V6
 */
public class PingTask extends TNetCommandTask {

    /**
     * Set once this task has queued its IPv6 sub-task, so a later run of the same object (the REDO
     * path) does not queue a second one.
     */
    private boolean hasDevided = false;

    /**
     * Ping任务创建接口
     * @param name 任务名称
     * @param mTaskId 任务id
     * @param mType 任务类型
     * @param mParams 任务相关参数
     */
    public PingTask(String name, long mTaskId, String mType, HashMap<String, String> mParams) {


        this.name = name;
        this.taskID = mTaskId;
        this.type = mType;

        // The parameters are copied into a new map, so the defaults that checkParamValid writes
        // never reach the caller's map.
        this.data = new HashMap<>();
        this.data.putAll(mParams);

        // Every reported key is present from the start with an empty value, so a task that fails
        // or never pings still reports the full set of fields.
        this.result = new HashMap<>();
        this.result.put("taskid", String.valueOf(mTaskId));
        // Each PingTask object calls CosSigUtil.getUUID at construction, so the split-off IPv6
        // task shares this taskid but gets its own call for event_id.
        this.result.put("event_id", CosSigUtil.getUUID());
        this.result.put("event_type", name);
        this.result.put("client_type", "");
        this.result.put("client_iptype", ""); //ipv4 ipv6
        this.result.put("client_addr", "");
        this.result.put("server_addr", "");
        this.result.put("local_dns", "");

        this.result.put("domain", "");
        this.result.put("network_type", "");

        this.result.put("ttl", "");
        this.result.put("send_pkg", "");
        this.result.put("rece_pkg", "");
        this.result.put("min_rtt", "");
        this.result.put("max_rtt", "");
        this.result.put("avg_rtt", "");
        this.result.put("pkg_loss_rate", "");

        this.result.put("dns_resolve_time", "");

        this.result.put("event_code", "");
        this.result.put("event_total_time", "");
    }

    /**
     * 通过shell接口，调用ping命令，获取PING结果
     * @param dstIp 目标地址
     * @param duration 超时时长，秒
     * @param count 发包次数
     * @param size 发包大小
     * @param v6mark 是否V6
     * @return ping的错误码
     */
    private int doPingCmd(String dstIp, String duration, String count, String size, String v6mark) {

        final StringBuilder builder = new StringBuilder();

        java.lang.Process process = null;
        InputStreamReader irInputStream = null;
        LineNumberReader inBufferReader = null;


        // With count 10, size 32, duration 5 and an IPv4 target this builds "ping -c 10 -s 32 -i
        // 0.2 -w 5 <ip>", sending every 0.2 s with a 5 s deadline. v6mark "6" turns the command
        // into ping6. Runtime.exec splits the string on whitespace, so each argument must be free
        // of spaces.
        String cmds = String.format("ping%s -c %s -s %s -i 0.2 -w %s %s", v6mark, count, size, duration, dstIp);

        int errorCode = ErrorCode.SUCCESS.getKey();
        try {
            process = Runtime.getRuntime().exec(cmds);

            // stderr is read to the end before stdout, and both go into one buffer, so the parser
            // also sees any error text ping printed.
            irInputStream = new InputStreamReader(process.getErrorStream());
            inBufferReader = new LineNumberReader(irInputStream);
            String line = null;
            while ((line = inBufferReader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
            irInputStream = new InputStreamReader(process.getInputStream());
            inBufferReader = new LineNumberReader(irInputStream);
            line = null;
            while ((line = inBufferReader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
        } catch (Exception e) {
            // An exec or read failure only sets the error code; parsing below still runs on
            // whatever was buffered.
            errorCode = ErrorCode.ERROR_PROCESS_EXECUTE_READ.getKey();
            e.printStackTrace();
            LogUtil.e(ConfigConsts.LOG_TAG, "[PingTask.doPingCmd]ERROR\n"+e.toString());
        } finally {
            try {
                if (irInputStream != null) irInputStream.close();
                if (process != null) process.destroy();
                if (inBufferReader != null) inBufferReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 读取出错时也解析已读到的部分输出
        HashMap<String, String> mOnePingResult = parseDetailFromPing(builder.toString());
        // The parsed map always holds these seven keys, so a field that ping did not print is
        // written back as an empty string rather than null.
        result.put("ttl", mOnePingResult.get("ttl"));
        result.put("send_pkg", mOnePingResult.get("send_pkg"));
        result.put("rece_pkg", mOnePingResult.get("rece_pkg"));

        result.put("min_rtt", mOnePingResult.get("min_rtt"));
        result.put("max_rtt", mOnePingResult.get("max_rtt"));
        result.put("avg_rtt", mOnePingResult.get("avg_rtt"));
        result.put("pkg_loss_rate", mOnePingResult.get("pkg_loss_rate"));

        return errorCode;
    }

    /**
     * 根据标准的ping-s命令返回结果，解析结果中的各项值
     * @param pingResult ping包的返回结果
     * @return 结果存储为一个HashMap
     */
    private HashMap<String, String> parseDetailFromPing(String pingResult) {
        LogUtil.v(this.TAG, String.format("[PintTask.parseDetailFromPing] ping result:\n%s ", pingResult));

        HashMap<String, String> results = new HashMap<>();
        results.put("pkg_loss_rate", "");

        results.put("min_rtt", "");
        results.put("avg_rtt", "");
        results.put("max_rtt", "");

        results.put("send_pkg", "");
        results.put("rece_pkg", "");

        results.put("ttl", "");

        if (pingResult==null || pingResult.length()<=0){
            return results;
        }

        // Lower-casing lets the searches below match "TTL", "Statistics" and similar wording
        // regardless of case.
        pingResult = pingResult.toLowerCase();
        try {
            if (pingResult.contains("ttl")) {
                // Only the first "ttl" in the text is used. For "icmp_seq=1 ttl=54 time=3.1 ms",
                // the text after "=" is "54 time=3.1 ms", and the first space-split token is "54".
                // If that token is not an integer, the exception skips all remaining parsing, and
                // every later key keeps its empty value.
                String ttlPart = pingResult.substring(pingResult.indexOf("ttl"));
                String ttls = ttlPart.substring(ttlPart.indexOf("=") + 1).split(" ")[0];
                results.put("ttl", String.valueOf(Integer.parseInt(ttls)));
            }

            if (pingResult.contains("rtt")) {
                // For "rtt min/avg/max/mdev = 1.234/2.345/3.456/0.789 ms", skipping "= " leaves
                // "1.234/2.345/..." and splitting on "/" gives min 1.234, avg 2.345 and max 3.456.
                // The fourth part (mdev plus " ms") is ignored.
                String rttPart = pingResult.substring(pingResult.indexOf("rtt"));
                String mRTTs = rttPart.substring(rttPart.indexOf("=") + 2);
                int minRTTindex = 0;
                int avgRTTindex = 1;
                int maxRTTindex = 2;
                String[] RTTss = mRTTs.split("/");
                results.put("min_rtt", String.valueOf(Float.parseFloat(RTTss[minRTTindex])));
                results.put("avg_rtt", String.valueOf(Float.parseFloat(RTTss[avgRTTindex])));
                results.put("max_rtt", String.valueOf(Float.parseFloat(RTTss[maxRTTindex])));
            }

            // The counts stay 0 when no statistics line is found, and the branch below uses that
            // to choose which fields to report.
            float pkgSendCount = 0.0f;
            float pkgReceiveCount = 0.0f;
            float pkgErrorCount = 0.0f;
            float pkgLossRate = 0.0f;

            if (pingResult.contains("statistics")) {
                // The counters are on the line after the "statistics" header, such as "10 packets
                // transmitted, 8 received, 20% packet loss, time 9010ms". The builder ends every
                // line with "\n", so the line's end is found by the next newline.
                String statLine = pingResult.substring(pingResult.indexOf("\n", pingResult.indexOf("statistics")) + 1);
                statLine = statLine.substring(0, statLine.indexOf("\n"));

                String[] TXRXs = statLine.split(",");
                for (String txrx : TXRXs) {
                    if (txrx.contains("packets transmitted")) {
                        // Each comma segment is matched by its label, and the number before the
                        // label is parsed. Float.parseFloat trims the surrounding spaces, so " 8 "
                        // reads as 8.0.
                        pkgSendCount = Float.parseFloat(txrx.substring(0, txrx.indexOf("packets transmitted")));
                    } else if (txrx.contains("received")) {
                        pkgReceiveCount = Float.parseFloat(txrx.substring(0, txrx.indexOf("received")));
                    } else if (txrx.contains("errors")) {
                        // A segment such as " +2 errors" parses as 2.0, because parseFloat accepts
                        // the leading plus sign.
                        pkgErrorCount = Float.parseFloat(txrx.substring(0, txrx.indexOf("errors")));
                    } else if (txrx.contains("packet loss")) {
                        String pkgLossRates = txrx.substring(0, txrx.indexOf("%"));
                        pkgLossRate = Float.parseFloat(pkgLossRates);
                    }
                }
            }

            // Full loss without an "exceed" reply reports the parsed counts unchanged. Otherwise a
            // nonzero sent count takes loss from the received segment: 10 transmitted with 8
            // received gives loss 20.0 and rece 8.0. All values come out as float strings such as
            // "10.0".
            if (pingResult.contains("100%") && !pingResult.contains("exceed")) {
                results.put("pkg_loss_rate", String.valueOf(pkgLossRate));
                results.put("send_pkg", String.valueOf(pkgSendCount));
                results.put("rece_pkg", String.valueOf(pkgReceiveCount));
            } else if (pkgSendCount != 0.0f) {
                results.put("pkg_loss_rate", String.valueOf((pkgSendCount - pkgReceiveCount) * 100.0f / pkgSendCount));
                results.put("send_pkg", String.valueOf(pkgSendCount));
                results.put("rece_pkg", String.valueOf(pkgReceiveCount));
            } else if (pkgLossRate != 0.0 || pkgReceiveCount + pkgErrorCount == 0.0f) {
                results.put("pkg_loss_rate", String.valueOf(pkgLossRate));
            } else {
                // Without a transmitted count, errors plus received stand in for the total. 2
                // errors and 8 received give a loss of 20.0, a send count of 10.0 and a received
                // count of 8.0.
                float mErrorCount = pkgErrorCount * 100.0f / (pkgErrorCount + pkgReceiveCount);
                results.put("pkg_loss_rate", String.valueOf(mErrorCount));
                results.put("send_pkg", String.valueOf(pkgErrorCount + pkgReceiveCount));
                results.put("rece_pkg", String.valueOf(pkgReceiveCount));
            }
        }  catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[PingTask.parseDetailFromPing]ERROR\n"+e.toString());
        }

        return results;
    }

    /**
     * 检测ping的配置参数是否合法
     * @return true：合法；false：非法，不执行
     */
    @Override
    public boolean checkParamValid() {
        // Only "type" and a non-empty "host" are required. Bad or missing numeric values are
        // replaced with defaults rather than failing the task.
        if (this.data==null)
            return false;

        if (!this.data.containsKey("type"))
            return false;
        if (!this.data.containsKey("host") || this.data.get("host")==null || this.data.get("host").length()<1)
            return false;

        try {
            // A missing "count" makes Integer.valueOf(null) throw, which lands in the catch and
            // stores the default. Accepted counts are 1 to 100.
            int count = Integer.valueOf(this.data.get("count"));
            if (count > 100 || count < 1) {
                this.data.put("count", String.valueOf(ConfigConsts.DEFAULT_PING_COUNT));
            }
        } catch (Exception e) {
            this.data.put("count", String.valueOf(ConfigConsts.DEFAULT_PING_COUNT));
        }

        try {
            // Duration is the ping deadline in seconds, and only 1 to 20 is kept.
            int duration = Integer.valueOf(this.data.get("duration"));
            if (duration > 20 || duration < 1) {
                this.data.put("duration", String.valueOf(ConfigConsts.DEFAULT_PING_DURATION));
            }
        } catch (Exception e) {
            this.data.put("duration", String.valueOf(ConfigConsts.DEFAULT_PING_DURATION));
        }

        try {
            // Packet size is kept only between 16 and 64 bytes.
            int size = Integer.valueOf(this.data.get("size"));
            if (size > 64 || size < 16) {
                this.data.put("size", String.valueOf(ConfigConsts.DEFAULT_PING_SIZE));
            }
        } catch (Exception e) {
            this.data.put("size", String.valueOf(ConfigConsts.DEFAULT_PING_SIZE));
        }

        // Only "all", "v4" and "v6" (in any case) lead to a ping. Any other value passes
        // validation, but no branch in executeTask matches it, so no ping runs.
        if (!this.data.containsKey("v4v6") || this.data.get("v4v6")==null) {
            this.data.put("v4v6", "all");
        }

        return true;
    }

    /**
     * ping命令的执行任务
     */
    @Override
    public void executeTask() {
        // The start time is taken before the status checks, so event_total_time in the finally
        // block covers early discards too.
        long time_tmp_start = System.currentTimeMillis();

        if (this.status == TaskStatus.TODO.getKey()){
            this.status = TaskStatus.DOING.getKey();
        } else if (this.status == TaskStatus.DOING.getKey()) {
            this.status = TaskStatus.REDO.getKey();
        } else if (this.status != TaskStatus.REDO.getKey()) {
            LogUtil.e(TAG, String.format("[PingTask.executeTask] Taskid=%d current status %d can not execute here,so this task is discarded!", taskID, this.status));

            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
            return;
        }

        LogUtil.i(TAG, String.format("[PingTask.executeTask] Taskid=%d Begin,Current status is %d ", taskID, this.status));
        LogUtil.i(TAG, String.format("[PingTask.executeTask] Taskid=%d Detail: taskid=%d\n name=%s\n type=%s\n msg=%s", taskID, taskID, name, type, data.toString()));
        try {
            // Every attempt is counted before validation, so a task whose parameters keep failing
            // is still discarded after MAX_EXECUTE_COUNT runs.
            this.executeCount++;
            if (this.executeCount > ConfigConsts.MAX_EXECUTE_COUNT) {
                LogUtil.e(TAG, String.format("[PingTask.executeTask] Taskid=%d Discard: it has run %d times", taskID, this.executeCount));
                this.status = TaskStatus.DISCARD.getKey();
                this.errorCode = ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey();
                return;
            }

            if (!checkParamValid()) {
                LogUtil.e(TAG, String.format("[PingTask.executeTask] Taskid=%d Fail: checkParamValid false", taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }


            // Network info is refreshed first, because the fields read from TransceiverManager
            // below (access type, protocol type, local IPs and DNS) feed straight into the result.
            TransceiverManager.getInstance().refreshNetworkInfo();

            String domain = this.data.get("host");
            String pingip4 = null;
            String pingip6 = null;

            this.result.put("domain", domain);
            this.result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            this.result.put("client_type", TransceiverManager.getInstance().netprottype);

            long time_dns_start = System.currentTimeMillis();
            // dns_resolve_time times only this lookup, in milliseconds.
            ArrayList<String> ips = NetUtil.getIPByLocalDns(domain);

            long time_dns_end = System.currentTimeMillis();
            this.result.put("dns_resolve_time", String.valueOf(time_dns_end - time_dns_start));

            // Only the first IPv6 and the first IPv4 address in the lookup order are kept. An
            // entry that InetAddress.getByName cannot parse throws into the catch and fails the
            // whole task.
            for (int i=0; i<ips.size();i++) {
                if (InetAddress.getByName(ips.get(i)) instanceof Inet6Address){
                    pingip6 = pingip6==null?ips.get(i):pingip6;
                } else if (InetAddress.getByName(ips.get(i)) instanceof Inet4Address){
                    pingip4 = pingip4==null?ips.get(i):pingip4;
                }
            }

            LogUtil.i(TAG, String.format("[PingTask.executeTask] Taskid=%d Parse host: ipv4=%s,ipv6=%s,v4v6=%s", taskID, pingip4, pingip6, this.data.get("v4v6")));

            // Each comparison ignores case, so "ALL", "V4" and "V6" also match.
            if (this.data.get("v4v6").compareToIgnoreCase("all") == 0) {
                if (pingip4!=null) {
                    this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
                    this.result.put("server_addr", pingip4);
                    this.result.put("local_dns", TransceiverManager.getInstance().localDns4);
                    this.result.put("client_iptype", "4");
                    // In "all" mode this IPv4 result sets the error code, and the IPv6 branch
                    // below pings only when there is no IPv4 address.
                    this.errorCode = doPingCmd(pingip4, this.data.get("duration"), this.data.get("count"), this.data.get("size"), "");
                }
                if (pingip6!=null && !this.hasDevided) {
                    if (pingip4 == null) {
                        this.result.put("client_addr", TransceiverManager.getInstance().localIp6);
                        this.result.put("server_addr", pingip6);
                        this.result.put("local_dns", TransceiverManager.getInstance().localDns6);
                        this.result.put("client_iptype", "6");
                        this.errorCode = doPingCmd(pingip6, this.data.get("duration"), this.data.get("count"), this.data.get("size"), "6");

                    } else {
                        // 如果是all类型的，既有ipv4同时也有ipv6，则ipv6部分单独分出一个任务v6来
                        HashMap<String, String> mSubParams = new HashMap<String, String>();
                        mSubParams.putAll(this.data);
                        mSubParams.put("v4v6", "v6");
                        PingTask mNewv6TaskInherit = new PingTask(this.name, this.taskID, "ping", mSubParams);
                        TransceiverManager.getInstance().addTaskList(-1, mNewv6TaskInherit);

                        LogUtil.i(TAG, String.format("[PingTask.executeTask] Taskid=%d Host %s has v6 ip,so auto add a new task\nipv4=%s,ipv6=%s,v4v6=%s", taskID, domain, pingip4, pingip6, this.data.get("v4v6")));
                        this.hasDevided = true;
                    }
                }
            } else if (this.data.get("v4v6").compareToIgnoreCase("v6") == 0) {
                if (pingip6!=null) {
                    this.result.put("client_addr", TransceiverManager.getInstance().localIp6);
                    this.result.put("server_addr", pingip6);
                    this.result.put("local_dns", TransceiverManager.getInstance().localDns6);
                    this.result.put("client_iptype", "6");
                    this.errorCode = doPingCmd(pingip6, this.data.get("duration"), this.data.get("count"), this.data.get("size"), "6");
                }
            } else if (this.data.get("v4v6").compareToIgnoreCase("v4") == 0) {
                if (pingip4!=null) {
                    this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
                    this.result.put("server_addr", pingip4);
                    this.result.put("local_dns", TransceiverManager.getInstance().localDns4);
                    this.result.put("client_iptype", "4");
                    this.errorCode = doPingCmd(pingip4, this.data.get("duration"), this.data.get("count"), this.data.get("size"), "");
                }
            }

            // The status is DONE even when no address matched the requested family. In that case
            // the error code keeps its earlier value and the ping fields stay empty.
            this.status = TaskStatus.DONE.getKey();
            return;
        } catch (Exception e) {
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e(TAG, String.format("[PingTask.executeTask] Taskid=%d Fail:\n%s", taskID, e.toString()));

            return;
        } finally {
            LogUtil.i(TAG, String.format("[PingTask.executeTask] Taskid=%d End! ", taskID));
            // The finally block runs on every return, including the discard and invalid-parameter
            // exits, so each outcome records its event_code and total time.
            this.result.put("event_code", String.valueOf(this.errorCode));
            long time_tmp_end = System.currentTimeMillis();
            this.result.put("event_total_time", String.valueOf(time_tmp_end - time_tmp_start));
        }
    }

    /**
     * 上报结果，并将状态置为已上报
     */
    @Override
    public void reportResult() {

        LogUtil.i(TAG, "report status=" + this.status);
        if (this.status == TaskStatus.UPLOAD.getKey() || this.status == TaskStatus.REDO.getKey() || this.status == TaskStatus.DOING.getKey() || this.status == TaskStatus.TODO.getKey()) {
            return;
        }
        ReportBase.getInstance().report2Tdm(this.type, this.result);
        this.status = TaskStatus.UPLOAD.getKey();
    }
}
