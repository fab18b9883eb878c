/*
 * Task result codes are grouped by hundreds: 1xx bad parameters, 2xx HTTP, 3xx data setup and
 * decryption, 4xx files and system, 5xx process execution, 6xx reporter, and 7xx task status and
 * limits.
 */
package com.tencent.gcloud.transceivertool.constant;

/**
 * The event_code values of task results.
 */
public enum ErrorCode {
    SUCCESS(0),
    ERROR_PARAM_REQ_INVALID(101),
    ERROR_PARAM_TASK_INVALID(102),
    ERROR_HTTP_RESP_NULL(201),
    ERROR_DATA_INIT_INVALID(301),
    ERROR_DATA_INIT_PARSE(302),
    ERROR_AUTH_DECRYPT(303),
    ERROR_SYSTEM_IO(401),
    ERROR_SYSTEM_NO_FILE(402),
    ERROR_SYSTEM_FILELIST_EMPTY(403),
    ERROR_SYSTEM_FILE_SIZE(404),
    ERROR_SYSTEM_COMPRESS(405),
    ERROR_PRIVATE_FILE(406),
    ERROR_OSVERSION_UNSUPPORT(407),
    ERROR_PROCESS_EXECUTE_READ(501),
    ERROR_PROCESS_NO_CMD(502),
    ERROR_REPORTER_UNAVAIL(601),
    ERROR_REPORTER_EXE_FAIL(602),
    ERROR_REPORTER_METHOD_UNSUPPORT(603),
    ERROR_STATUS_UNSUPPORT(701),
    ERROR_TASK_OVER_MAXIMUM(702),
    ERROR_TASK_FAIL_UNKNOWN(703);

    private final int key;

    ErrorCode(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    /**
     * Gives the code as decimal text for string-valued result maps; for example,
     * ERROR_SYSTEM_NO_FILE gives "402".
     */
    public String getKeyStr() {
        return String.valueOf(key);
    }
}
