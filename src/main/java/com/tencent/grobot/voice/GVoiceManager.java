/*
 * Records speech and turns it into text through GCloudVoiceEngine, reporting each outcome to a
 * VoiceCallback as a code plus text. initVoice sets up the engine, the notify listener and the
 * cache file paths, and pollVoice forwards to the engine's Poll. After startRecode and stopRecode,
 * the engine's streaming result is used directly when it succeeds. Otherwise the recorded file
 * goes through upload, then download by file ID, then SpeechToText, with each notify handler
 * starting the next stage. A rejected request or a failed stage reports -1 with empty text.
 */
package com.tencent.grobot.voice;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.tencent.gcloud.voice.IGCloudVoiceNotify;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.core.VoiceCallback;

import java.io.File;

public class GVoiceManager {
    private static final String TAG = "voice.manager";
    /**
     * Timeout passed to every engine request made in this class, including ApplyMessageKey.
     */
    private static final int GVOICE_TIME_OUT = 10000;
    private static final String appID = "YOUR_GVOICE_APP_ID";
    private static final String appKey = "YOUR_GVOICE_APP_KEY";
    /**
     * These three are static, so all instances share them, and each instance's first initVoice
     * overwrites them.
     */
    private static String openID = "";
    private static String recordingPath;
    private static String downloadPath;
    private VoiceCallback callback;
    private boolean hasInit = false;
    private boolean isRecoding = false;
    private GCloudVoiceEngine voiceEngine;
    /**
     * Set by stopRecode and read by OnStreamSpeechToText; while false, streaming results and the
     * upload fallback are both skipped.
     */
    private boolean isAvailableFile = false;

    /**
     * Codes handed to the callback; the failure paths in the notify handlers also pass -1 as a
     * literal.
     */
    public interface VoiceResult {
        int VOICE_SUCCEED = 0;
        int VOICE_NOT_RECOGNIZED = -1;
    }

    /**
     * True only when the engine accepts the request with 0 and false when there is no engine; the
     * real outcome arrives later in OnDownloadFile. speechToText and uploadVoice follow the same
     * pattern.
     */
    private boolean downloadVoice(String fileID) {
        boolean isSucceed = false;
        if (null != voiceEngine) {
            int result = voiceEngine.DownloadRecordedFile(fileID, GVoiceManager.downloadPath, GVOICE_TIME_OUT);
            isSucceed = result == 0;
        }
        return isSucceed;
    }

    private boolean speechToText(String fileID) {
        boolean isSucceed = false;
        if (null != voiceEngine) {
            int result = voiceEngine.SpeechToText(fileID, GVOICE_TIME_OUT, 0);
            isSucceed = result == 0;
        }
        return isSucceed;
    }

    private boolean uploadVoice(String filePath) {
        boolean isSucceed = false;
        if (null != voiceEngine) {
            int result = voiceEngine.UploadRecordedFile(filePath, GVOICE_TIME_OUT);
            isSucceed = result == 0;
        }
        return isSucceed;
    }

    /**
     * Does nothing on a null context or a second call on the same instance. An empty openID
     * becomes the current time in milliseconds, so the engine always receives a non-empty ID.
     */
    public void initVoice(Context context, String openID) {
        if (null != context && !hasInit) {
            hasInit = true;
            GVoiceManager.openID = (TextUtils.isEmpty(openID) ? String.valueOf(System.currentTimeMillis()) : openID);
            voiceEngine = GCloudVoiceEngine.getInstance();
            voiceEngine.init(context.getApplicationContext(), null);
            voiceEngine.SetAppInfo(appID, appKey, GVoiceManager.openID);
            voiceEngine.Init();
            voiceEngine.SetMode(3);
            voiceEngine.ApplyMessageKey(GVOICE_TIME_OUT);
            voiceEngine.SetNotify(voiceNotify);
            // Leftover recording and download files from an earlier run are deleted, so a new
            // session starts without old audio at these paths.
            File file = context.getExternalCacheDir();
            File recordingFile = new File(file, "recording.dat");
            File downloadFile = new File(file, "download.dat");
            if (recordingFile.exists()) {
                recordingFile.delete();
            }
            if (downloadFile.exists()) {
                downloadFile.delete();
            }
            GVoiceManager.recordingPath = recordingFile.getAbsolutePath();
            GVoiceManager.downloadPath = downloadFile.getAbsolutePath();
        }
    }

    public void pollVoice() {
        if (null != voiceEngine) {
            voiceEngine.Poll();
        }
    }

    /**
     * The callback is stored before recording starts so that later notify results reach it;
     * isRecoding is true only when StartRecording returns 0.
     */
    public boolean startRecode(VoiceCallback callback) {
        this.callback = callback;
        int result = voiceEngine.StartRecording(GVoiceManager.recordingPath);
        isRecoding = (result == 0);
        TLog.d(TAG, "startRecode = " + isRecoding);
        return isRecoding;
    }

