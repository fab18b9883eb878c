/*
 * Wraps a TuringSMIConfig for TuringSMIService.init. The job keeps the builder itself, so a later
 * setTuringSMIConfig call on that builder changes the config the job returns.
 */
package com.tencent.turingsmi.sdk;

public class TuringSMIJob {
    private Builder mBuilder;

    private TuringSMIJob(Builder builder) {
        mBuilder = builder;
    }

    public Builder getBuilder() {
        return mBuilder;
    }

    public TuringSMIConfig getTSConfig() {
        return getBuilder() != null ? getBuilder().mTsConfig : null;
    }

    public static final class Builder {

        private TuringSMIConfig mTsConfig;

        public final TuringSMIJob build() {

            // A builder with no config cannot produce a job: this throws IllegalArgumentException.
            if (mTsConfig == null) {
                throw new IllegalArgumentException("You're trying to build a TuringSMIJob with no TuringShieldConfigs, this is not allowed.");
            }

            return new TuringSMIJob(this);
        }

        public final Builder setTuringSMIConfig(TuringSMIConfig config) {
            mTsConfig = config;
            return this;
        }
    }

}
