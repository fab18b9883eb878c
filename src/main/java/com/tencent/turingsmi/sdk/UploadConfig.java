/*
 * Describes one upload request as a fluent builder obtained through build(). When a request object
 * is set, TuringSMIImpl sends it at once; when it is left null, locally stored samples are sent
 * instead. The cache flag only matters on the immediate path, where a failed send then stores the
 * sample locally.
 */
package com.tencent.turingsmi.sdk;

import com.tencent.turing.j;

public class UploadConfig {
    private UploadConfig() {
    }

    public static UploadConfig.Builder build() {
        return new UploadConfig.Builder();
    }

    public static class Builder {
        private String mUniqueId;
        private int mScenes;
        /**
         * Defaults match StartConfig's. The cache path uses these types and the id and scenes to
         * store a failed sample.
         */
        private DataUsageType mDataUsageType = DataUsageType.DATA_USAGE_TYPE_TRAIN;
        private GestureType mGestureType = GestureType.GESTURETYPE_SINGLE;
        /**
         * Null by default, which selects the upload of stored samples.
         */
        private j mDataReq;
        /**
         * Off by default, so a failed immediate upload is not stored locally unless this is turned
         * on.
         */
        private boolean mIsCache = false;

        private Builder() {

        }

        public j getDataReq() {
            return mDataReq;
        }

        public DataUsageType getDataUsageType() {
            return mDataUsageType;
        }

        public GestureType getGestureType() {
            return mGestureType;
        }

        public int getScenes() {
            return mScenes;
        }

        public String getUniqueId() {
            return mUniqueId;
        }

        public boolean isIsCache() {
            return mIsCache;
        }

        public UploadConfig.Builder setDataReq(j mDataReq) {
            this.mDataReq = mDataReq;
            return this;
        }

        public UploadConfig.Builder setDataUsageType(DataUsageType dataUsageType) {
            this.mDataUsageType = dataUsageType;
            return this;
        }

        public UploadConfig.Builder setGestureType(GestureType gestureType) {
            this.mGestureType = gestureType;
            return this;
        }

        public UploadConfig.Builder setIsCache(boolean mIsCache) {
            this.mIsCache = mIsCache;
            return this;
        }

        public UploadConfig.Builder setScenes(int scenes) {
            this.mScenes = scenes;
            return this;
        }

        public UploadConfig.Builder setUniqueId(String mUniqueId) {
            this.mUniqueId = mUniqueId;
            return this;
        }

    }
}
