/*
 * Holds the SDK-wide settings as public static fields: log tag and version, report source ID, task
 * limits, server addresses in debug and release pairs, network timeouts, probe defaults, file size
 * limits and storage defaults. None of the fields is final, so any code can reassign one at run
 * time and every later reader sees the new value.
 */
package com.tencent.gcloud.transceivertool.constant;

public class ConfigConsts {
    /**
     * LOG_TAG is the tag that ReportBase and the JSON parsers pass to LogUtil. VERSION is sent as
     * sdk_version in every report that ReportBase builds.
     */
    public static String LOG_TAG          = "ENQSDK";
    public static String VERSION          = "1.0.6";

    /**
     * ReportBase passes this value as the first argument to both the reflected reportEvent and
     * reportBinary calls.
     */
    public static int TDM_SRCID           = 20014;         //tdm上报的srcid

    public static String DEBUG_LOG_FILE   = "ENQ.log";      //debug日志文件

    public static int MAX_TASK_NUM        = 5;              //最多可创建的任务数

    public static int MAX_TASKLIST_SIZE   = 100;            //最大可加入队列的任务数

    public static int MIN_QUERY_TASKCLOUD_INTERVAL = 10000; // 至少每隔10秒才向云控拉取一次任务

    public static int MAX_EXECUTE_COUNT   = 3;              //可执行的任务数量

    public static String DEBUG_CLOUDCONFIG_URL = "cloudconfig-test.example/probe_server";
    public static String RELEASE_CLOUDCONFIG_URL = "cloudconfig.example/probe_server";

    public static String DEBUG_LDNS_HOST_URL = "cloudconfig-test.example/probe_redis";
    public static String RELEASE_LDNS_HOST_URL = "cloudconfig.example/probe_redis";


    /**
     * Unlike the two pairs above, the debug and release values here are identical.
     */
    public static String DEBUG_V6IP_HOST_URL = "ipv6-lookup.example/getip";
    public static String RELEASE_V6IP_HOST_URL = "ipv6-lookup.example/getip";

    public static int MAX_SLEEPTIME       = 2000;           //任务队列碰到冲突任务时休眠的最大时间

    public static int MAX_HTTPTIME        = 1000;

    public static int MAX_HTTPSTIME       = 3000;

    public static int MAX_SOCKTIME        = 1500;

    public static int DEFAULT_PING_SIZE        =  16;
    public static int DEFAULT_PING_COUNT       =  3;
    public static int DEFAULT_PING_DURATION    =  20;
    public static int DEFAULT_TRACERT_MAX_HOP  =  30;
    public static int DEFAULT_TRACERT_METHOD   =  1;
    public static String PROBE_HOST_V4         = "203.0.113.117";
    public static String PROBE_HOST_V6         = "[2001:db8::406]";
    public static int PROBE_TCP_PORT           = 8888;
    public static int PROBE_UDP_PORT           = 6666;

    /**
     * 104857600 = 100 × 1024 × 1024, that is 100 MiB.
     */
    public static int FILE_DEFAUT_MAXSIZE      = 104857600; //默认支持上传文件最大大小
    /**
     * 10485760 = 10 × 1024 × 1024, that is 10 MiB, one tenth of the upload limit above.
     */
    public static int FILE_COMPRESS_MAXSIZE    =  10485760; //默认支持压缩文件最大大小
    public static int FILE_DEFAUT_MAXNUM       = 10; //支持上传的最大文件数目

    public static String COS_DEFAULT_BUCKET    = "transceivertool";
    public static String COS_DEFAULT_APPID     = "YOUR_COS_APPID";
    public static String COS_DEFAULT_DOMAIN    = ".myqcloud.com";

    public static int MAX_RANGE_SIZE           = 200; //最大路由条数

    public static int MIN_OSVERSON             = 21; //最小支持的操作系统版本

    public static String SDK_OPEN_LOG        = "D00QPGxYAdSXy67zRwv";  //SDK打开日志

    public static String SDK_CLOSE_LOG       = "D99QmaNDQhsfTUJMkWj";  //SDK关闭日志
}
