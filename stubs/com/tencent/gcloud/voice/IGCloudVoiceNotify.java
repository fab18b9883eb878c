// Stand-in for the GCloud voice engine (not served): the callbacks the engine hands its results to on Poll().
package com.tencent.gcloud.voice;

public interface IGCloudVoiceNotify {
    void OnApplyMessageKey(int code);

    void OnJoinRoom(int code, String roomName, int memberId);

    void OnQuitRoom(int code, String roomName);

    void OnStatusUpdate(int status, String roomName, int memberId);

    void OnRoleChanged(int code, String roomName, int memberId, int role);

    void OnMemberVoice(int[] members, int count);

    void OnMemberVoice(String roomName, int volume, int status);

    void OnUploadFile(int code, String filePath, String fileID);

    void OnDownloadFile(int code, String filePath, String fileID);

    void OnSpeechToText(int code, String fileID, String result);

    void OnStreamSpeechToText(int code, int error, String result, String voicePath);

    void OnRecording(char[] data, int length);

    void OnPlayRecordedFile(int code, String filePath);

    void OnEvent(int event, String info);

    void onEvent(int event, String info);
}
