/*
 * Holds the options for one sampling session as a fluent builder. StartConfig has a private
 * constructor and only serves as a namespace: callers get a Builder from build(), chain setters
 * that each return that same builder, and pass it to TuringSMIService.start. Defaults come from
 * field initialisers, so any setter left uncalled keeps them.
 */
package com.tencent.turingsmi.sdk;

import android.app.Activity;
import android.view.View;

public class StartConfig {
    private StartConfig() {
    }

    /**
     * Each call returns a new builder with default values, independent of earlier ones.
     */
    public static StartConfig.Builder build() {
        return new StartConfig.Builder();
    }

    public static class Builder {
        private boolean isNeedPstn = true;
        private Activity mMonitorActivity;
        private View mMonitorView;
        /**
         * TuringSMIService.start refuses to begin when this is null or empty, so callers must
         * always set it.
         */
        private String mUniqueId;
        private IClientProvider mClientProvider;
        /**
         * Stays 0 unless setScenes is called. TuringSMIImpl copies it into the upload builder when
         * it re-uploads a sample during start.
         */
        private int mScenes;
        private DataUsageType mDataUsageType = DataUsageType.DATA_USAGE_TYPE_TRAIN;
        private GestureType mGestureType = GestureType.GESTURETYPE_SINGLE;
        /**
         * Defaults to 10000. setMaxDuration only replaces it with a positive value.
         */
        private long mMaxDuration = 10000;

        private Builder() {

        }

        public IClientProvider getClientProvider() {
            return mClientProvider;
        }

        public DataUsageType getDataUsageType() {
            return mDataUsageType;
        }

        public GestureType getGestureType() {
            return mGestureType;
        }

        public long getMaxDuration() {
            return mMaxDuration;
        }

        public Activity getMonitorActivity() {
            return mMonitorActivity;
        }

        public View getMonitorView() {
            return mMonitorView;
        }

        public int getScenes() {
            return mScenes;
        }

        public String getUniqueId() {
            return mUniqueId;
        }

        public boolean isNeedPstn() {
            return isNeedPstn;
        }

        public StartConfig.Builder setClientProvider(IClientProvider clientProvider) {
            this.mClientProvider = clientProvider;
            return this;
        }

        public StartConfig.Builder setDataUsageType(DataUsageType dataUsageType) {
            this.mDataUsageType = dataUsageType;
            return this;
        }

        public StartConfig.Builder setGestureType(GestureType gestureType) {
            this.mGestureType = gestureType;
            return this;
        }

        /**
         * Zero or negative values are ignored rather than rejected. For example,
         * setMaxDuration(-5) leaves 10000 in place, and the builder is still returned for
         * chaining.
         */
        public StartConfig.Builder setMaxDuration(long maxDuration) {
            if (maxDuration > 0) {
                this.mMaxDuration = maxDuration;
            }
            return this;
        }

        public StartConfig.Builder setMonitorActivity(Activity activity) {
            this.mMonitorActivity = activity;
            return this;
        }

        public StartConfig.Builder setMonitorView(View mMonitorView) {
            this.mMonitorView = mMonitorView;
            return this;
        }

        public StartConfig.Builder setNeedPstn(boolean isNeedPstn) {
            this.isNeedPstn = isNeedPstn;
            return this;
        }

        public StartConfig.Builder setScenes(int scenes) {
            this.mScenes = scenes;
            return this;
        }

        public StartConfig.Builder setUniqueId(String mUniqueId) {
            this.mUniqueId = mUniqueId;
            return this;
        }
    }

}
