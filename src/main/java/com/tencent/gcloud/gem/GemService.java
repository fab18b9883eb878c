package com.tencent.gcloud.gem;

import android.content.Context;

import com.tencent.gcloud.gem.config.GCloudCoreRemoteConfigProvider;
import com.tencent.gcloud.gem.log.GCloudLogNode;
import com.tencent.gcloud.gem.report.GCloudCoreReporter;
import com.tencent.gcloud.gem.rsp.RspInfoPublisher;
import com.tencent.gsdk.a.a_2;
import com.tencent.gsdk.a.b_2;
import com.tencent.gsdk.a.d_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Every public method hands straight to b_2; this class holds no state of its own apart from the
 * Channel constants.
 */
public final class GemService implements IGemService {

    // 底层GEM库的渠道id
    private interface Channel {
        /**
         * The channel ids are distinct single bits (1, 2, 4), so each one sets a different bit.
         */
        int TDM = 0x02;

        int BEACON = 0x01;

        int GCC = 0x04;
    }

    public GemService() {
        // These two objects are passed in the constructor, before any init call, so they are
        // handed over even if init is never called.
        b_2.a(new GCloudLogNode());
        b_2.a(new GCloudCoreRemoteConfigProvider());
    }

    private void setEventObserver() {
        //事件监控回调
        b_2.a(new d_2() {
            @Override
            public void onEvent(a_2 gemMonitorInfo) {
                // A null monitor event is dropped, and nothing is reported for it.
                if (null == gemMonitorInfo) {
                    // 此时不上报
                    return;
                }
                Map<String, String> map = new HashMap<String, String>();

                map.put("componentName", "GEM");
                // The component version is a fixed string and does not follow any runtime value.
                map.put("componentVersion", "1.0.05.26");
                map.put("methodName", gemMonitorInfo.c);
                map.put("methodParams", gemMonitorInfo.d);
                // The boolean is sent as "1" for true and "0" for false, not as "true"/"false".
                map.put("resultCode", gemMonitorInfo.e ? "1" : "0");
                map.put("resultData", gemMonitorInfo.f);
                // 1 表示同步方法，2 表示异步方法
                map.put("methodType", gemMonitorInfo.b ? "1" : "2");
                // Every monitor event is reported with type 3 under the name "monitor".
                GCloudCoreReporter.reportEvent(3, "monitor", map);
            }
        });
    }

    private void setLogObserver() {
        b_2.a(new RspInfoPublisher());
    }

    /***
     * 添加自定义KV
     * @param value
     */
    @Override
    public void addCustomParamsInGame(String value) {
        // String concatenation turns a null value into the text "null", so logging never throws
        // here.
        com.tencent.gsdk.utils.a_2.a("GemService.addCustomParamsInGame(" + value + ") called");
        b_2.c(value);
    }

    /***
     * 添加自定义KV
     * @param params
     */
    @Override
    public void addCustomParamsInGame(Map<String, String> params) {
        // params.toString() throws NullPointerException on a null map before b_2 is reached.
        com.tencent.gsdk.utils.a_2.a("GemService.addCustomParamsInGame(" + params.toString() + ") called");
        b_2.b(params);
    }

    /***
     * 添加自定义KV
     * @param value
     */
    @Override
    public void addCustomParamsInLogin(String value) {
        com.tencent.gsdk.utils.a_2.a("GemService.addCustomParamsInLogin(" + value + ") called");
        b_2.b(value);
    }

    /***
     * 添加自定义KV
     * @param params
     */
    @Override
    public void addCustomParamsInLogin(Map<String, String> params) {
        // A null map throws here too, before the call below.
        com.tencent.gsdk.utils.a_2.a("GemService.addCustomParamsInLogin(" + params.toString() + ") called");
        b_2.a(params);
    }

    /***
     * 上报超时
     */
    @Override
    public void detectInTimeout() {
        b_2.b();
    }

    /***
     * 测试当前UDP质量
     * @return UDP质量检测结果
     */
    @Override
    public String detectUdpSpeed() {
        return b_2.c();
    }

    /***
     * 上报结束打点，并且停止GEM服务
     */
    @Override
    public void end() {
        b_2.a();
    }

