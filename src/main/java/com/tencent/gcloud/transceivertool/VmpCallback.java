package com.tencent.gcloud.transceivertool;

/**
 * The game's receiver of signal-pipe commands, registered with TransceiverManager.registerCallback.
 */
public interface VmpCallback {
    /**
     * @param systemInfo JSON such as {"signalpipe":"name"}
     * @return the game's result code, reported as signal_result
     */
    int notifySystemInfo(String systemInfo);
}
