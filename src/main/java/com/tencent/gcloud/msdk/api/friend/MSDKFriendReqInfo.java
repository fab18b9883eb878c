/*
 * Holds the fields of one share or message request as public strings that default to empty, and
 * toString lists every field as name=value pairs separated by commas.
 */
package com.tencent.gcloud.msdk.api.friend;

/** A share or message request; type 10000 text, 10001 link, 10002 image, 10003 invite, 10005 video. */
public class MSDKFriendReqInfo {
    public int type;
    public String title = "";
    public String desc = "";
    public String link = "";
    public String imagePath = "";
    public String mediaPath = "";
    public String extraJson = "";

    @Override
    public String toString() {
        return "type=" + type + ", title=" + title + ", desc=" + desc + ", link=" + link + ", imagePath=" + imagePath
                + ", mediaPath=" + mediaPath + ", extraJson=" + extraJson;
    }
}