    @Override
    public int getBatteryLevel(Context context) {
        return b_2.a(context);
    }

    /***
     * 初始化，上报渠道为GCC
     *
     * @param context   application context
     * @param appId     the app id.
     * @param gsdkDebug true to turn on logging
     * @param channel   the channel id.
     */
    @Override
    public void init(Context context, String appId, boolean gsdkDebug, int channel) {
        // This overload always reports through GCC (0x04), whatever channel is passed.
        b_2.a(context, appId, gsdkDebug, channel, Channel.GCC);
        // All three init variants create both observers only after the b_2 call. Each init call
        // creates new observer instances.
        setEventObserver();
        setLogObserver();
    }

    /***
     * 初始化，上报渠道需要传入channelReportId
     *
     * @param context         application context
     * @param appId           the appid
     * @param gsdkDebug       true to turn on logging
     * @param channel         the channel id.
     * @param channelReportId 上报渠道，取值见Channel
     */
    @Override
    public void init(Context context, String appId, boolean gsdkDebug, int channel, int channelReportId) {
        // channelReportId is passed through unchecked; the Channel values are the documented
        // choices.
        b_2.a(context, appId, gsdkDebug, channel, channelReportId);
        setEventObserver();
        setLogObserver();
    }

    /***
     * 初始化，sdk内部自己初始化beacon上报
     *
     * @param context   application context
     * @param appId     the appid
     * @param debug     true to turn on logging
     * @param channelId the channel id.
     */
    @Override
    public void initWithBeacon(Context context, String appId, boolean debug, int channelId) {
        b_2.a(context, appId, debug, channelId);
        setEventObserver();
        setLogObserver();
    }

    /***
     * 上报事件（用于游戏自定义打点）
     *
     * @param fenceKey
     * @param eventName
     */
    @Override
    public void reportEvent(String fenceKey, String eventName) {
        b_2.a(fenceKey, eventName);
    }

    /***
     * 上报事件(用户游戏自定义打点)
     *
     * @param key
     * @param params
     */
    @Override
    public void reportEvent(String key, Map<String, String> params) {
        b_2.a(key, params);
    }

    /***
     * 事件打点
     *
     * @param op
     * @param sync
     * @param fenceKey
     * @param asyncRqt
     * @param asyncBcn
     */
    @Override
    public void setEvent(int op, boolean sync, String fenceKey, boolean asyncRqt, boolean asyncBcn) {
        b_2.a(op, sync, fenceKey, asyncRqt, asyncBcn);
    }

    /***
     * 支付打点
     *
     * @param eventId
     * @param paySource
     * @param asyncRqt
     * @param payMsg
     */
    @Override
    public void setPayEvent(int eventId, int paySource, boolean asyncRqt, String payMsg) {
        b_2.a(eventId, paySource, asyncRqt, payMsg);
    }

    /***
     * 设置用户名
     *
     * @param openIdType
     * @param openIdName
     */
    @Override
    public void setUserName(int openIdType, String openIdName) {
        b_2.a(openIdType, openIdName);
    }

    /***
     * 设置用户名,用于质量组分析
     * @param openIdType
     * @param openIdName
     * @param testKey
     */
    @Override
    public void setUserNameWithQuality(int openIdType, String openIdName, String testKey) {
        b_2.a(openIdType, openIdName, testKey);
    }

    /***
     * 获取到服务器的ip、端口、token后，GEM服务开始
     *
     * @param ip           the ip
     * @param port         the port
     * @param pass_through token
     */
    @Override
    public void start(String ip, String port, String pass_through) {
        b_2.a(ip, port, pass_through);
    }

    /***
     * 获取到服务器的ip、端口、token后，GEM服务开始
     *
     * @param ip          ip
     * @param port        port
     * @param token       token
     * @param rspBytesTag third heart tag
     * @param reqBytesTag third action tag
     * @param udpHeadSize third head size
     */
    @Override
    public void startWithQuality(String ip, String port, String token, String rspBytesTag, String reqBytesTag, String udpHeadSize) {
        b_2.a(ip, port, token, rspBytesTag, reqBytesTag, udpHeadSize);
    }
}
