package com.tencent.grobot.nb.model;

/**
 * One stored script entry.
 */
public class NBStoreModel {
    public long timestamp;
    public String value;
}
