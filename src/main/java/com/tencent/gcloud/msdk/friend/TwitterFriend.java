/*
 * Implements the friend plugin interface for Twitter, where only share does real work. addFriend,
 * sendMessage and sendToGameCenter answer their observer at once with retCode 7 under their own
 * method ids, queryFriends answers observer 202, and the two capability checks return false. share
 * validates the request by type, then hands text, link and image requests to shareTwitter. That
 * either composes a tweet directly or, when the Twitter app is installed and an image path is set,
 * loads the bitmap through IT.queryBitmap, writes it as a PNG into a cache folder and turns it
 * into a content or file Uri. Each share path ends either in composeTwitter or in an error
 * callback to the same observer.
 */
package com.tencent.gcloud.msdk.friend;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import androidx.core.content.FileProvider;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendRet;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.msdk.twitter.MSDKTwitterTools;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterFriend implements IFriend {
    // 插件通用上报类型
    private final String TWITTER_FRIEND_REPORT_TYPE = "TwitterFriend";
    // Twitter Composer SDK 完全类名
    private static final String TWITTER_COMPOSER_CLASS_NAME = "com.twitter.sdk.android.tweetcomposer.TweetComposer";
    // Twitter 应用包名
    private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    // Twitter FileProvider 名
    private static final String MSDK_TWITTER_FILE_PROVIDER = ".twitter.provider";

    /**
     * Logs whether the composer SDK is on the classpath, then initializes the shared Twitter tools
     * with the same seqID.
     */
    public TwitterFriend(String seqID) {
        // 初始化日志
        MSDKLog.d("[ " + seqID + " ] TwitterFriend initialize start ");
        // 检查编译依赖包含SDK
        isCompileWithSDK();
        // 初始化Twitter上报工具类
        MSDKTwitterTools.init(seqID);
    }

    /**
     * 检查编译依赖是否包含twitter composer sdk
     */
    private boolean isCompileWithSDK() {
        // Class.forName looks the class up by name, so the check needs no direct reference to it;
        // any other failure while loading is logged and also yields false.
        try {
            // 通过类反射判断是否编译依赖Twitter Composer SDK
            Class.forName(TWITTER_COMPOSER_CLASS_NAME);
            // 编译依赖twitter composer sdk成功
            MSDKLog.d("twitter composer sdk exist !");
            return true;
        } catch (ClassNotFoundException e) {
            // 编译依赖twitter composer sdk失败
            MSDKLog.e("twitter composer sdk not found !");
        } catch (Exception e) {
            MSDKLog.e("twitter composer sdk error : " + e.getMessage());
        }
        return false;
    }

    /**
     * reqInfo.toString() in the log throws on a null reqInfo before any callback is made;
     * otherwise the observer gets retCode 7 under method id 214.
     */
    @Override
    public void addFriend(MSDKFriendReqInfo reqInfo, String seqID, int observerId) {
        // 不支持的方法
        final String method = "addFriend";
        MSDKLog.d("[ " + seqID + " ] Twitter " + method + " is not support, with args reqInfo : " + reqInfo.toString());
        IT.onPluginRetCallback(observerId,
                new MSDKRet(214, 7), seqID);
    }

    /**
     * Ignores its arguments and always returns false.
     */
    @Override
    public boolean isBackendSupported(int flag, int observerId, String seqID) {
        MSDKLog.d("[ " + seqID + " ] TwitterFriend isBackendSupported returns false");
        return false;
    }

    /**
     * Ignores its arguments and always returns false.
     */
    @Override
    public boolean needOpenid2Uid(int methodNameID, MSDKFriendReqInfo reqInfo, String seqID) {
        MSDKLog.d("[ " + seqID + " ] TwitterFriend needOpenid2Uid returns false");
        return false;
    }

    /**
     * Builds a friend result from an empty JSON object, sets retCode 7, the message IT maps to it
     * and method id 213, then posts it to the fixed observer 202 instead of a caller-supplied one;
     * flag, start, count, isPull and extraJson are not read.
     */
    @Override
    public void queryFriends(String flag, int start, int count, boolean isPull, String seqID, String extraJson) {
        // 不支持的方法
        final String method = "queryFriends";
        MSDKLog.d("[ " + seqID + " ] Twitter " + method + " is not support");
        // queryFriends回调至GameCenter
        MSDKFriendRet ret = null;
        try {
            ret = new MSDKFriendRet(new JSONObject());
            ret.retCode = 7;
            ret.retMsg = IT.getRetMsg(ret.retCode);
            ret.methodNameID = 213;
        } catch (JSONException e) {
            MSDKLog.e("[ " + seqID + " ] queryFriends json exception:" + e.getMessage());
        }
        IT.onPluginRetCallback(202, ret, seqID);
    }

    /**
     * Same pattern as addFriend, with method id 212 and the observer taken from resultCBFlag.
     */
    @Override
    public void sendMessage(MSDKFriendReqInfo reqInfo, String seqID, int resultCBFlag) {
        // 不支持的方法
        final String method = "sendMessage";
        MSDKLog.d("[ " + seqID + " ] Twitter " + method + " is not support, with args reqInfo : " + reqInfo.toString());
        IT.onPluginRetCallback(resultCBFlag,
                new MSDKRet(212, 7), seqID);
    }

    /**
     * Same pattern as addFriend, with method id 215 and the observer taken from resultCBFlag.
     */
    @Override
    public void sendToGameCenter(MSDKFriendReqInfo reqInfo, String seqID, int resultCBFlag) {
        // 不支持的方法
        final String method = "sendToGameCenter";
        MSDKLog.d("[ " + seqID + " ] Twitter " + method + " is not support, with args reqInfo : " + reqInfo.toString());
        IT.onPluginRetCallback(resultCBFlag,
                new MSDKRet(215, 7), seqID);
    }

    /**
     * Checks run in order: activity and request, then the required field for the type, then app
     * presence for images; the first failure answers the observer with method id 211 and returns
     * before the usage report. The first log line concatenates reqInfo instead of calling
     * toString(), so it does not throw on a null reqInfo.
     */
    @Override
    public void share(final MSDKFriendReqInfo reqInfo, String seqID, final int resultCBFlag) {
        // 初始化日志
        MSDKLog.d("[ " + seqID + " ] Twitter share with args reqInfo : " + reqInfo + ", observerId : " + resultCBFlag);
        // 校验请求参数是否合法
        if (MSDKPlatform.getActivity() == null || reqInfo == null) {
            // 分享请求参数非法
            IT.onPluginRetCallback(resultCBFlag,
                    new MSDKRet(211, 11, -1, "ActivityCached or reqInfo is null"), seqID);
            MSDKLog.e("[ " + seqID + " ] Twitter share fail, ActivityCached or reqInfo is null");
            return;
        }
        // 检查是否只是分享text时text为空
        if (10000 == reqInfo.type && IT.isEmpty(reqInfo.desc)) {
            // 自定义消息分享text时参数非法
            String errorMsg = "Twitter share text failed, reqInfo.desc is null";
            IT.onPluginRetCallback(resultCBFlag,
                    new MSDKRet(211, 11, -1, errorMsg), seqID);
            MSDKLog.e("[ " + seqID + " ] " + errorMsg);
            return;
        }
        // 检查是否只是分享link时link为空
        if (10001 == reqInfo.type && IT.isEmpty(reqInfo.link)) {
            // 分享link时参数非法
            String errorMsg = "Twitter share link failed, reqInfo.link is null";
            IT.onPluginRetCallback(resultCBFlag,
                    new MSDKRet(211, 11, -1, errorMsg), seqID);
            MSDKLog.e("[ " + seqID + " ] " + errorMsg);
            return;
        }
        // 检查分享image时imagePath是否为空
        if (10002 == reqInfo.type) {
            if (IT.isEmpty(reqInfo.imagePath)) {
                // 分享image时参数非法
                String errorMsg = "Twitter share image failed, reqInfo.imagePath is null";
                IT.onPluginRetCallback(resultCBFlag,
                        new MSDKRet(211, 11, -1, errorMsg), seqID);
                MSDKLog.e("[ " + seqID + " ] " + errorMsg);
                return;
            } else if (!MSDKPlatform.Tools.isAppInstalled(TWITTER_PACKAGE_NAME)) {
                // 分享图片需安装Twitter应用
                String errorMsg = "Twitter share image failed, need twitter app installed";
                // Only image requests require the app here, and a missing app gives retCode 7
                // instead of the 11 used for empty fields.
                IT.onPluginRetCallback(resultCBFlag,
                        new MSDKRet(211, 7, -1, errorMsg), seqID);
                MSDKLog.e("[ " + seqID + " ] " + errorMsg);
                return;
            }
        }

        // Types 10000 to 10002 all go through shareTwitter; any other value, such as 10003, gets
        // retCode 7 with method id 211 and still continues to the report below.
        switch (reqInfo.type) {
            case 10000:
            case 10001:
            case 10002: {
                // 分享应用（包括文本，超链接，图片）至twitter
                shareTwitter(reqInfo, resultCBFlag, seqID);
                break;
            }
            default: {
                // 其他情况
                String errorMsg = "share type is not support";
                IT.onPluginRetCallback(resultCBFlag,
                        new MSDKRet(211, 7, -1, errorMsg), seqID);
                MSDKLog.e("[ " + seqID + " ] Twitter share type = " + reqInfo.type + " is not support ");
                break;
            }
        }
        // 分享方法上报
        String strJson = "{\"method\":" + "\"share\"}";
        // Reached only after validation passed, so every early return above skips this report.
        IT.reportLog(TWITTER_FRIEND_REPORT_TYPE, seqID, strJson);
    }

    // 分享应用（包括文本，超链接，图片）至twitter
    public void shareTwitter(final MSDKFriendReqInfo reqInfo, final int resultCBFlag, final String seqID) {
        // 初始化日志
        MSDKLog.d("[ " + seqID + " ] shareTwitter is start with observerID : " + resultCBFlag + ", info : " + reqInfo.toString());
        // 已安装Twitter应用时才分享图片
        if (MSDKPlatform.Tools.isAppInstalled(TWITTER_PACKAGE_NAME)) {
            // 如果分享内容包含image，则加载图片后分享至twitter
            if (!IT.isEmpty(reqInfo.imagePath)) {
                // 异步加载图片后分享
                dealImageAndShare(resultCBFlag, 211, seqID, reqInfo);
            } else {// 否则分享文本或者超链接至twitter
                // Reached when the app is installed but imagePath is empty. A 10000 or 10001
                // request that does carry an imagePath takes the image branch above instead, so an
                // image can go out with a text or link share.
                composeTwitter(resultCBFlag, 211, seqID, reqInfo.desc, reqInfo.link, null);
            }
        } else {// 否则分享应用（文本或者超链接）至twitter
            // Without the app any imagePath is ignored and only desc and link are sent; share
            // already rejects type 10002 in this case, but a direct call to this public method
            // with an image would still end here.
            composeTwitter(resultCBFlag, 211, seqID, reqInfo.desc, reqInfo.link, null);
        }
    }

    // 分享图文混排至twitter
    private void composeTwitter(int observerID, int methodID, String seqID, String text, String link, Uri uri) {
        // Text, link and uri are each added only when present, and validContent becomes true once
        // any one of them is accepted. The methodID passed in is always 211 from the callers
        // shown.
        MSDKLog.d("[ " + seqID + " ] Twitter compose is start with observerID : " + observerID +
                ", methodID : " + methodID + ", text : " + text + ", link : " + link);
        // 调用TweetComposer完成分享
        TweetComposer.Builder compose = new TweetComposer.Builder(MSDKPlatform.getActivity());
        // 是否有可分享的内容
        boolean validContent = false;
        if (!IT.isEmpty(text)) {// 添加文本
            compose.text(text);
            validContent = true;
        }
        if (!IT.isEmpty(link)) {// 添加链接
            // A link that fails URL parsing is logged and dropped without failing the share: with
            // desc "hi" and link "not a url" the tweet goes out with text only, while an empty
            // desc with that link leaves validContent false and yields retCode 11.
            try {
                URL url = new URL(link);
                compose.url(url);
                validContent = true;
            } catch (MalformedURLException e) {
                MSDKLog.e("[ " + seqID + " ] link to url error, msg : " + e.getMessage());
            }
        }
        if (uri != null) {// 添加图片
            compose.image(uri);
            validContent = true;
        }
        // 触发分享
        if (validContent) {
            compose.show();
            MSDKLog.d("[ " + seqID + " ] Twitter compose success");
            // Success is reported as soon as show() returns. Nothing here waits for the tweet itself.
            IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 0, 0, "share twitter success"), seqID);
        } else {
            MSDKLog.d("[ " + seqID + " ] Twitter compose failed");
            IT.onPluginRetCallback(observerID, new MSDKRet(
                    methodID, 11, 0, "share twitter failed"), seqID);
        }
    }

    /**
     * Passes imagePath to IT.queryBitmap and handles the outcome in an anonymous callback:
     * onNotify receives the loaded bitmaps and chooses between an image tweet and a text or link
     * fallback, while onResult forwards the loader's own result to the same observer.
     */
    private void dealImageAndShare(final int resultCBFlag, final int methodNameID,
                                   final String seqID, final MSDKFriendReqInfo reqInfo) {
        MSDKLog.d("[ " + seqID + " ] Twitter downloadImageAndShare is start with observerID : " + resultCBFlag
                + ", methodID : " + methodNameID + ", info = " + reqInfo.toString());
        // 下载图片资源
        IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>(seqID) {
            @Override
            public void onNotify(HashMap<String, Bitmap> bitmapHashMap) {
                // The map is keyed by the requested path. A null or empty map, or no bitmap for
                // imagePath, drops the image and falls back to desc and link.
                if (!IT.isEmpty(bitmapHashMap) && bitmapHashMap.get(reqInfo.imagePath) != null) {// 下载成功
                    Bitmap resource = bitmapHashMap.get(reqInfo.imagePath);
                    FileOutputStream fos = null;
                    // The early returns inside this try still run the finally block, so the stream
                    // opened below is closed on every exit.
                    try {
                        // 图片缓存目录为twitter-share
                        File cacheDir = IT.getStoragePath(MSDKPlatform.getActivity(), "twitter-share");
                        // 输出图片名为当前时间戳.png
                        if (cacheDir == null) {
                            MSDKLog.e("[ " + seqID + " ] failed to save image : " + reqInfo.imagePath);
                            IT.onPluginRetCallback(resultCBFlag, new MSDKRet(
                                    211, 3, -1, "failed to save image"), seqID);
                            return;
                        }
                        // The millisecond timestamp keeps successive shares from overwriting each
                        // other's file unless two are written in the same millisecond.
                        File pictureFile = new File(cacheDir, System.currentTimeMillis() + ".png");
                        fos = new FileOutputStream(pictureFile);
                        // android.graphics.Bitmap.CompressFormat.PNG=> Lossless codec
                        // So "quality" is ignored for png
                        if (!resource.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                            MSDKLog.e("[ " + seqID + " ] save bitmap fail");
                            IT.onPluginRetCallback(resultCBFlag, new MSDKRet(211, 3,
                                    -1, "compress bitmap fail"), seqID);
                            return;
                        }
                        // API 23及以上版本使用FileProvider执行分享
                        Uri twitterFileUri;
                        // From API 23 the image goes out as a content Uri whose authority is the
                        // app package name plus .twitter.provider. FileProvider.getUriForFile
                        // throws if that authority is not declared or does not cover the cache
                        // folder, and the catch below turns that into retCode 3.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String providerAuth = MSDKPlatform.getActivity().getApplication().getPackageName()
                                    + MSDK_TWITTER_FILE_PROVIDER;
                            MSDKLog.d("[ " + seqID + " ] providerAuth path : " + providerAuth);
                            twitterFileUri = FileProvider.getUriForFile(MSDKPlatform.getActivity(),
                                    providerAuth, pictureFile);
                        } else {
                            // API 23以下版本使用Uri.fromFile执行分享
                            twitterFileUri = Uri.fromFile(pictureFile);
                        }
                        // 调用原生API触发分享至twitter
                        composeTwitter(resultCBFlag, methodNameID, seqID, reqInfo.desc, reqInfo.link, twitterFileUri);
                        MSDKLog.d("[ " + seqID + " ] Twitter share with image success");
                    } catch (Exception e) {
                        // Any failure from opening the file through building the Uri lands here
                        // and answers the observer with retCode 3 under method id 211.
                        MSDKLog.e("[ " + seqID + " ] compress bitmap fail : " + e.getMessage());
                        IT.onPluginRetCallback(resultCBFlag, new MSDKRet(211, 3,
                                -1, "compress bitmap fail"), seqID);
                    } finally {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (Exception e) {
                            MSDKLog.e("close output stream error : " + e.getMessage());
                        }
                    }
                } else {// 下载失败
                    MSDKLog.e("[ " + seqID + " ] failed to deal image:"
                            + reqInfo.imagePath + ", share with text or link");
                    // A failed load does not fail the share: with a desc or link the tweet still
                    // goes out without the image, and with neither composeTwitter reports retCode
                    // 11.
                    composeTwitter(resultCBFlag, methodNameID, seqID, reqInfo.desc, reqInfo.link, null);
                }
            }

            @Override
            public void onResult(MSDKRet ret) {
                // 图片加载结果回调
                MSDKLog.d("[ " + seqID + " ] queryBitmap onResult : " + ret.toString());
                // Replaces whatever method id the loader set with the share method id, 211 from
                // shareTwitter, so the observer sees the result under the same method as the other
                // share callbacks.
                ret.methodNameID = methodNameID;
                IT.onPluginRetCallback(resultCBFlag, ret, seqID);
            }
        }, reqInfo.imagePath);
    }
}