    public boolean stopRecode(int code) {
        TLog.d(TAG, "stopRecode code:" + code);
        // Only a stop code of 0 lets the streaming result or the upload fallback proceed. For
        // example, stopRecode(1) means no result reaches the callback at all.
        this.isAvailableFile = (code == 0);
        this.isRecoding = false;
        int result = voiceEngine.StopRecording();
        return result == 0;
    }

    /**
     * Lets results produced outside the engine be delivered to the same callback that recording
     * registered.
     */
    public void onSpeechToText(int code, String text) {
        TLog.d(TAG, "onSpeechToText completeCode:" + code + ",result:" + text);
        if (null != callback) {
            callback.onSpeechToText(code, text);
        }
    }

    public void setVoiceCallback(VoiceCallback callback) {
        this.callback = callback;
    }

    /**
     * Only the upload, download, speech-to-text and streaming callbacks act; the room, member,
     * recording and playback callbacks are left empty.
     */
    private IGCloudVoiceNotify voiceNotify = new IGCloudVoiceNotify() {

        @Override
        public void OnApplyMessageKey(int i) {
            // Only logs; a code of 7 is logged as success.
            TLog.d(TAG, "OnApplyMessageKey isSucceed:" + (i == 7));
        }

        @Override
        public void OnJoinRoom(int i, String s, int i2) {

        }

        @Override
        public void OnQuitRoom(int i, String s) {

        }

        @Override
        public void OnStatusUpdate(int i, String s, int i2) {

        }

        @Override
        public void OnRoleChanged(int i, String s, int i2, int i3) {

        }

        @Override
        public void OnMemberVoice(int[] ints, int i) {

        }

        @Override
        public void OnMemberVoice(String s, int volume, int status) {

        }

        @Override
        public void OnUploadFile(int completeCode, String filePath, String fileID) {
            TLog.d(TAG, "OnUploadFile completeCode:" + completeCode + ",filePath:" + filePath + ",fileID:" + fileID);
            // Code 11 counts as upload success and starts the download of fileID. Any other code,
            // or a download request the engine rejects, reports -1 with empty text.
            if (completeCode == 11) {
                if (!downloadVoice(fileID) && null != callback) {
                    callback.onSpeechToText(-1, "");
                }
            } else if (null != callback) {
                callback.onSpeechToText(-1, "");
            }
        }

        @Override
        public void OnDownloadFile(int completeCode, String filePath, String fileID) {
            TLog.d(TAG, "OnDownloadFile completeCode:" + completeCode + ",filePath:" + filePath + ",fileID:" + fileID);
            if (completeCode == 13) {
                // After a successful download (code 13), an empty fileID skips SpeechToText and
                // leaves the callback uncalled.
                if (!TextUtils.isEmpty(fileID) && !speechToText(fileID) && null != callback) {
                    callback.onSpeechToText(-1, "");
                }
            } else if (null != callback) {
                callback.onSpeechToText(-1, "");
            }
        }

        @Override
        public void OnSpeechToText(int completeCode, String fileID, String result) {
            TLog.d(TAG, "OnSpeechToText completeCode:" + completeCode + ",fileID:" + fileID + ",result:" + result);
            if (null != callback) {
                // Code 15 maps to VOICE_SUCCEED; any other code maps to VOICE_NOT_RECOGNIZED, and
                // the engine's result text is passed along either way.
                int code = completeCode == 15 ? VoiceResult.VOICE_SUCCEED : VoiceResult.VOICE_NOT_RECOGNIZED;
                callback.onSpeechToText(code, result);
            }
        }

        @Override
        public void OnStreamSpeechToText(int code, int error, String result, String voicePath) {
            TLog.d(TAG, "OnStreamSpeechToText code:" + code + ",error:" + error + ",result:" + result + ",voicePath:" + voicePath + ",isAvailableFile:" + isAvailableFile);
            // Example: after stopRecode(0), a code of 18 with result "hi" gives callback(0, "hi").
            // Any other code uploads voicePath to start the fallback chain.
            if (isAvailableFile) {
                if (code == 18) {
                    if (null != callback) {
                        callback.onSpeechToText(VoiceResult.VOICE_SUCCEED, result);
                    }
                } else {
                    // fall back to upload -> download -> speech-to-text on the recorded file
                    if (!uploadVoice(voicePath) && null != callback) {
                        callback.onSpeechToText(-1, "");
                    }
                }
            }
        }

        @Override
        public void OnRecording(char[] chars, int i) {

        }

        @Override
        public void OnPlayRecordedFile(int event, String filePath) {

        }

        @Override
        public void OnEvent(int i, String s) {

        }

        @Override
        public void onEvent(int code, String s) {
        }

    };
}
