/*
 * Sends SDK events and files to the TDM reporting library through reflection, so the library is
 * optional at run time. init stores device and app details, then looks up TDataMaster and its
 * methods. report2Tdm merges those details with caller fields into one event map, and upload2Tdm
 * sends a whole file as binary. The availability flag and reflected methods are static and shared
 * by the single instance. Until init succeeds, events are only logged, uploads return
 * ERROR_REPORTER_UNAVAIL, and the common fields are null.
 */
package com.tencent.gcloud.transceivertool.report;

import android.os.Build;

import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.util.DeviceInfoUtil;
import com.tencent.gcloud.transceivertool.util.FileUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * @Description: 上报基类
 */
public class ReportBase {

    private static String TAG = ConfigConsts.LOG_TAG;

    private static boolean mIsBeaconAvailable = false;  //beacon已经安装的标志
    private static boolean mIsTdmAvailable    = false;

    /**
     * checkReportSdk fills these. Any of them stays null if the class or method lookup fails, and
     * report2Tdm and upload2Tdm check for null before invoking.
     */
    private static Method sMethodReportDataToBeacon;
    private static Method sMethodReportDataToTDMMap;
    private static Method sMethodReportDataToTDMBin;
    private static Object sTDMInstance;

    private String appid;
    private String open_id;
    private String sdk_version;
    private String os_type;
    private String mobile_type;
    private String os_version;
    private String manufacturer;
    private String model;
    private String is_root;

    /**
     * Created eagerly. The private constructor makes getInstance the only way to obtain it.
     */
    private static final ReportBase ourInstance = new ReportBase();

    public static ReportBase getInstance() {
        return ourInstance;
    }

    private ReportBase() {

    }


    /**
     * Only clears the flag, so the reflected methods stay cached. A later init sets the flag again
     * if the UID check passes.
     */
    public void closeTDM(){
        mIsTdmAvailable = false;
    }

    /**
     * Must run before report2Tdm or upload2Tdm, because it both fills the common fields and
     * decides whether TDM is used. mobile_type ends up holding "true" or "false" from the emulator
     * check.
     */
    public void init(String openId, String appId){
        appid = appId;
        open_id = openId;
        mobile_type= String.valueOf(DeviceInfoUtil.isRunningOnEmulator());
        os_type = "android";
        model = android.os.Build.MODEL;
        os_version = Build.VERSION.RELEASE;
        manufacturer = Build.MANUFACTURER;
        sdk_version = ConfigConsts.VERSION;
        is_root = String.valueOf(DeviceInfoUtil.isRooted());
        checkReportSdk();
    }

