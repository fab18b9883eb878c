package com.tencent.gcloud.msdk.api;

/** What every call into a plug-in carries: its sequence id, its method id and extra JSON. */
public class MSDKBaseParams {
    public String seqID = "";
    public int methodID;
    public String extraJson = "";

    @Override
    public String toString() {
        return "seqID=" + seqID + ", methodID=" + methodID + ", extraJson=" + extraJson;
    }
}
