/*
 * Serves IService voice calls through a GVoiceManager, or, when the application reports
 * hasGameShareVoice, through GRobot's record hooks so the game owns recording. In shared mode the
 * engine is never initialised or polled here. Starting a recording still stores the callback on
 * the manager, so results forwarded through onSpeechToText reach it. Every start first checks the
 * RECORD_AUDIO permission.
 */
package com.tencent.grobot.voice;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.content.ContextCompat;
import android.widget.Toast;

import com.tencent.grobot.GRobot;
import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.common.HandlerUtils;
import com.tencent.grobot.common.ToastUtils;
import com.tencent.grobot.core.IService;
import com.tencent.grobot.core.VoiceCallback;

public class VoiceService implements IService {
    GVoiceManager voiceManager = new GVoiceManager();
    /**
     * Set by initVoice; startRecode needs it set first, because the permission check uses it.
     */
    private Context context;

    /**
     * 向用户申请麦克风权限
     * Android 6.0权限管理
     */
    private boolean isPermissionGranted() {
        boolean isGranted = true;
        // Below API 23 the permission counts as granted. When it is missing, false is returned at
        // once while a toast is shown and a request with code 100 is posted; the request is not
        // awaited, so the user must retry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            isGranted = false;
            ToastUtils.getInstance().showTextToast(context, "请开启录音权限后重试", Toast.LENGTH_SHORT);
            // The cast throws unless the context passed to initVoice is an Activity.
            final Activity activity = (Activity)context;
            HandlerUtils.getMainHandler().post(new Runnable() {
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void run() {
                    activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 100);
                }
            });
        }
        return isGranted;
    }

    @Override
    public void initVoice(Context context, String openID) {
        this.context = context;
        if (!GRobotApplication.getInstance().hasGameShareVoice()) {
            voiceManager.initVoice(context, openID);
        }
    }

    @Override
    public void onSpeechToText(int code, String text) {
        voiceManager.onSpeechToText(code, text);
    }


    @Override
    public void pollVoice() {
        if (!GRobotApplication.getInstance().hasGameShareVoice()) {
            voiceManager.pollVoice();
        }
    }

    @Override
    public boolean startRecode(VoiceCallback callback) {
        boolean result = false;
        // Without permission, neither the manager nor GRobot is touched.
        if (!isPermissionGranted()) {
            result = false;
        } else {
            if (!GRobotApplication.getInstance().hasGameShareVoice()) {
                result = voiceManager.startRecode(callback);
            } else {
                voiceManager.setVoiceCallback(callback);
                //使用游戏传过来的录音状态，不使用插件内部管理的录音状态
                GRobot.onStartRecord();
                // Shared mode reports success whatever the game does with the start request;
                // stopRecode does the same after forwarding the code.
                result = true;
            }

        }
        return result;
    }

    @Override
    public boolean stopRecode(int code) {
        boolean result = false;
        if (!GRobotApplication.getInstance().hasGameShareVoice()) {
            result = voiceManager.stopRecode(code);
        } else {
            //使用游戏传过来的录音状态，不使用插件内部管理的录音状态
            GRobot.onStopRecord(code);
            result = true;
        }
        return result;
    }
}
