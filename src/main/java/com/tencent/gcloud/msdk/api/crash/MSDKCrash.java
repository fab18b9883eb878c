package com.tencent.gcloud.msdk.api.crash;

/** What the game attaches to a crash report: a message and binary data, both set by the game. */
public class MSDKCrash {
    private static volatile String sAttachmentMessage = "";
    private static volatile byte[] sAttachment;

    public static void setAttachment(String message, byte[] data) {
        sAttachmentMessage = message == null ? "" : message;
        sAttachment = data;
    }

    public static String attachmentMessageForException() {
        return sAttachmentMessage;
    }

    public static byte[] attachmentForException() {
        return sAttachment;
    }
}
