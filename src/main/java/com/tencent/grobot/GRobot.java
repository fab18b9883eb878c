/*
 * Static entry points that outside callers use to drive the robot. Show and close requests go to
 * the XYEnterManager singleton; show, close, record and URL events are forwarded to JNIManager;
 * speech-to-text results are handed to the registered VoiceService.
 */
package com.tencent.grobot;

import android.app.Activity;

import com.tencent.grobot.common.TLog;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.voice.VoiceService;

public class GRobot {

    /**
     * Captured once when the class loads; isShowing below uses a static method instead of this
     * instance.
     */
    private static XYEnterManager mXYEnterManager = XYEnterManager.getInstance();

    /**
     * 语音转文字回调
     *
     * @param text
     */
    public static void OnSpeechToText(String text, int completeCode) {
        TLog.d("Voice_SDK", "onSpeechToText completeCode:" + completeCode + ",result:" + text);
        // The service is looked up by simple class name in the GRobotManager registry; if none is
        // registered, the result is only logged and then dropped.
        VoiceService voiceService = (VoiceService) GRobotManager.getInstance().getServices(VoiceService.class.getSimpleName());
        if (voiceService != null) {
            voiceService.onSpeechToText(completeCode, text);
        }
    }

    public static boolean isShowing() {
        return XYEnterManager.isShowMainView();
    }

    /**
     * 关闭页面
     */
    public static void closeNativeView() {
        mXYEnterManager.closeMainView();
    }

    /**
     * 页面展开
     */
    public static void onGRobotShow() {
        JNIManager.getsInstance().onGRobotShow();
    }

    /**
     * 页面收缩
     */
    public static void onGRobotClose() {
        JNIManager.getsInstance().onGRobotClose();
    }

    /**
     * 开始录音
     */
    public static void onStartRecord() {
        JNIManager.getsInstance().startRecord();
    }

    /**
     * 结束录音
     */
    public static void onStopRecord(int isSend) {
        JNIManager.getsInstance().stopRecord(isSend);
    }

    public static void setActivity(Activity activity) {
        mXYEnterManager.setActivity(activity);
    }

    public static void showNativeView(String params) {
        mXYEnterManager.showMainView(params);
    }

    public static void urlCallback(String url) {
        JNIManager.getsInstance().urlCallback(url);
    }
}
