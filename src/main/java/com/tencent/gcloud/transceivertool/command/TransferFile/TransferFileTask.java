/*
 * Collects one log file or the files of a log directory, zips them and uploads the zip, then
 * reports the outcome as a result map. The entry point is executeTask, which advances the
 * inherited status field, validates and normalizes the task's data map with checkParamValid, and
 * checks the path rules before touching the file system. A directory holding several files is not
 * zipped as a whole; it is split into one new task per file, newest first, and each is queued on
 * TransceiverManager. A single file is size-checked, compressed into an enqtask directory under
 * the external files dir, size-checked again and uploaded through ReportBase. reportResult later
 * sends the filled result map once the task has reached a final status.
 */
package com.tencent.gcloud.transceivertool.command.TransferFile;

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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TransferFileTask extends TNetCommandTask {
    private String TAG = ConfigConsts.LOG_TAG;

    /**
     * Copies msgInfo into data so later normalization never changes the caller's map. Every report
     * field is preset to an empty string, so a report sent after an early failure still carries
     * all keys, and event_id gets a fresh UUID per instance, including each split subtask.
     */
    public TransferFileTask(String taskName, long taskID, String taskType, Map<String, String> msgInfo) {

        this.name = taskName;
        this.taskID = taskID;
        this.type = taskType;

        result = new HashMap<>();
        data = new HashMap<>();
        data.putAll(msgInfo);

        result.put("taskid", String.valueOf(taskID));
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", taskName);
        result.put("network_type", "");
        result.put("client_addr", "");
        result.put("filename", "");
        result.put("filesize", "");
        result.put("client_path", "");
        result.put("server_path", "");
        result.put("upload_time", "");
        result.put("event_code", "");
        result.put("event_total_time", "");
    }

    @Override
    public boolean checkParamValid() {
        if (data == null) {
            return false;
        }

        if (!data.containsKey("type")) {
            return false;
        }

        if (!data.containsKey("logPath") || data.get("logPath") == null || data.get("logPath").length() < 1) {
            return false;
        }
        if (!data.containsKey("authCode") || data.get("authCode") == null || data.get("authCode").length() < 1) {
            return false;
        }

        if (!data.containsKey("authCodes") || data.get("authCodes") == null || data.get("authCodes").length() < 1) {
            return false;
        }

        if (!data.containsKey("url") || data.get("url") == null || data.get("url").length() < 1) {
            return false;
        }
        if (!data.containsKey("destName") || data.get("destName") == null || data.get("destName").length() < 1) {
            return false;
        }
        if (!data.containsKey("bucket") || data.get("bucket") == null || data.get("bucket").length() < 1) {
            data.put("bucket", ConfigConsts.COS_DEFAULT_BUCKET);
        }

        if (!data.containsKey("method") || data.get("method") == null || data.get("method").length() < 1) {
            data.put("method", "tdm-binary");
        }

        try {
            // Integer.valueOf throws NumberFormatException on a null or non-numeric value, so a
            // missing key lands in the catch and gets the default.
            int maxFileNum = Integer.valueOf(data.get("maxFileNum"));
            if (maxFileNum < 1 || maxFileNum > ConfigConsts.FILE_DEFAUT_MAXNUM) {
                data.put("maxFileNum", String.valueOf(ConfigConsts.FILE_DEFAUT_MAXNUM));
            }
        } catch (Exception e) {
            data.put("maxFileNum", String.valueOf(ConfigConsts.FILE_DEFAUT_MAXNUM));
        }

        try {
            int maxFileSize = Integer.valueOf(data.get("maxFileSize"));
            if (maxFileSize < 1 || maxFileSize > ConfigConsts.FILE_DEFAUT_MAXSIZE) {
                data.put("maxFileSize", String.valueOf(ConfigConsts.FILE_DEFAUT_MAXSIZE));
            }
        } catch (Exception e) {
            data.put("maxFileSize", String.valueOf(ConfigConsts.FILE_DEFAUT_MAXSIZE));
        }

        return true;
    }


    @Override
    public void executeTask() {

        // Taken before the status check so event_total_time covers validation, compression and
        // upload.
        long startTime = System.currentTimeMillis();

        if (status == TaskStatus.TODO.getKey()) {
            status = TaskStatus.DOING.getKey();
        } else if (status == TaskStatus.DOING.getKey()) {
            status = TaskStatus.REDO.getKey();
        } else if (status == TaskStatus.REDO.getKey()) {
            // do nothing
        } else {
            LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d current status %d can not execute here,so this task is discarded!", taskID, status));
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
            return;
        }

        LogUtil.i(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Begin,Current status is %d ", taskID, status));
        LogUtil.i(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Detail: \ntaskid=%d\n name=%s\n type=%s\n msg=%s", taskID, taskID, name, type, data.toString()));

        try {
            //防止任务无限制执行，每个任务只能执行MAX_EXECUTE_COUNT次
            executeCount++;
            if (executeCount > ConfigConsts.MAX_EXECUTE_COUNT) {
                LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Discard: it has run %d times", taskID, executeCount));
                status = TaskStatus.DISCARD.getKey();
                errorCode = ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey();
                return;
            }


            //参数检查,不执行无效task
            if (!checkParamValid()) {
                LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Failed: CheckParamValid fail", taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }

            // 更新网络状态到结果中
            TransceiverManager.getInstance().refreshNetworkInfo();

            // gdpr文件检查
            if (!checkFileGDPR(data.get("logPath"))) {
                LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Failed: checkFileGDPR fail", taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_PRIVATE_FILE.getKey();
                return;
            }

            // filename and client_path record the path as given, before a relative path is
            // resolved against the external files dir below.
            result.put("filename", data.get("logPath"));
            result.put("client_path", data.get("logPath"));
            result.put("server_path", data.get("destName"));
            // Read after refreshNetworkInfo, so the network type and IPv4 address reflect the
            // state at this run.
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("client_addr", TransceiverManager.getInstance().localIp4);

            // 源文件检查
            String logPath = data.get("logPath");
            // 如果是相对路径，拼接外部存储路径，如果是绝对路径，不拼接
            if (!logPath.startsWith("/")) {
                // A relative path such as "logs/a.txt" becomes "<external files dir>/logs/a.txt";
                // an absolute path is used as given.
                logPath = TransceiverManager.getInstance().getExFileDir() + File.separator + data.get("logPath");
            }
            if (!FileUtil.checkFileExsits(logPath)) {
                LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Failed: Can not find log file:%s", taskID, logPath));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
                return;
            }

            // Safe to parse without a try because checkParamValid has already replaced any bad
            // value.
            int maxFileNum = Integer.valueOf(data.get("maxFileNum"));
            // Newest-modified file first; the Log.v loop only prints each entry's parent, path,
            // mtime and length.
            ArrayList<UploadFileInfo> fileList = getFileListOrderByTimeDesc(logPath);
            for (UploadFileInfo one : fileList) {
                Log.v(TAG, String.format("%s %s %d %d", one.fileHandle.getParent(), one.fileHandle.getAbsolutePath(), one.fileHandle.lastModified(), one.fileHandle.length()));
            }
            String authCode = data.get("authCode");
            String destName = data.get("destName");

            // A directory with no regular files, or a listing that fails, also ends up here as an
            // empty list.
            if (fileList.size() == 0) {
                LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Failed: Get src filelist is empty: %s", taskID, String.valueOf(fileList.size())));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_FILELIST_EMPTY.getKey();
                return;
            } else if (fileList.size() > 1) {
                // 文件过多时，拆分成多个任务执行
                String[] authcodes = data.get("authCodes").split(";;");
                if (authcodes.length - 1 < maxFileNum) {
                    LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Failed: maxFileNum=%d,authcode.size=%d", taskID, maxFileNum, authcodes.length));
                    status = TaskStatus.FAILED.getKey();
                    errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                    return;
                }

                // Each subtask copies this task's data and overrides only authCode, logPath and
                // destName. With destName "log.zip" the names become "log.zip_1", "log.zip_2" and
                // so on. The subtasks keep the parent's name and taskID, so their results share
                // that id.
                for (int i = 0; i < fileList.size() && i < maxFileNum; i++) {
                    //根据日志文件，依次生成上报任务
                    String thiscode = authcodes[i + 1];
                    String thisname = String.format("%s_%d", destName, i + 1);
                    String logpath = fileList.get(i).fileHandle.getPath();

                    HashMap<String, String> msgInfo = new HashMap<>();
                    msgInfo.putAll(data);
                    msgInfo.put("authCode", thiscode);
                    msgInfo.put("destName", thisname);
                    msgInfo.put("logPath", logpath);

                    TransferFileTask task = new TransferFileTask(name, taskID, "log", msgInfo);
                    TransceiverManager.getInstance().addTaskList(-1, task);
                    LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d add task: logPath=%s,destName=%s", taskID, logpath, thisname));
                }

                // The parent counts as done once the subtasks are queued; the uploads themselves
                // happen when those tasks run.
                status = TaskStatus.DONE.getKey();
                errorCode = ErrorCode.SUCCESS.getKey();
                return;

            } else {
                // 文件没问题，继续执行

                // 待压缩的文件大小检查
                long filesize = getFileSize(fileList, maxFileNum);
                // With one file, filesize is that file's length; it must be non-zero and within
                // maxFileSize, checked by checkFileSize.
                result.put("filesize", String.valueOf(filesize));
                if (!checkFileSize(filesize, Integer.valueOf(data.get("maxFileSize")))) {
                    LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Failed: Src filesize is not ok: %s", taskID, String.valueOf(filesize)));
                    status = TaskStatus.FAILED.getKey();
                    errorCode = ErrorCode.ERROR_SYSTEM_FILE_SIZE.getKey();
                    return;
                }

                // The zip is staged under the external files dir, so its absence is reported as an
                // I/O error.
                String catchPath = TransceiverManager.getInstance().getExFileDir();
                if (catchPath == null || catchPath.length() == 0) {
                    LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Failed: Src filesize is not ok: %s", taskID, String.valueOf(filesize)));
                    status = TaskStatus.FAILED.getKey();
                    errorCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                    return;
                }
                // Normalizes the trailing slash, so "/sdcard/x" and "/sdcard/x/" both give
                // "/sdcard/x/enqtask/".
                if (!catchPath.endsWith("/")) {
                    catchPath = String.format("%s/enqtask/", catchPath);
                } else {
                    catchPath = String.format("%senqtask/", catchPath);
                }
                File filedir = new File(catchPath);
                if (!filedir.exists()) {
                    filedir.mkdirs();
                }
                String zipFilePath = String.format("%s%s", catchPath, destName);
                // destName is joined raw onto the staging dir, so this compares canonical paths: a
                // destName like "../a.zip" resolves outside enqtask and the task fails as invalid.
                // getCanonicalPath may throw IOException, which the outer catch turns into an
                // unknown failure.
                if (!isInsideDir(filedir, new File(zipFilePath))) {
                    LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Failed: Invalid destName %s", taskID, destName));
                    status = TaskStatus.FAILED.getKey();
                    errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                    return;
                }

                //压缩文件
                errorCode = compressFile(fileList, zipFilePath, maxFileNum);
                // Stamped after compression so upload_time measures only the upload call.
                long stampCompressEnd = System.currentTimeMillis();

                if (errorCode != ErrorCode.SUCCESS.getKey()) {
                    LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Failed: Compress zip file %s", taskID, zipFilePath));
                    status = TaskStatus.FAILED.getKey();
                    return;
                }
                // Guards against compressFile reporting success without a zip on disk, for example
                // when the source list produced no entries.
                if (!FileUtil.checkFileExsits(zipFilePath)) {
                    LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Failed: Can not find zip file %s", taskID, zipFilePath));
                    status = TaskStatus.FAILED.getKey();
                    errorCode = ErrorCode.ERROR_SYSTEM_COMPRESS.getKey();
                    return;
                }

                // 文件压缩后，检测大小
                File checkFileSize = new File(zipFilePath);
                // The zip must be non-empty and no larger than FILE_COMPRESS_MAXSIZE, a separate
                // limit from maxFileSize on the source.
                if (!checkFileSize(checkFileSize.length(), ConfigConsts.FILE_COMPRESS_MAXSIZE)) {
                    LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Failed: compressed filesize is not ok: %d", taskID, checkFileSize.length()));
                    status = TaskStatus.FAILED.getKey();
                    errorCode = ErrorCode.ERROR_SYSTEM_FILE_SIZE.getKey();
                    return;
                }

                // checkParamValid normally supplies "tdm-binary" already; this keeps the same
                // default here.
                String method = data.get("method");
                if (method == null) {
                    method = "tdm-binary";
                }

                //上传文件
                errorCode = ReportBase.getInstance().upload2Tdm(zipFilePath, destName, data.get("url"), authCode, method);

                // Both the success and the failure paths of the upload record upload_time.
                long stampUploadEnd = System.currentTimeMillis();
                result.put("upload_time", String.valueOf(stampUploadEnd - stampCompressEnd));

                // Only a null HTTP response, treated as a timeout, sets REDO so a later
                // executeTask run can retry; other upload errors are final.
                if (errorCode == ErrorCode.SUCCESS.getKey()) {
                    status = TaskStatus.DONE.getKey();
                } else if (errorCode == ErrorCode.ERROR_HTTP_RESP_NULL.getKey()) {
                    status = TaskStatus.REDO.getKey();
                    LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Fail:response is null(timeout) ", taskID));
                } else {
                    status = TaskStatus.FAILED.getKey();
                    LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Faild:remote cos server error(reporter invalid/auth fail/parse fail) ", taskID));
                }
            }

        } catch (Exception e) {
            // Any runtime or I/O exception not handled above ends the task as failed with an
            // unknown-failure code and is logged, not rethrown.
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.i(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Fail:\n%s", taskID, e.toString()));

        } finally {
            LogUtil.i(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d End ", taskID));
            // Runs on every return inside the try as well, so event_code holds whatever errorCode
            // was last set, including early validation failures.
            result.put("event_code", String.valueOf(errorCode));

            long stampEnd = System.currentTimeMillis();
            result.put("event_total_time", String.valueOf(stampEnd - startTime));
        }
    }


    @Override
    public void reportResult() {
        LogUtil.i(TAG, "report status=" + status);

        if (status == TaskStatus.UPLOAD.getKey() || status == TaskStatus.REDO.getKey() || status == TaskStatus.DOING.getKey() || status == TaskStatus.TODO.getKey()) {
            // 未结束或已上报的任务不上报
        } else {
            // 任务结束，上报结果
            ReportBase.getInstance().report2Tdm(type, result);
            status = TaskStatus.UPLOAD.getKey();
        }
    }

    /**
     * True only when 0 < filesize <= exceptSize; for example a limit of 1000 accepts 1000 but
     * rejects 0 and 1001. A zero size therefore always fails, which also catches getFileSize's 0
     * for an out-of-range count.
     */
    private boolean checkFileSize(long filesize, long exceptSize) {
        if (exceptSize >= filesize && filesize != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The separator is appended to the base so a sibling such as "enqtask2/x" does not pass a
     * plain prefix test against "enqtask".
     */
    private boolean isInsideDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.getCanonicalPath().startsWith(base);
    }

    /**
     * Fails when the external files dir or the package name is unknown, or when the path has "..".
     * An absolute path must also contain the package name somewhere in it. A relative path passes,
     * since executeTask resolves it under the external files dir.
     */
    private boolean checkFileGDPR(String answerFilePath) {
        String toplogyDir = null;
        toplogyDir = TransceiverManager.getInstance().getExFileDir();
        String packageName = TransceiverManager.getInstance().getGamePackageName();

        if (toplogyDir == null || toplogyDir.length() == 0 || packageName == null || packageName.length() == 0) {
            return false;
        }

        if (answerFilePath.contains("..")) {
            return false;
        }

        if (answerFilePath.startsWith("/")) {
            // 内部存储路径: /data/data/${packageName}/${authorizationPath}
            // 绝对路径必须包含包名
            if (answerFilePath.contains(packageName)) {
                // do nothing，pass
            } else {
                return false;
            }
        } else {
            // 外部存储路径: /sdcard/Android/data/${packageName}/${authorizationPath}
            // do nothing，pass
        }
        return true;
    }

    /**
     * Writes up to maxfileNum files from src into one zip at dst, in list order, each entry named
     * by the file's name alone, so any directory part is dropped. Returns SUCCESS, or
     * ERROR_SYSTEM_NO_FILE when a source or the zip cannot be opened, or ERROR_SYSTEM_IO on other
     * read or write errors. An error on one file stops the loop, so later files are skipped.
     */
    private int compressFile(ArrayList<UploadFileInfo> src, String dst, int maxfileNum) {
        int ret = ErrorCode.SUCCESS.getKey();

        int count = 0;
        File zipFile = new File(dst);
        ZipOutputStream zipoutput = null;
        FileInputStream filestream = null;
        try {
            zipoutput = new ZipOutputStream(new FileOutputStream(zipFile));
            for (UploadFileInfo one : src) {
                //一个文件出现读写错误，则下面的文件也放弃上传
                File onehandle = one.fileHandle;
                filestream = new FileInputStream(onehandle);
                ZipEntry entry = new ZipEntry(onehandle.getName());
                zipoutput.putNextEntry(entry);

                //向压缩文件中输出数据
                int nNumber = 0;
                // Copies in 1 KB chunks; read returns -1 at end of file, and each chunk writes
                // only the nNumber bytes actually read.
                byte[] buffer = new byte[1024];
                while ((nNumber = filestream.read(buffer)) != -1) {
                    zipoutput.write(buffer, 0, nNumber);
                }
                filestream.close();
                count++;
                // With maxfileNum 3 and five files, the loop breaks after the third entry is
                // written.
                if (count >= maxfileNum) {
                    break;
                }
            }
            zipoutput.close();
        } catch (FileNotFoundException e) {
            ret = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
        } catch (IOException e) {
            ret = ErrorCode.ERROR_SYSTEM_IO.getKey();
        } finally {
            //关闭流
            try {
                // Closing again in finally covers the exception paths, where the close calls in
                // the try were never reached.
                if (zipoutput != null) zipoutput.close();
                if (filestream != null) filestream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    // 多个日志文件的上传，按修改时间排序
    private static class UploadFileInfo implements Comparable<UploadFileInfo> {
        /**
         * The modification time is read once at construction, so sorting uses that snapshot, not
         * the file's current time.
         */
        private File fileHandle;
        private long modifyTime;

        private UploadFileInfo(File f) {
            fileHandle = f;
            modifyTime = fileHandle.lastModified();
        }

        @Override
        public int compareTo(UploadFileInfo to) {
            // Natural order is oldest first; callers reverse it to get newest first.
            return Long.compare(modifyTime, to.modifyTime);
        }
    }

    /**
     * Accepts a single file, or a directory whose direct regular files are listed; subdirectories
     * are not descended into. A path that does not exist, or a directory whose listing returns
     * null, yields an empty list. Sorting ascending and then reversing puts the most recently
     * modified file at index 0.
     */
    private ArrayList<UploadFileInfo> getFileListOrderByTimeDesc(String filepath) {
        ArrayList<UploadFileInfo> files = new ArrayList<>();
        if (FileUtil.checkFileExsits(filepath)) {
            // 支持上传单个文件或者指定文件夹下的所有文件
            File fileHandle = new File(filepath);
            if (fileHandle.isFile()) {
                files.add(new UploadFileInfo(fileHandle));
            } else if (fileHandle.isDirectory()) {
                File[] dirfiles = fileHandle.listFiles();
                if (dirfiles == null) {
                    return files;
                }
                for (File one : dirfiles) {
                    if (one.isFile()) {
                        files.add(new UploadFileInfo(one));
                    }
                }
            }
            Collections.sort(files);
            Collections.reverse(files);
        }
        return files;
    }

    /**
     * Sums the lengths of the first maxfileNum entries; for example sizes 10, 20 and 30 with
     * maxfileNum 2 give 30. An out-of-range maxfileNum returns 0, which checkFileSize then
     * rejects.
     */
    private long getFileSize(ArrayList<UploadFileInfo> src, int maxfileNum) {
        if (maxfileNum < 1 || maxfileNum > ConfigConsts.FILE_DEFAUT_MAXNUM) {
            return 0;
        }
        int count = 0;
        long totalsize = 0;
        for (UploadFileInfo one : src) {
            if (count < maxfileNum) {
                File onehandle = one.fileHandle;
                totalsize += onehandle.length();
                count++;
            } else {
                break;
            }
        }
        return totalsize;
    }

}
