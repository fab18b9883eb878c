package com.tencent.gsdk.a;

/**
 * Stand-in for the quality SDK's monitor info (outside code, not served; kept under the short names
 * the code reads): one call of the SDK's API and its outcome.
 */
public final class a_2 {
    /** True for a synchronous method. */
    public boolean b;
    /** The method name. */
    public String c;
    /** Its parameters. */
    public String d;
    /** Whether it succeeded. */
    public boolean e;
    /** Its result data. */
    public String f;
}
