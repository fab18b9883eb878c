/*
 * Acts as a log sink that picks out lines starting with "[Test]", strips that prefix and forwards
 * the rest through Platform.get().sendMessage as an "OnTestLog" message; for example "[Test]dns
 * ok" is sent as "dns ok". Other lines are ignored.
 */
package com.tencent.gcloud.httpdns.test;

import com.tencent.gcloud.httpdns.platform.Message;
import com.tencent.gcloud.httpdns.platform.Platform;
import com.tencent.msdk.dns.base.log.DnsLog;
import com.tencent.msdk.dns.base.log.ILogNode;

/**
 * 将testLog写到另一个调试页面
 */
public final class TestLogPublisher implements ILogNode {
    private static final int TEST_LOG_PREFIX_LENGTH = "[Test]".length();
    @Override
    public void println(int level, String category, String log, Throwable throwable) {
        if (log != null && log.startsWith("[Test]")) {
            String value = log.substring(TEST_LOG_PREFIX_LENGTH);
            DnsLog.d("testLog: %s", value);
            Message message = new Message("OnTestLog", value, false);
            Platform.get().sendMessage(message);
        }
    }
}