    /**
     * Any Throwable is caught and logged, including ClassNotFoundException when the TDM library is
     * absent, and the flag is left unchanged.
     */
    private static void checkReportSdk(){
        try {

            Class<?> clazz = Class.forName("com.tencent.tdm.TDataMaster");
            //获取TDataMaster实例
            Method getInstance = clazz.getMethod("getInstance");
            sTDMInstance = getInstance.invoke(null);

            //TDataMaster.reportEvent
            sMethodReportDataToTDMMap = clazz.getMethod("reportEvent", int.class, String.class, Map.class);
            //TDataMaster.reportBinary
            sMethodReportDataToTDMBin = clazz.getMethod("reportBinary", int.class, String.class, byte[].class, int.class);

            //判断是否能够成功调用tdm，使用getUid作为判断依据
            Method getUid     = clazz.getMethod("getTDMUID");
            String tdmUid     = (String)getUid.invoke(sTDMInstance);
            LogUtil.d(TAG, "ReportBase: tdmUid is " + tdmUid);

            // A UID is accepted as proof that TDM works only when it is longer than three
            // characters. For example, "abcd" enables reporting, while "abc" or null does not.
            if (tdmUid != null && tdmUid.length() > 3) {
                LogUtil.d(TAG, "ReportBase: tdm is avaiable.");
                mIsTdmAvailable = true;
            }
            else {
                LogUtil.d(TAG, "ReportBase: tdm is not available.");
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(TAG, "ReportBase: check tdm exception. ");
        }

    }


    /**
     * 生成通用上报信息
     */
    private Map<String, String> generateCommonInfo() {
        Map<String, String> params = new HashMap<String, String>();
        // A new formatter is created on each call. It yields a 14-digit stamp in yyyyMMddHHmmss
        // order in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String timestamp = sdf.format(new Date());
        params.put("report_time", timestamp);

        params.put("sdk_version", sdk_version);
        params.put("appid", appid);
        params.put("manufacturer", manufacturer);
        params.put("model", model);
        params.put("mobile_type", mobile_type);

        params.put("open_id", open_id);
        params.put("os_type", os_type);

        params.put("os_version", os_version);

        params.put("is_root", is_root);
        return params;
    }

    /**
     * 上报到tdm
     * @param eventName
     * @param info
     */
    public void report2Tdm(String eventName, HashMap<String, String> info){
        Map<String, String> report_info = generateCommonInfo();
        // The common fields go in first, so a caller key with the same name, such as "appid",
        // replaces the common value.
        report_info.putAll(info);
        LogUtil.d(TAG, report_info.toString());

        // tdm接口
        if (mIsTdmAvailable && sTDMInstance != null && sMethodReportDataToTDMMap != null){
            try {
                // The event name gets an "ENQ_" prefix, so "ping" is sent as "ENQ_ping".
                // Invocation failures are logged and dropped, and the caller gets no signal of
                // them.
                sMethodReportDataToTDMMap.invoke(sTDMInstance, ConfigConsts.TDM_SRCID, "ENQ_" + eventName, report_info);
            }catch (Exception e){
                LogUtil.d(TAG, "ReportBase:report2Tdm: exception.");
            }
        }
        else{
            LogUtil.d(TAG, "ReportBase:report2Tdm: tdm reportEvent is not Available");
        }
    }

    /**
     * 上传文件到tdm
     * @param filePath
     * @param fileName
     * @param serial
     * @param appkey
     * @param method
     */
    public int upload2Tdm(String filePath, String fileName, String serial, String appkey, String method)
    {
        int iRet = ErrorCode.ERROR_REPORTER_UNAVAIL.getKey();
        // The method name is matched case-insensitively, so "TDM-Binary" is accepted. Any other
        // value returns ERROR_REPORTER_METHOD_UNSUPPORT without touching the file. method must not
        // be null.
        if (method.compareToIgnoreCase("tdm-binary") == 0) {
            if (mIsTdmAvailable && sTDMInstance != null && sMethodReportDataToTDMBin != null) {
                try {
                    // The whole file is loaded into memory. A missing file throws here and is
                    // returned as ERROR_REPORTER_EXE_FAIL.
                    byte[] m_fileValue = FileUtil.file2ByteArray(filePath);
                    sMethodReportDataToTDMBin.invoke(sTDMInstance, ConfigConsts.TDM_SRCID, fileName, m_fileValue, m_fileValue.length);
                    iRet = ErrorCode.SUCCESS.getKey();
                    LogUtil.d(TAG, "[ReportBase:upload2Tdm]upload file by tdm, ok ");
                    // The file is deleted only after the invoke returns without an exception, and
                    // it is kept on failure. The result of the deletion is ignored.
                    FileUtil.deleteFile(filePath); //文件上传成功，删除该文件
                } catch (Exception e) {
                    iRet = ErrorCode.ERROR_REPORTER_EXE_FAIL.getKey();
                    LogUtil.e(TAG, String.format("[ReportBase:upload2Tdm]upload file by tdm, exception:%s", e.toString()));
                }
            } else {
                iRet = ErrorCode.ERROR_REPORTER_UNAVAIL.getKey();
                LogUtil.d(TAG, "[ReportBase:upload2Tdm]upload file by tdm, reporter unavail ");
            }
        }
        else //不支持的接口
        {
            iRet = ErrorCode.ERROR_REPORTER_METHOD_UNSUPPORT.getKey();
            LogUtil.e(TAG, String.format("[ReportBase:upload2Tdm] unsupport uploadmethod:%s", method ));
        }
        return iRet;
    }
}
