/*
 * Integer constants for status and error codes, plus two defaults that QccCache returns on a cache
 * miss. The error codes are negative and grouped by range: -1001 to -1015 for general and fetch or
 * sync failures, -10001 to -10011 for parse failures, and -10030 to -10033 for judge failures.
 */
package com.tencent.gcloud.apm;

public class QccError {
    /**
     * The codes in this block are not in numeric order, with -1009 listed first, so look them up
     * by value rather than by position.
     */
    public static final int QCC_UNKNOWN_ERROR                   = -1009;
    public static final int QCC_HANDLER_IS_NULL                 = -1001;
    public static final int QCC_PARAM_IS_NULL                   = -1002;
    public static final int QCC_DOMAIN_ERROR                    = -1003;
    public static final int QCC_SDK_VERSION                     = -1004;
    public static final int QCC_APPID_ISNULL                    = -1005;
    public static final int QCC_CNOTEXT_ISNULL                  = -1006;
    public static final int QCC_READ_CONFIG_ERROR               = -1007;
    public static final int QCC_PARSE_DEFALT_CONF_ERROR         = -1008;
    public static final int QCC_MAX_FETCH_TIMES                 = -1011;
    public static final int QCC_MAX_FETCH_SYNC_ERROR            = -1012;
    public static final int QCC_SYNC_FETCH_FILE                 = -1013;
    public static final int QCC_SYNC_OPEN_FILE                  = -1014;
    public static final int QCC_SYNC_DOMAIN_UNDEF               = -1015;
    /**
     * Returned by QccCache.readQccValueCache when no value is stored for a domain; it lies outside
     * every error range above.
     */
    public static final int QCC_DEFAULT_VALUE                   = -111111;
    /**
     * Returned by QccCache.readQccVersionCache before any version has been written.
     */
    public static final int QCC_DEFAULT_VERSION                 = 0;

    /**
     * Fills the -1010 slot in the general range, between QCC_UNKNOWN_ERROR and
     * QCC_MAX_FETCH_TIMES.
     */
    public static final int QCC_CP_DEF_ASSET                    = -1010;

    public static final int QCC_PARSE_ERROR_FILE_ISNULL         = -10002; 
    public static final int QCC_PARSE_ERROR_SDK_VERSION         = -10001;
    public static final int QCC_PARSE_ERROR_JSON_READER         = -10003;           
    public static final int QCC_PARSE_ERROR_JSON_PEEK_OBJECT    = -10004;      
    public static final int QCC_PARSE_ERROR_JSON_PEEK_ARRAY     = -10005;       
    public static final int QCC_PARSE_ERROR_DOMAIN_LIST         = -10006;           
    public static final int QCC_PARSE_ERROR_UNKNOW_EXP          = -10008;            
    public static final int QCC_PARSE_ERROR_DOMAIN_UNDEF        = -10007;          
    public static final int QCC_PARSE_ERROR_DETAIL_EXP          = -10011;            
    public static final int QCC_PARSE_ERROR_CONTEXT_UNDEF       = -10010;         
    public static final int QCC_PARSE_ERROR_FILE_CLOSE          = -10009;            
    /**
     * The judge codes run from -10030 to -10033 and are listed here in descending order.
     */
    public static final int QCC_JUDGE_ERROR_DEF_LEVELS_NULL     = -10033;                                                
    public static final int QCC_JUDGE_ERROR_OPTS                = -10032;               
    public static final int QCC_JUDGE_ERROR_SDK_VERSION         = -10031;                   
    public static final int QCC_JUDGE_ERROR_CTX                 = -10030;           
}
