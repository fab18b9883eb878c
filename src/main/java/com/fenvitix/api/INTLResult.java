package com.fenvitix.api;

import com.fenvitix.tools.IT;

/**
 * A plug-in's answer to the game: the method it answers, the framework's code with its text, and
 * the third party's (the SDK's) code and text.
 */
public class INTLResult {
    public int method_id_;
    public int ret_code_;
    public String ret_msg_;
    public int third_code_;
    public String third_msg_ = "";

    public INTLResult(int methodId, int retCode) {
        this(methodId, retCode, 0, "");
    }

    /** A failure whose method id the receiver fills in. */
    public INTLResult(int retCode, int thirdCode, String thirdMsg) {
        this(0, retCode, thirdCode, thirdMsg);
    }

    public INTLResult(int methodId, int retCode, int thirdCode, String thirdMsg) {
        this(methodId, retCode, IT.getRetMsg(retCode), thirdCode, thirdMsg);
    }

    public INTLResult(int methodId, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        method_id_ = methodId;
        ret_code_ = retCode;
        ret_msg_ = retMsg;
        third_code_ = thirdCode;
        third_msg_ = thirdMsg;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{method_id_=" + method_id_ + ", ret_code_=" + ret_code_ + ", ret_msg_=" + ret_msg_
                + ", third_code_=" + third_code_ + ", third_msg_=" + third_msg_ + "}";
    }
}
