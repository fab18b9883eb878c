package com.tencent.msdk.dns.base.log;

/**
 * Stand-in for the HTTP DNS SDK's log node (the served io.github.dnspod artifacts tried hold no
 * such API): where DnsLog writes each line.
 */
public interface ILogNode {
    void println(int priority, String tag, String msg, Throwable tr);
}
