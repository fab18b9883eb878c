/*
 * Runs one HTTP probe that fetches a byte range of a URL with GET or POST, records DNS, connect
 * and download timings plus response details, and hashes the received bytes. The constructor seeds
 * the shared result map with every report key. executeTask advances the task status, counts
 * attempts and validates and fills defaults in data through checkParamValid before calling
 * getPartRange or postPartRange. Those helpers write their measurements into result and set
 * errorCode when a request fails, and executeTask turns that code into a FAILED status.
 * reportResult sends result only once the status has left the pending states, then marks the task
 * UPLOAD.
 */
package com.tencent.gcloud.transceivertool.command.DetectNet;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.command.TNetCommandTask;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;
import com.tencent.gcloud.transceivertool.report.ReportBase;
import com.tencent.gcloud.transceivertool.util.CosSigUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the inherited fields name, taskID, type, data, result, status, errorCode and
 * executeCount; result is the single record that the constructor, the request helpers and
 * executeTask all write into.
 */
public class HttpBoceTask extends TNetCommandTask {
    /**
     * Turns the headInfo JSON object into request headers; keys with missing or JSON null values
     * are skipped, and on a JSONException the entries gathered so far are returned, so an
     * unparsable string yields an empty map and only the Range header is sent.
     */
    private HashMap<String, String> generateHeaderMap(String HeaderJson) {
        HashMap<String, String> headInfoMap = new HashMap<String, String>();
        try {
            JSONObject headInfoJson = new JSONObject(HeaderJson);
            for (Iterator<String> names = headInfoJson.keys(); names.hasNext(); ) {
                String key = names.next();
                if (!headInfoJson.isNull(key)) {
                    String value = headInfoJson.getString(key);
                    headInfoMap.put(key, value);
                }
            }
        } catch (JSONException exception) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[HttpBoceTask.generateHeaderMap]\n" + exception.toString());
        }
        return headInfoMap;
    }

    //下载指定range的内容，最大不能超过ConfigConsts.MAX_RANGE_SIZE，返回服务端内容
    private byte[] getPartRange(String strUrl, int rangeStart, int rangeEnd, HashMap<String, String> headInfo) {
        InputStream in = null;
        // The buffer is the requested span capped at MAX_RANGE_SIZE; e.g. rangeStart 0 and
        // rangeEnd 1023 give 1024 bytes, while a wider span gets a cap-sized buffer and bytes past
        // the cap are not read.
        int rangel = ConfigConsts.MAX_RANGE_SIZE;
        int additionl=rangeEnd-rangeStart+1;
        byte[] bytes;
        if(additionl <=rangel){
            bytes=new byte[additionl];
        }else{
            bytes=new byte[rangel];
        }
        try {
            URL url = new URL(strUrl);
            long downTime = System.currentTimeMillis();
            // The lookup result is discarded: only its elapsed time is kept as dns_resolve_time.
            InetAddress.getByName(url.getHost());
            result.put("dns_resolve_time", String.valueOf(System.currentTimeMillis() - downTime));

            // connect_time spans opening the connection, setting headers, the second host lookup
            // for server_addr and connect().
            long timeOffset = System.currentTimeMillis();
            HttpURLConnection conn;
            {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(ConfigConsts.MAX_HTTPTIME);
                conn.setReadTimeout(ConfigConsts.MAX_HTTPSTIME);

                for (String key : headInfo.keySet()) {
                    conn.setRequestProperty(key, headInfo.get(key));
                }
                // Set after the custom headers, so it replaces any Range entry that came in
                // through headInfo.
                conn.setRequestProperty("Range", String.format("bytes=%d-%d", rangeStart, rangeEnd));

                InetAddress serverIPStruct = InetAddress.getByName(conn.getURL().getHost());
                result.put("server_addr", serverIPStruct.getHostAddress());
                // A numeric address with a colon is IPv6, so the matching local IPv6 address is
                // reported instead of the IPv4 one.
                if (serverIPStruct.getHostAddress().contains(":")) {
                    result.put("client_addr", TransceiverManager.getInstance().localIp6);
                } else {
                    result.put("client_addr", TransceiverManager.getInstance().localIp4);
                }
                conn.connect();
                result.put("connect_time", String.valueOf(System.currentTimeMillis() - timeOffset));
            }
            // download_time starts after connect, so it covers waiting for the response headers as
            // well as reading the body.
            long rttTime = System.currentTimeMillis();
            // This is the first call that needs the response, so the request is sent here;
            // getContentLength gives -1 when the length is unknown.
            int contentLength = conn.getContentLength();
            result.put("dst_filesize", String.valueOf(contentLength));
            result.put("dst_location", conn.getURL().toExternalForm());
            // executeTask compares this code with "206" to decide whether to hash the body.
            result.put("dst_httpcode", String.valueOf(conn.getResponseCode()));
            // dst_filetotal and dst_nwsinfo keep the "" set by executeTask when the server omits
            // these headers.
            if (conn.getHeaderFields().containsKey("content-range")) {
                result.put("dst_filetotal", String.valueOf(conn.getHeaderField("content-range")));
            }
            if (conn.getHeaderFields().containsKey("x-nws-log-uuid")) {
                result.put("dst_nwsinfo", String.valueOf(conn.getHeaderField("x-nws-log-uuid")));
            }
            in = new BufferedInputStream(conn.getInputStream());

            //读取下载内容
            bytes = readUpTo(in, bytes);
            // HttpURLConnection throws from getInputStream for error statuses, so reaching this
            // line means a readable body was received.
            result.put("download_time", String.valueOf(System.currentTimeMillis() - rttTime));
            in.close();
        } catch (Exception ex) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[HttpBoceTask.getPartRange]ERROR\n" + ex.toString());
            // Fields recorded before the failure stay in result, and the returned array is then
            // the zero-filled preallocated buffer; executeTask reads this error code to fail the
            // task.
            errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return bytes;
    }


    //post方式上传extraInfo，并读取Range限定长度的返回内容
    private byte[] postPartRange(String strUrl, int rangeStart, int rangeEnd, HashMap<String, String> headInfo, String postInfo) {
        InputStream in = null;
        // Same capped buffer sizing as getPartRange.
        int rangel = ConfigConsts.MAX_RANGE_SIZE;
        int additionl=rangeEnd-rangeStart+1;
        byte[] bytes;
        if(additionl <=rangel){
            bytes=new byte[additionl];
        }else{
            bytes=new byte[rangel];
        }
        try {
            URL url = new URL(strUrl);
            long downTime = System.currentTimeMillis();
            InetAddress.getByName(url.getHost());
            result.put("dns_resolve_time", String.valueOf(System.currentTimeMillis() - downTime));

            long timeOffset = System.currentTimeMillis();
            HttpURLConnection conn;
            {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(ConfigConsts.MAX_HTTPTIME);
                conn.setReadTimeout(ConfigConsts.MAX_HTTPTIME);

                for (String key : headInfo.keySet()) {
                    conn.setRequestProperty(key, headInfo.get(key));
                }
                conn.setRequestProperty("Range", String.format("bytes=%d-%d", rangeStart, rangeEnd));

                // Output must be enabled before connect(); the body itself is written after
                // connect_time is taken.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);//设置是否为输出流
                conn.setDoInput(true);//设置是否为读入流
                conn.setUseCaches(false);
                conn.connect();
                result.put("connect_time", String.valueOf(System.currentTimeMillis() - timeOffset));
            }

            // Here download_time also includes writing the request body.
            long rttTime = System.currentTimeMillis();
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // getBytes() encodes the body with the platform default charset.
            out.write(postInfo.getBytes());
            out.flush();
            out.close();

            // Asking for the response after the body is closed sends the request and reads the
            // status line and headers.
            int contentLength = conn.getContentLength();
            result.put("dst_filesize", String.valueOf(contentLength));
            result.put("dst_location", conn.getURL().toExternalForm());
            result.put("dst_httpcode", String.valueOf(conn.getResponseCode()));

            //读取下载内容
            in = new BufferedInputStream(conn.getInputStream());
            bytes = readUpTo(in, bytes);
            in.close();
            result.put("download_time", String.valueOf(System.currentTimeMillis() - rttTime));
            // Unlike the GET path, this records the host name rather than the numeric address, and
            // client_addr keeps the IPv4 value set by executeTask.
            InetAddress serverInetAddress = InetAddress.getByName(conn.getURL().getHost());
            result.put("server_addr", serverInetAddress.getHostName());
        } catch (Exception ex) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[HttpBoceTask.postPartRange]ERROR\n" + ex.toString());
            errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return bytes;
    }

    // Reads until the buffer is full or the stream ends, and returns the bytes read.
    private static byte[] readUpTo(InputStream in, byte[] buffer) throws IOException {
        // Loops because one read may return fewer bytes than asked; e.g. for a 1024-byte buffer,
        // reads of 600 and 424 fill it, while a stream ending after 600 yields a 600-byte copy.
        int offset = 0;
        int count;
        // The loop stops on -1 at end of stream; read returns 0 only for a zero-length request,
        // which offset < buffer.length rules out.
        while (offset < buffer.length && (count = in.read(buffer, offset, buffer.length - offset)) > 0) {
            offset += count;
        }
        return Arrays.copyOf(buffer, offset);
    }

    /**
     * Copies msg into a new map, so later changes to msg's entries do not reach data; result is
     * seeded with every report key as "" so a report has the same keys even when the task stops
     * early.
     */
    public HttpBoceTask(String name, long taskid, String type, HashMap<String, String> msg) {
        super();
        this.name = name;
        this.taskID = taskid;
        this.type = type;
        this.data = new HashMap<>();

        this.data.putAll(msg);

        result = new HashMap<String, String>();
        result.put("taskid", String.valueOf(taskid));
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", name);
        result.put("client_addr", "");
        result.put("network_type", "");
        result.put("server_addr", "");
        result.put("local_dns", "");
        result.put("domain_url", "");
        result.put("file_range", "");
        result.put("method", "");
        result.put("src_md5", "");
        result.put("src_filesize", "");
        result.put("src_filetotal", "");
        result.put("src_nwsinfo", "");
        result.put("dst_md5", "");
        result.put("dst_filesize", "");
        result.put("dst_location", "");
        result.put("dst_filetotal", "");
        result.put("dst_nwsinfo", "");
        result.put("dns_resolve_time", "");
        result.put("connect_time", "");
        result.put("download_time", "");
        result.put("dst_httpcode", "");
        result.put("event_code", "");
        result.put("event_total_time", "");

    }


    @Override
    public boolean checkParamValid() {
        {
            // 检测传入参数合法性
            if (this.data == null) {
                return false;
            }

            if (!this.data.containsKey("type")) {
                return false;
            }

            if (!this.data.containsKey("method") || this.data.get("method") == null || this.data.get("method").length() < 2) {
                return false;
            }

            if (!this.data.containsKey("md5") || this.data.get("md5") == null || this.data.get("md5").length() != 32) {
                return false;
            }

            if (!this.data.containsKey("url") || this.data.get("url") == null || this.data.get("url").length() < 1 ||
                    !(this.data.get("url").toLowerCase().startsWith("http://") || this.data.get("url").toLowerCase().startsWith("https://"))) {
                return false;
            }

            try {
                // A missing or non-numeric value makes Integer.valueOf throw
                // NumberFormatException, which the catch turns into false.
                int range_start = Integer.valueOf(this.data.get("rangeStart"));
                if (range_start > ConfigConsts.MAX_RANGE_SIZE || range_start < 0) {
                    return false;
                }
                int range_end = Integer.valueOf(this.data.get("rangeEnd"));
                if (range_end > ConfigConsts.MAX_RANGE_SIZE || range_end < 0) {
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

            if (!this.data.containsKey("headInfo")) {
                return false;
            }

            // Optional fields default to "" so executeTask and postPartRange never read null for
            // them.
            if (!this.data.containsKey("extraInfo")) {
                this.data.put("extraInfo", "");
            }

            if (!this.data.containsKey("srcFileTotal")) {
                this.data.put("srcFileTotal", "");
            }

            if (!this.data.containsKey("srcNwsInfo")) {
                this.data.put("srcNwsInfo", "");
            }
        }

        return true;
    }

    @Override
    public void executeTask() {
        long startTime = System.currentTimeMillis();
        if (this.status == TaskStatus.TODO.getKey()) {
            this.status = TaskStatus.DOING.getKey();
        } else if (this.status == TaskStatus.DOING.getKey()) {
            this.status = TaskStatus.REDO.getKey();
        } else if (this.status != TaskStatus.REDO.getKey()) {
            LogUtil.e(TAG, String.format("[HttpBoceTask.executeTask] Taskid=%d current status %d can not execute here,so this task is discarded!",
                    taskID, this.status));
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
            return;
        }
        LogUtil.i(TAG, String.format("[HttpBoceTask.executeTask] Taskid=%d Begin,Current status is %d ", taskID, this.status));
        LogUtil.i(TAG, String.format("[HttpBoceTask.executeTask] Taskid=%d Detail: taskid=%d\n name=%s\n type=%s\n msg=%s",
                this.taskID, this.taskID, this.name, this.type, this.data.toString()));
        try {
            // Counted before validation, so invalid and failed attempts also use up the
            // MAX_EXECUTE_COUNT allowance; past it the task is DISCARD.
            super.executeCount++;
            if (super.executeCount > ConfigConsts.MAX_EXECUTE_COUNT) {
                LogUtil.e(TAG, String.format("[HttpBoceTask.executeTask] Taskid=%d Discard: it has run %d times",
                        this.taskID, super.executeCount));
                this.status = TaskStatus.DISCARD.getKey();
                this.errorCode = ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey();
                return;
            }
            if (!this.checkParamValid()) {
                LogUtil.e(TAG, String.format("[HttpBoceTask.executeTask] Taskid=%d Failed: checkParamValid false", this.taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }

            // Refreshed first so the network type, local DNS and local address copied below are
            // current.
            TransceiverManager.getInstance().refreshNetworkInfo();
            int rangeStart = Integer.valueOf(this.data.get("rangeStart"));
            int rangeEnd = Integer.valueOf(this.data.get("rangeEnd"));
            String strUrl = this.data.get("url");
            String method = this.data.get("method");
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("server_addr", "");
            result.put("local_dns", TransceiverManager.getInstance().localDns4);
            result.put("domain_url", strUrl);
            result.put("file_range", String.format("%d-%d", rangeStart, rangeEnd));
            result.put("method", method);
            result.put("src_md5", this.data.get("md5"));
            // The requested span, e.g. range 100-199 gives 100.
            result.put("src_filesize", String.valueOf(rangeEnd - rangeStart + 1));
            result.put("src_filetotal", this.data.get("srcFileTotal"));
            result.put("src_nwsinfo", this.data.get("srcNwsInfo"));
            result.put("dst_md5", "");
            result.put("dst_filesize", "");
            result.put("dst_location", "");
            result.put("dst_filetotal", "");
            result.put("dst_nwsinfo", "");
            result.put("dns_resolve_time", "");
            result.put("connect_time", "");
            result.put("download_time", "");
            // Reset to IPv4 on every attempt; the GET path may replace it with the IPv6 address.
            result.put("client_addr", TransceiverManager.getInstance().localIp4);
            // Stays "-1" unless a 206 response is hashed.
            String md5Result = "-1";
            // checkParamValid bounds each end to [0, MAX_RANGE_SIZE], so this catches rangeEnd
            // below rangeStart and the single oversize span 0 to MAX_RANGE_SIZE, which would be
            // one byte more than the buffer cap.
            if (rangeEnd - rangeStart < 0 || rangeEnd - rangeStart > ConfigConsts.MAX_RANGE_SIZE - 1) {
                LogUtil.e(TAG, String.format("[HttpBoceTask.executeTask] Taskid=%d Failed: response range error", this.taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }

            HashMap<String, String> headInfo = generateHeaderMap(this.data.get("headInfo"));
            // The method is matched without regard to case; checkParamValid only checks its
            // length, so other values reach the final else.
            if (method.compareToIgnoreCase("get") == 0) {
                byte[] bytes = getPartRange(strUrl, rangeStart, rangeEnd, headInfo);
                // Only an exact 206 partial response is hashed; a full 200 response or a failed
                // request whose code was never set gives "-1".
                md5Result = result.get("dst_httpcode").compareToIgnoreCase("206") == 0 ? CosSigUtil.md5(bytes) : "-1";
            } else if (method.compareToIgnoreCase("post") == 0) {
                byte[] bytes = postPartRange(strUrl, rangeStart, rangeEnd, headInfo, this.data.get("extraInfo"));
                md5Result = result.get("dst_httpcode").compareToIgnoreCase("206") == 0 ? CosSigUtil.md5(bytes) : "-1";
            } else {
                LogUtil.e(TAG, String.format("[HttpBoceTask.executeTask] Taskid=%d Failed: unsupport method", this.taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }

            result.put("dst_md5", md5Result);
            // Read again because the network type may have changed while the request ran.
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            // A failed GET or POST has set ERROR_HTTP_RESP_NULL: the task fails with it.
            if (this.errorCode == ErrorCode.ERROR_HTTP_RESP_NULL.getKey()) {
                this.status = TaskStatus.FAILED.getKey();
                return;
            }
            this.status = TaskStatus.DONE.getKey();
            this.errorCode = ErrorCode.SUCCESS.getKey();
        } catch (Exception e) {
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e(TAG, String.format("[HttpBoceTask.executeTask] Taskid=%d Fail:\n%s", this.taskID, e.toString()));
        } finally {
            // The finally block also runs for the early returns inside try, so discarded, invalid
            // and failed attempts still get event_code and a total time measured from before the
            // status change.
            LogUtil.i(TAG, String.format("[HttpBoceTask.executeTask] Taskid=%d End! ", this.taskID));
            result.put("event_code", String.valueOf(this.errorCode));
            long endTime = System.currentTimeMillis();
            result.put("event_total_time", String.valueOf(endTime - startTime));
        }
    }

    @Override
    public void reportResult() {
        LogUtil.i(TAG, "report status=" + this.status);
        if (this.status == TaskStatus.UPLOAD.getKey() ||
                this.status == TaskStatus.REDO.getKey() ||
                this.status == TaskStatus.DOING.getKey() ||
                this.status == TaskStatus.TODO.getKey()) {
            return;
        }
        ReportBase.getInstance().report2Tdm(this.type, this.result);
        this.status = TaskStatus.UPLOAD.getKey();
    }
}
