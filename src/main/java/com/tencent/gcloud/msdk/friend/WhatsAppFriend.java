/*
 * Sends text, links, images and short videos to WhatsApp by launching its share screen through an
 * Android ACTION_SEND intent pinned to the WhatsApp package; the other friend operations are
 * reported as unsupported. sendMessage checks the request, the host activity and that WhatsApp is
 * installed, then dispatches by message type. Text and links go to whatsAppSendText, and local
 * files go to whatsAppSendLocalMedia. An image given as a web URL goes to dealNetImg, which
 * downloads it, saves it as a fixed temporary PNG, rewrites the request's imagePath and then
 * reuses whatsAppSendLocalMedia. Every outcome, success or failure, is delivered through
 * IT.onPluginRetCallback with the caller's observerId rather than by a return value or exception.
 */
package com.tencent.gcloud.msdk.friend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import androidx.core.content.FileProvider;
import android.util.Patterns;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendRet;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WhatsAppFriend implements IFriend
{
    // 用来标识上报使用的分类字符串
    private final String WHATSAPP_FRIEND_REPORT_TYPE = "WhatsAppFriend";

    // WhatsApp Package Name
    private static final String PACKAGE = "com.whatsapp";
    /**
     * Suffix appended to the host app's package name to form the FileProvider authority in
     * whatsAppSendLocalMedia, e.g. package "com.example.game" gives
     * "com.example.game.system.provider"; a provider with that authority must be declared for
     * getUriForFile to succeed.
     */
    private static final String MSDK_WHATSAPP_FILE_PROVIDER = ".system.provider";
    /**
     * Folder name passed to IT.getStoragePath by dealNetImg; the folder must already exist there,
     * or the download is reported as a save failure.
     */
    private static final String MSDKWhatsAppSendFolderName = "WhatsAppSend";
    /**
     * Fixed name, so every downloaded image is written to the same file, and each new download
     * deletes and replaces the previous one.
     */
    private static final String MSDKWhatsAppSendFileName = "MSDKWhatsAppSendTemp.png";

    /**
     * WhatsAppFriend 构造函数
     * @param uiSeq     MSDK openApi 调用序列号
     */
    public WhatsAppFriend(String uiSeq)
    {
        // The constructor keeps no state; uiSeq is only used to tag the log line, and every method
        // takes its own uiSeq.
        MSDKLog.d("[ " + uiSeq + " ] WhatsAppFriend initialize");
    }

    /**
     * 给好友发送消息，支持文字、链接、图片、小视频4种消息类型
     *
     * @param msdkFriendReqInfo 配置发送的消息的详细信息
     * @param uiSeq             MSDK openApi 调用序列号
     * @param observerId        回调线程的id
     */
    @Override
    public void sendMessage(MSDKFriendReqInfo msdkFriendReqInfo, String uiSeq, int observerId)
    {
        // A missing request is reported through the observer callback and the method returns; no
        // exception reaches the caller.
        if (null == msdkFriendReqInfo)
        {
            IT.onPluginRetCallback(observerId,
                    new MSDKRet(212,
                            11,
                            1,
                            "execute MSDKPlatform.initialize() first"), uiSeq);
            MSDKLog.e("[ " + uiSeq + " ] WhatsApp sendMessage failed, reqInfo is null");
            return;
        }

        MSDKLog.d("[ " + uiSeq + " ] WhatsApp sendMessage with args reqInfo : " + msdkFriendReqInfo.toString()
                + ", observerId : " + observerId);

        // The activity is checked up front so that no path below starts a download or builds an
        // intent without a context; the send helpers still re-read it before startActivity.
        Activity activity = MSDKPlatform.getActivity();
        if (null == activity)
        {
            IT.onPluginRetCallback(observerId,
                    new MSDKRet(212,
                            17,
                            1,
                            "execute MSDKPlatform.initialize() first"), uiSeq);
            MSDKLog.e("[ " + uiSeq + " ] WhatsApp sendMessage failed, execute MSDKPlatform.initialize() first");
            return;
        }

        // 检测WhatsApp是否安装
        if (!MSDKPlatform.Tools.isAppInstalled(PACKAGE))
        {
            IT.onPluginRetCallback(observerId,
                    new MSDKRet(212,
                            15,
                            1,
                            "need WhatsApp app installed"), uiSeq);
            MSDKLog.e("[ " + uiSeq + " ] need WhatsApp app installed");
            return;
        }

        // Types 10000 and 10001 share the text path, 10002 is an image and 10005 a video; anything
        // else is rejected. The report log after the switch is written for every type that reaches
        // it, including rejected ones, but not when one of the early checks above has returned.
        switch (msdkFriendReqInfo.type)
        {
            // 文字、链接
            case 10000:
            case 10001:
            {
                whatsAppSendText(msdkFriendReqInfo, observerId, uiSeq);
            }
            break;

            // 图片
            case 10002:
            {
                // 图片可以是网络图片也可以是本地图片
                // 其他的类型目前只能发送本地类型文件

                // 检测网络图片url
                if (!IT.isEmpty(msdkFriendReqInfo.imagePath)
                        && Patterns.WEB_URL.matcher(msdkFriendReqInfo.imagePath).matches())
                {
                    // An imagePath matching Patterns.WEB_URL is downloaded asynchronously, so the
                    // final callback arrives later from the download callback. An empty path falls
                    // to the local branch, where whatsAppSendLocalMedia rejects it.
                    dealNetImg(msdkFriendReqInfo, observerId, uiSeq);
                }
                // 检测本地图片
                else
                {
                    whatsAppSendLocalMedia(msdkFriendReqInfo, observerId, uiSeq);
                }
            }
            break;
            // 本地小视频
            case 10005:
            {
                // 检测网络地址
                if (!IT.isEmpty(msdkFriendReqInfo.mediaPath)
                        && Patterns.WEB_URL.matcher(msdkFriendReqInfo.mediaPath).matches())
                {
                    // Videos can only be sent from a local file; a web URL in mediaPath is refused
                    // here instead of being downloaded as images are.
                    IT.onPluginRetCallback(observerId,
                            new MSDKRet(212, 11,
                                    1,
                                    "WhatsApp send video failed, reqInfo.mediaPath is not local"), uiSeq);
                    MSDKLog.e("[ " + uiSeq + " ] WhatsApp send video failed, reqInfo.mediaPath is not local");
                }
                // 检测本地小视频
                else
                {
                    whatsAppSendLocalMedia(msdkFriendReqInfo, observerId, uiSeq);
                }
            }
            break;
            default:
            {
                // Unlike the other failures, this one passes -1 as the third MSDKRet argument.
                IT.onPluginRetCallback(observerId,
                        new MSDKRet(212, 7,
                                -1, "sendMessage type is not support"), uiSeq);
                MSDKLog.e("[ " + uiSeq + " ] WhatsApp send type = " + msdkFriendReqInfo.type + " is not support ");
            }
            break;

        }

        //上报事件
        IT.reportLog(WHATSAPP_FRIEND_REPORT_TYPE, uiSeq, "{\"method\":\"sendMessage\"}");
    }

    /**
     * WhatsApp 不支持分享接口
     * @param msdkFriendReqInfo   被分享的内容详情
     * @param uiSeq               MSDK openApi 调用序列号
     * @param observerId          回调线程的id
     */
    @Override
    public void share(MSDKFriendReqInfo msdkFriendReqInfo, String uiSeq, int observerId)
    {
        MSDKLog.d("[ " + uiSeq + " ] WhatsApp share is not support");
        // Always fails with code 7; the same two-argument MSDKRet form is used by addFriend and
        // sendToGameCenter, each with its own first argument.
        IT.onPluginRetCallback(observerId,
                new MSDKRet(211, 7),
                uiSeq);
    }

    /**
     * WhatsApp 不支持添加好友
     * @param msdkFriendReqInfo     添加好友的详情
     * @param uiSeq                 MSDK openApi 调用序列号
     * @param observerId            回调线程的id
     */
    @Override
    public void addFriend(MSDKFriendReqInfo msdkFriendReqInfo, String uiSeq, int observerId)
    {
        MSDKLog.d("[ " + uiSeq + " ] WhatsApp addFriend is not support");
        IT.onPluginRetCallback(observerId, new MSDKRet(214, 7),
                uiSeq);

    }

    /**
     * WhatsApp 不支持跳转游戏中心
     * @param msdkFriendReqInfo 跳转游戏中心的消息扩展
     * @param uiSeq             MSDK openApi 调用序列号
     * @param observerId        回调线程的id
     */
    @Override
    public void sendToGameCenter(MSDKFriendReqInfo msdkFriendReqInfo, String uiSeq, int observerId)
    {
        MSDKLog.d("[ " + uiSeq + " ] WhatsApp sendToGameCenter is not support");
        IT.onPluginRetCallback(observerId, new MSDKRet(215, 7),
                uiSeq);
    }

    // 好友列表由服务器提供，SDK 不支持查询
    @Override
    public void queryFriends(String nextPage, int method, int backend, boolean refresh, String uiSeq, String ext)
    {
        MSDKLog.d("[ " + uiSeq + " ] WhatsApp queryFriends support by sever not SDK");
        // The method has no observerId parameter, so the result is sent with 202 as the observer
        // id. If the JSONException branch runs, retData stays null and null is what gets passed to
        // the callback.
        MSDKFriendRet retData = null;
        int retCode = 7;
        try
        {
            JSONObject json = new JSONObject();
            retData = new MSDKFriendRet(json);
            retData.retCode = retCode;
            retData.retMsg = IT.getRetMsg(retCode);
            retData.methodNameID = 213;
        }
        catch(JSONException e)
        {
            MSDKLog.e("[ " + uiSeq + " ] WhatsApp queryFriends json exception, e = " + e.getMessage());
        }
        IT.onPluginRetCallback(202, retData, uiSeq);
    }

    @Override
    public boolean isBackendSupported(int backendMode, int backend, String uiSeq)
    {
        // WhatsApp offers no friend backend here, so every backend mode and backend id gets false.
        MSDKLog.d("[ " + uiSeq + " ] WhatsAppFriend isBackendSupported returns false");
        return false;
    }

    @Override
    public boolean needOpenid2Uid(int method, MSDKFriendReqInfo msdkFriendReqInfo, String uiSeq)
    {
        // No openid-to-uid conversion is ever requested, whatever the method or request.
        MSDKLog.d("[ " + uiSeq + " ] WhatsAppFriend needOpenid2Uid returns false");
        return false;
    }

    /**
     * 给好友发消息，文字或链接类型
     * @param msdkFriendReqInfo     消息扩展信息
     * @param uiSeq                 MSDK openApi 调用序列号
     * @param observerId            回调线程的id
     */
    public void whatsAppSendText(MSDKFriendReqInfo msdkFriendReqInfo, int observerId, String uiSeq)
    {
        // Each type checks only its own field: type 10000 needs desc and type 10001 needs link. A
        // link message with an empty desc is still sent.
        if (10000 == msdkFriendReqInfo.type
                && IT.isEmpty(msdkFriendReqInfo.desc))
        {
            IT.onPluginRetCallback(observerId,
                    new MSDKRet(212, 11,
                            1,
                            "WhatsApp send text failed, reqInfo.desc is null"), uiSeq);
            MSDKLog.e("[ " + uiSeq + " ] WhatsApp send text failed, reqInfo.desc is null");
            return;
        }

        if ((10001 == msdkFriendReqInfo.type)
                && IT.isEmpty(msdkFriendReqInfo.link))
        {
            IT.onPluginRetCallback(observerId,
                    new MSDKRet(212, 11,
                            1,
                            "WhatsApp send link failed, reqInfo.link is null"), uiSeq);
            MSDKLog.e("[ " + uiSeq + " ] WhatsApp send link failed, reqInfo.link is null");
            return;
        }

        MSDKLog.d("[ " + uiSeq + " ] whatsAppSendText with args reqInfo : " + msdkFriendReqInfo.toString()
                + ", observerId : " + observerId);

        // 创建跳转的intent
        Intent it = new Intent(Intent.ACTION_SEND);
        // Plain text with setPackage makes Android resolve the intent to WhatsApp directly, with
        // no app chooser; if WhatsApp were missing, startActivity would throw, which is why
        // sendMessage checks installation first.
        it.setType("text/plain");
        // 指定WhatsApp
        it.setPackage(PACKAGE);
        if (msdkFriendReqInfo.type == 10000)
        {
            it.putExtra(Intent.EXTRA_TEXT, msdkFriendReqInfo.desc);
        }
        else if (msdkFriendReqInfo.type == 10001)
        {
            it.putExtra(Intent.EXTRA_TEXT, msdkFriendReqInfo.link);
        }

        Activity activity = MSDKPlatform.getActivity();
        if (null != activity)
        {
            // Success means only that WhatsApp's share screen was launched; whether the user
            // actually sends the message is not observed.
            activity.startActivity(it);
            MSDKLog.d("[ " + uiSeq + " ] whatsAppSendText success ");
            IT.onPluginRetCallback(observerId,
                    new MSDKRet(212, 0,
                            1), uiSeq);
        }
        else
        {
            MSDKLog.e("[ " + uiSeq + " ] whatsAppSendText failed, execute MSDKPlatform.initialize() first!");
            IT.onPluginRetCallback(observerId,
                    new MSDKRet(212, 17,
                            1),
                    uiSeq);
        }
    }

    /**
     * 给好友发消息，发送本地图片或视频
     *
     * @param msdkFriendReqInfo  消息扩展信息
     * @param uiSeq              MSDK openApi 调用序列号
     * @param observerId         回调线程的id
     */
    public void whatsAppSendLocalMedia(MSDKFriendReqInfo msdkFriendReqInfo, int observerId, String uiSeq)
    {
        // These checks repeat sendMessage's routing rules because the method is also called from
        // dealNetImg, after imagePath has been rewritten to the saved PNG.
        if (10002 == msdkFriendReqInfo.type
                && IT.isEmpty(msdkFriendReqInfo.imagePath))
        {
            IT.onPluginRetCallback(observerId,
                    new MSDKRet(212, 11,
                            1,
                            "WhatsApp send image failed, reqInfo.imagePath is null"), uiSeq);
            MSDKLog.e("[ " + uiSeq + " ] WhatsApp send image failed, reqInfo.imagePath is null");
            return;
        }

        if (10005 == msdkFriendReqInfo.type
                && IT.isEmpty(msdkFriendReqInfo.mediaPath))
        {
            IT.onPluginRetCallback(observerId,
                    new MSDKRet(212, 11,
                            1,
                            "WhatsApp send video failed, reqInfo.videoPath is null"), uiSeq);
            MSDKLog.e("[ " + uiSeq + " ] WhatsApp send video failed, reqInfo.mediaPath is null");
            return;
        }

        MSDKLog.d("[ " + uiSeq + " ] WhatsAppSendLocalMedia with args reqInfo : " + msdkFriendReqInfo.toString()
                + ", observerId : " + observerId);

        // 待分享的本地图片或视频文件路径
        String localMediaPath = "";
        // 构造intent
        Intent intent = new Intent(Intent.ACTION_SEND);
        // 规定给WhatsApp的权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The read-URI grant added above lets WhatsApp open the content Uri built below; without
        // it the receiving app could not read the file.
        intent.setPackage(PACKAGE);
        if (10002 == msdkFriendReqInfo.type)
        {
            intent.setType("image/*");
            localMediaPath = msdkFriendReqInfo.imagePath;
        }
        else if (10005 == msdkFriendReqInfo.type)
        {
            intent.setType("video/*");
            localMediaPath = msdkFriendReqInfo.mediaPath;
        }
        // Existence is checked before building a Uri so that a wrong path is reported as a
        // callback error rather than a failed share inside WhatsApp.
        File file = new File(localMediaPath);
        if (!file.exists())
        {
            MSDKLog.e("[ " + uiSeq + " ] WhatsAppSendMedia failed, imagePath : " + file.getAbsolutePath() + " is not exist");
            IT.onPluginRetCallback(observerId,
                    new MSDKRet(212, 11,
                            1,
                            "localMediaFile is not exist"), uiSeq);
            return;
        }

        // 版本适配-获取Uri
        Uri uri;
        // From API 23 a content Uri is built through FileProvider, and the file must lie inside a
        // path configured for that provider. Below that a file Uri is built from the absolute
        // path, e.g. "file:///sdcard/a.png".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // The authority is derived from the application's package name, so it differs for each
            // host app but stays fixed within one.
            String authority =
                    MSDKPlatform.getActivity().getApplication().getPackageName() + MSDK_WHATSAPP_FILE_PROVIDER;
            MSDKLog.d("[ " + uiSeq + " ] providerAuth path : " + authority );
            // FileProvider.getUriForFile throws IllegalArgumentException when the file lies
            // outside the provider's configured paths; nothing in this method catches it.
            uri = FileProvider.getUriForFile(MSDKPlatform.getActivity(), authority, file);
        }
        else
        {
            uri = Uri.fromFile(file);
        }

        // 检查uri是否为空
        if (null == uri)
        {
            // This guard keeps a null Uri from being put into EXTRA_STREAM.
            MSDKLog.e("[ " + uiSeq + " ] WhatsAppSendMedia failed, uri is null");
            IT.onPluginRetCallback(observerId,
                    new MSDKRet(212, 11,
                            1,
                            "uri is null"), uiSeq);
            return;
        }

        MSDKLog.d("[ " + uiSeq + " ] localMediaPath is : " + localMediaPath + " and uri is : " + uri);

        // EXTRA_STREAM carries the file to WhatsApp; the intent itself holds only the Uri, not the
        // file contents.
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The activity is read again here even though the FileProvider branch has already used it.
        Activity activity = MSDKPlatform.getActivity();
        if (null != activity)
        {
            activity.startActivity(intent);
            MSDKLog.d("[ " + uiSeq + " ] WhatsAppSendMedia success ");
            IT.onPluginRetCallback(observerId,
                    new MSDKRet(212, 0,
                            1), uiSeq);
        }
        else
        {
            MSDKLog.e("[ " + uiSeq + " ] WhatsAppSendMedia failed, execute MSDKPlatform.initialize() first!");
            IT.onPluginRetCallback(observerId,
                    new MSDKRet(212, 17,
                            1), uiSeq);
        }
    }

    /**
     * 下载网络图片并保存到本地，再作为本地图片发送
     *
     * @param msdkFriendReqInfo  消息扩展信息
     * @param observerId         回调线程的id
     * @param uiSeq              MSDK openApi 调用序列号
     */
    public void dealNetImg(final MSDKFriendReqInfo msdkFriendReqInfo, final int observerId, final String uiSeq)
    {
        // sendMessage only calls this with a non-empty URL, so this guard matters only for direct
        // callers.
        if (10002 == msdkFriendReqInfo.type
                && IT.isEmpty(msdkFriendReqInfo.imagePath))
        {
            IT.onPluginRetCallback(observerId,
                    new MSDKRet(212, 11,
                            1,
                            "WhatsApp send image failed, reqInfo.imagePath is null"), uiSeq);
            MSDKLog.e("[ " + uiSeq + " ] WhatsApp send image failed, reqInfo.imagePath is null");
            return;
        }

        MSDKLog.d("[ " + uiSeq + " ] dealNetImg with args reqInfo : " + msdkFriendReqInfo.toString()
                + ", observerId : " + observerId);

        // The activity is checked before the download starts, so the save folder and the later
        // send have a context.
        Activity activity = MSDKPlatform.getActivity();
        if (null == activity)
        {
            MSDKLog.d("[ " + uiSeq + " ] dealNetImg failed, execute MSDKPlatform.initialize() first!");
            IT.onPluginRetCallback(observerId,
                    new MSDKRet(212, 17,
                            1), uiSeq);
            return;
        }
        // IT.queryBitmap is given the image URL and answers through this callback: onResult
        // carries a status and onNotify carries the bitmaps keyed by URL.
        IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>(uiSeq)
        {
            @Override
            public void onResult(MSDKRet msdkRet)
            {
                MSDKLog.d("[ " + uiSeq + " ] queryBitmap onResult : " + msdkRet.toString());
                // The status from queryBitmap is relabelled with 212 before being forwarded, so
                // the caller sees it under the same first argument as the other sendMessage
                // results.
                msdkRet.methodNameID = 212;
                IT.onPluginRetCallback(observerId, msdkRet, uiSeq);
            }

            @Override
            public void onNotify(HashMap<String, Bitmap> data)
            {
                // The bitmap is looked up by the same URL that was requested; an empty map or a
                // missing entry ends with code -1.
                if (IT.isEmpty(data) || data.get(msdkFriendReqInfo.imagePath) == null)
                {
                    MSDKLog.e("[ " + uiSeq + " ] failed to deal image : " + msdkFriendReqInfo.imagePath);
                    IT.onPluginRetCallback(observerId,
                            new MSDKRet(212,
                                    -1, 1,
                                    "failed to deal network image"), uiSeq);
                    return;
                }

                Bitmap bitmap;
                FileOutputStream bos = null;
                try
                {
                    bitmap = data.get(msdkFriendReqInfo.imagePath);
                    // The folder must already exist; if it is null or missing, nothing is written
                    // and code 3 is reported.
                    File savePath = IT.getStoragePath(MSDKPlatform.getActivity(), MSDKWhatsAppSendFolderName);
                    if (savePath != null && savePath.exists())
                    {
                        File path = new File(savePath, MSDKWhatsAppSendFileName);
                        // The old temporary file is deleted first so that the new PNG replaces it
                        // completely.
                        if (path.exists())
                        {
                            path.delete();
                        }
                        bos = new FileOutputStream(path);
                        // PNG is lossless, so the quality value of 100 has no effect; compress
                        // returns false when encoding or writing fails.
                        boolean rt = bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        if (!rt)
                        {
                            MSDKLog.e("[ " + uiSeq + " ] failed to save bitmap");
                            IT.onPluginRetCallback(observerId,
                                    new MSDKRet(212, 3,
                                            1,
                                            "failed to save bitmap"), uiSeq);
                            return;
                        }
                        // The request object is changed in place: from here on its imagePath is
                        // the local PNG's absolute path, not the URL. whatsAppSendLocalMedia then
                        // sends it as a plain local image and issues the final callback.
                        msdkFriendReqInfo.imagePath = path.getAbsolutePath();
                        whatsAppSendLocalMedia(msdkFriendReqInfo, observerId, uiSeq);
                    }
                    else
                    {
                        MSDKLog.e("[ " + uiSeq + " ] failed to save image : " + msdkFriendReqInfo.imagePath);
                        IT.onPluginRetCallback(observerId,
                                new MSDKRet(212, 3,
                                        1,
                                        "failed to save image"), uiSeq);
                        return;
                    }
                }
                catch (Exception e)
                {
                    // Every exception in the save or send steps is reported as code 3 with the
                    // same fixed message, whatever its actual type.
                    MSDKLog.e("[ " + uiSeq + " ] file operation catch exception : " + e.getMessage());
                    IT.onPluginRetCallback(observerId,
                            new MSDKRet(212, 3,
                                    1,
                                    "catch FileNotFoundException"), uiSeq);
                }
                finally
                {
                    // The stream is closed here on every path after it was opened, including the
                    // early returns and the exception branch.
                    if (bos != null)
                    {
                        try
                        {
                            bos.close();
                        }
                        catch (Exception e)
                        {
                            MSDKLog.e("close output stream error : " + e.getMessage());
                        }
                    }
                }
            }
        }, msdkFriendReqInfo.imagePath);
    }
}
