/*
 * Carries tunable limits for the sampling engine: sensor frequency, the test-server flag, the
 * number of scene files and the sample limits per day and per session. TuringSMIImpl reads the
 * server flag in init and both sample limits in start.
 */
package com.tencent.turingsmi.sdk;

public class TuringSMIConfig {

    /**
     * setSensorFrequency is private and not called here, so code outside this class always sees
     * 50.
     */
    private int mSensorFrequency = 50;
    private boolean mIsTestServer = false;
    private int mMaxScenesFiles = 20;
    /**
     * Compared with the persisted daily counter. Reaching it blocks new sessions until the 24-hour
     * window resets.
     */
    private int mMaxSamplesLimitDaily = 24;
    private int mMaxSamplesLimitPerTime = 6;

    public int getMaxSamplesLimitDaily() {
        return mMaxSamplesLimitDaily;
    }

    public int getMaxSamplesLimitPerTime() {
        return mMaxSamplesLimitPerTime;
    }

    public int getMaxScenesFiles() {
        return mMaxScenesFiles;
    }

    public int getSensorFrequency() {
        return mSensorFrequency;
    }

    public boolean isTestServer() {
        return mIsTestServer;
    }

    private void setSensorFrequency(int sensorFrequency) {
        this.mSensorFrequency = sensorFrequency;
    }

    public void setMaxSamplesLimitDaily(int maxSamplesLimitDaily) {
        this.mMaxSamplesLimitDaily = maxSamplesLimitDaily;
    }

    public void setMaxSamplesLimitPerTime(int maxSamplesLimitPerTime) {
        this.mMaxSamplesLimitPerTime = maxSamplesLimitPerTime;
    }

    public void setMaxScenesFiles(int maxScenesFiles) {
        this.mMaxScenesFiles = maxScenesFiles;
    }

    public void setTestServer(boolean testServer) {
        this.mIsTestServer = testServer;
    }
}
