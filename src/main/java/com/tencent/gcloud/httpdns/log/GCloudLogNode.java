/*
 * Adapts the resolver's ILogNode callback to GCloudLog. Each call replaces a null message or tag
 * with an empty string and shortens long tags on older API levels. It maps the Android priority to
 * a GCloud level, appends any stack trace, and sends the text in pieces of at most 4000
 * characters.
 */
package com.tencent.gcloud.httpdns.log;

import android.os.Build;
import android.util.Log;

import com.tencent.msdk.dns.base.log.ILogNode;

public final class GCloudLogNode implements ILogNode {
    private static final int MAX_LOG_LENGTH = 4000;
    private static final int MAX_TAG_LENGTH = 23;

    @Override
    public void println(int prio, String tag, String msg, Throwable tr) {
        log(prio, tag, msg, tr);
    }

    /**
     * VERBOSE and DEBUG both become DEBUG. Nothing maps to EVENT. ASSERT and unknown values become
     * NONE, which GCloudLog.println silently drops.
     */
    private int getPriority(int logPriority) {
        int priority = GCloudLog.LOG_LEVEL_NONE;
        switch (logPriority) {
            case Log.VERBOSE:
            case Log.DEBUG:
                priority = GCloudLog.LOG_LEVEL_DEBUG;
                break;
            case Log.INFO:
                priority = GCloudLog.LOG_LEVEL_INFO;
                break;
            case Log.WARN:
                priority = GCloudLog.LOG_LEVEL_WARNING;
                break;
            case Log.ERROR:
                priority = GCloudLog.LOG_LEVEL_ERROR;
                break;
            case Log.ASSERT:
                priority = GCloudLog.LOG_LEVEL_NONE;
                break;
        }
        return priority;
    }

    private String getTag(String tag) {
        tag = tag != null ? tag : "";
        // Truncates only when the tag exceeds 23 characters and SDK_INT is 23 or lower. A
        // 30-character tag becomes 23 characters on API 23 but is kept whole on API 24.
        if (MAX_TAG_LENGTH < tag.length() && MAX_TAG_LENGTH + 1 > Build.VERSION.SDK_INT) {
            tag = tag.substring(0, MAX_TAG_LENGTH);
        }
        return tag;
    }

    private void log(int logPriority, String tag, String msg, Throwable tr) {
        msg = msg != null ? msg : "";

        tag = getTag(tag);

        int priority = getPriority(logPriority);

        if (null != tr) {
            // The trace is appended before the length check, so it counts toward the
            // 4000-character limit and is split along with the message.
            msg += "\n" + Log.getStackTraceString(tr);
        }
        int length = msg.length();
        // A message of exactly 4000 characters is still written in one call.
        if (MAX_LOG_LENGTH >= length) {
            GCloudLog.println(priority, tag, msg);
            return;
        }
        // split long messages at line breaks, and further into chunks of at most MAX_LOG_LENGTH
        for (int i = 0; i < length; ) {
            int newLine = msg.indexOf('\n', i);
            newLine = (-1 != newLine) ? newLine : length;
            // With 9000 characters and no line break, this writes 0–4000, 4000–8000 and 8000–9000.
            // A line break that sits at i writes an empty piece.
            do {
                int logWriteEndOff = Math.min(newLine, i + MAX_LOG_LENGTH);
                String logPart = msg.substring(i, logWriteEndOff);
                GCloudLog.println(priority, tag, logPart);
                i = logWriteEndOff;
            } while (i < newLine);
            // Steps past the '\n' so the next piece does not start with it. After the final piece,
            // i becomes length + 1 and the loop ends.
            i++;
        }
    }
}
