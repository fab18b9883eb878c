/*
 * Adapts Android-style log calls, with an android.util.Log level, a tag, a message and an optional
 * Throwable, onto GCloudLog.println. log converts the level, shortens the tag when needed and
 * appends the stack trace. It then splits long text at newlines and into pieces of at most 4000
 * characters.
 */
package com.tencent.gcloud.gem.log;

import android.os.Build;
import android.util.Log;

import com.tencent.gsdk.utils.h.c_2;

final public class GCloudLogNode implements c_2 {
    private static final int MAX_TAG_LENGTH = 23;

    private static final int MAX_LOG_LENGTH = 4000;

    public GCloudLogNode () {}

    private void log(int level, String tag, String msg, Throwable tr) {
        tag = getTag(tag);
        int priority = getPriority(level);

        msg = msg == null ? "" : msg;

        if (tr != null) {
            msg += '\n' + Log.getStackTraceString(tr);
        }

        if (MAX_LOG_LENGTH >= msg.length()) {
            GCloudLog.println(priority, tag, msg);
        } else {
            // Example: a 9000-character message without newlines prints as chunks [0,4000),
            // [4000,8000) and [8000,9000); index++ then takes index to 9001 and the loop ends.
            int index = 0, length = msg.length();

            // 按换行拆分，每段最多 MAX_LOG_LENGTH 个字符
            while (index < length){
                int newline = msg.indexOf('\n',index);
                int end = -1 == newline ? length : newline;

                do {
                    int nstart = Math.min(end, index + MAX_LOG_LENGTH);

                    GCloudLog.println(priority, tag, msg.substring(index, nstart));

                    index = nstart;
                } while (index < end);

                // Skips the newline itself, so it never appears in a printed chunk; a blank line
                // still prints once as an empty string because the do-while runs at least once.
                index ++;
            }
        }
    }

    private int getPriority (int level) {
        switch (level) {
            case Log.VERBOSE:
            case Log.DEBUG:
                return GCloudLog.LOG_LEVEL_DEBUG;
            case Log.INFO:
                return GCloudLog.LOG_LEVEL_INFO;
            case Log.WARN:
                return GCloudLog.LOG_LEVEL_WARNING;
            case Log.ERROR:
                return GCloudLog.LOG_LEVEL_ERROR;
            default:
                // Unmapped levels such as Log.ASSERT become NONE, which GCloudLog.println ignores.
                return GCloudLog.LOG_LEVEL_NONE;
        }
    }

    private String getTag(String tag) {
        tag = tag == null ? "" : tag;
        // Tags longer than 23 characters are cut to 23 only below API level N (24); on newer
        // devices they pass unchanged.
        return MAX_TAG_LENGTH < tag.length() && Build.VERSION_CODES.N > Build.VERSION.SDK_INT ? tag.substring(0,MAX_TAG_LENGTH) : tag;
    }

    @Override
    public void println(int level, String tag, String msg, Throwable tr) {
        log(level,tag,msg,tr);
    }
}
