/*
 * Declares signatures only: the engine's calls into the quality-reporting service. Several calls
 * come in pairs: a string form and a map form of the same call, or init with and without a
 * trailing channel report id. Nothing here fixes the order of calls or the meaning of the int
 * codes.
 */
package com.tencent.gcloud.gem;

import android.content.Context;

import java.util.Map;

/**
 * The quality-reporting API the game engine calls; GemService implements it.
 */
public interface IGemService {
    void addCustomParamsInGame(String value);

    void addCustomParamsInGame(Map<String, String> params);

    void addCustomParamsInLogin(String value);

    void addCustomParamsInLogin(Map<String, String> params);

    void detectInTimeout();

    String detectUdpSpeed();

    void end();

    int getBatteryLevel(Context context);

    void init(Context context, String appId, boolean gsdkDebug, int channel);

    void init(Context context, String appId, boolean gsdkDebug, int channel, int channelReportId);

    void initWithBeacon(Context context, String appId, boolean debug, int channelId);

    void reportEvent(String fenceKey, String eventName);

    void reportEvent(String key, Map<String, String> params);

    /**
     * The int op and the three flags are passed through as given; their meaning is left to the
     * implementation.
     */
    void setEvent(int op, boolean sync, String fenceKey, boolean asyncRqt, boolean asyncBcn);

    void setPayEvent(int eventId, int paySource, boolean asyncRqt, String payMsg);

    void setUserName(int openIdType, String openIdName);

    void setUserNameWithQuality(int openIdType, String openIdName, String testKey);

    void start(String ip, String port, String pass_through);

    void startWithQuality(String ip, String port, String token, String rspBytesTag, String reqBytesTag, String udpHeadSize);
}
