/*
 * Shares text or an image through the Android system share sheet and reports "not supported" for
 * every other friend operation. The unsupported operations answer with result code 7 through
 * IT.onPluginRetCallback. share checks the request and the current activity, then sends by type:
 * 10000 is text and 10002 is an image. An image path that matches a web URL is fetched with
 * IT.queryBitmap, written as a PNG into a "system-share" storage folder, and shared from there as
 * a local file. Success (code 0) is reported as soon as the chooser is started, so it only means
 * the chooser opened.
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

public class SystemFriend implements IFriend {
    /**
     * Fixed file name, so every network image share writes over the same file in the
     * "system-share" folder.
     */
    private static final String MSDKSystemShareFileName = "MSDKSystmShareTemp.png";
    /**
     * Added to the app package name to build the FileProvider authority used in
     * systemShareLocalImg.
     */
    private static final String MSDK_SYSTEM_FILE_PROVIDER = ".system.provider";
    /**
     * Tag passed to IT.reportLog once share has dispatched a request.
     */
    private final String SYSTEM_FRIEND_REPORT_TYPE = "SystemFriend";
    
    public SystemFriend(String seqID) {
        MSDKLog.d("[ " + seqID + " ] SystemFriend initialize");
    }



    /**
     * Returns false for any backend type and request, and only logs the seqID.
     */
    public boolean needOpenid2Uid(int backendType, MSDKFriendReqInfo config, String seqID)
    {
        MSDKLog.d("[ " + seqID + " ] SystemFriend needOpenid2Uid returns false");

        return false;
    }
    

    /**
     * Returns false for any channel and backend type.
     */
    public boolean isBackendSupported(int channel, int backendType, String seqID)
    {
        MSDKLog.d("[ " + seqID + " ] SystemFriend isBackendSupported returns false");

        return false;
    }

    /**
     * Builds an empty MSDKFriendRet with code 7 and method id 213 and sends it to the fixed
     * observer 202, not to a caller-chosen one. If the JSON-based constructor throws, friendRet
     * stays null and null is what the callback receives.
     */
    @Override
    public void queryFriends(String openId, int start, int num, boolean isSelf, String seqID, String backendType) {
        //回调不支持查询好友
        MSDKLog.d("[ " + seqID + " ] System queryFriends is not support");
        MSDKFriendRet friendRet = null;
        try {
            friendRet = new MSDKFriendRet(new JSONObject());
            friendRet.retCode = 7;
            friendRet.retMsg = IT.getRetMsg(friendRet.retCode);
            friendRet.methodNameID = 213;
        } catch (JSONException e) {
            MSDKLog.e("[ " + seqID + " ] queryFriends json exception:" + e.getMessage());
        }
        IT.onPluginRetCallback(202, friendRet, seqID);
    }

    @Override
    public void addFriend(MSDKFriendReqInfo msdkFriendReqInfo, String seqID, int observerID) {
        //回调不支持添加好友
        MSDKLog.d("[ " + seqID + " ] System addFriend is not support");
        // The request is never read; the caller's observer gets MSDKRet(214, 7).
        IT.onPluginRetCallback(observerID, new MSDKRet(214, 7), seqID);
    }

    @Override
    public void sendMessage(MSDKFriendReqInfo msdkFriendReqInfo, String seqID, int observerID) {
        //不支持回传消息
        MSDKLog.d("[ " + seqID + " ] System sendMessage is not support");
        // Answers with method id 212 and code 7 without reading the request.
        IT.onPluginRetCallback(observerID, new MSDKRet(212, 7), seqID);
    }

    @Override
    public void sendToGameCenter(MSDKFriendReqInfo msdkFriendReqInfo, String seqID, int observerID) {
        //回调不支持
        MSDKLog.d("[ " + seqID + " ] System sendToGameCenter is not support");
        // Answers with method id 215 and code 7 without reading the request.
        IT.onPluginRetCallback(observerID, new MSDKRet(215, 7), seqID);
    }

    @Override
    public void share(final MSDKFriendReqInfo reqInfo, final String seqID, final int observerID) {
        // The checks run in this order and each one returns on failure: a null request gives code
        // 11, a missing activity gives 17, and an empty desc for text or an empty imagePath for an
        // image gives 11.
        if (reqInfo == null) {
            IT.onPluginRetCallback(observerID, new MSDKRet(211, 11, -1, "execute MSDKPlatform.initialize() first"), seqID);
            MSDKLog.e("[ " + seqID + " ] System share failed, reqInfo is null");
            return;
        }
        MSDKLog.d("[ " + seqID + " ] System share with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerID);
        // Runs before the content checks, so a missing activity is reported as 17 whatever the
        // share type is.
        if(null == MSDKPlatform.getActivity()){
            IT.onPluginRetCallback(observerID, new MSDKRet(211, 17, -1, "execute MSDKPlatform.initialize() first"), seqID);
            MSDKLog.e("[ " + seqID + " ] System share failed, execute MSDKPlatform.initialize() first");
            return;
        }
        //分享文本时desc参数为空则不允许分享
        if(10000 == reqInfo.type && IT.isEmpty(reqInfo.desc)){
            IT.onPluginRetCallback(observerID, new MSDKRet(211, 11, -1, "System share text failed, reqInfo.desc is null"), seqID);
            MSDKLog.e("[ " + seqID + " ] System share text failed, reqInfo.desc is null");
            return;
        }
        //分享图片时imagePath参数为空则不允许分享
        if(10002 == reqInfo.type && IT.isEmpty(reqInfo.imagePath)){
            IT.onPluginRetCallback(observerID, new MSDKRet(211, 11, -1, "System share image failed, reqInfo.imagePath is null"), seqID);
            MSDKLog.e("[ " + seqID + " ] System share image failed, reqInfo.imagePath is null");
            return;
        }
        switch (reqInfo.type) {
            case 10000:
                systemShareText(reqInfo, observerID, seqID);
                break;
            case 10002:
                // matches() needs the whole imagePath to match Patterns.WEB_URL; anything else is
                // treated as a local file path.
                if(Patterns.WEB_URL.matcher(reqInfo.imagePath).matches()){
                    dealNetImg(reqInfo, observerID, seqID);
                }else {
                    systemShareLocalImg(reqInfo, observerID, seqID);
                }
                break;
            // Every other type, such as 10001, gets code 7 under method id 211.
            default:
                IT.onPluginRetCallback(observerID, new MSDKRet(211, 7, -1, "share type is not support"), seqID);
                MSDKLog.e("[ " + seqID + " ] System share type = " + reqInfo.type + " is not support ");
        }
        // Runs after every dispatch, unsupported types included, and before an async image
        // download finishes. The early returns above skip it.
        IT.reportLog(SYSTEM_FRIEND_REPORT_TYPE, seqID, "{\"method\":\"share\"}");
    }

    /**
     * Public and also reached straight from share, so it checks the activity again. A null title
     * becomes an empty chooser title.
     */
    public void systemShareText(MSDKFriendReqInfo reqInfo, int observerID, String seqID) {
        MSDKLog.d("[ " + seqID + " ] systemShareText with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerID);
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        textIntent.putExtra(Intent.EXTRA_TEXT, reqInfo.desc);
        Activity activity = MSDKPlatform.getActivity();
        if(null == activity){
            MSDKLog.e("[ " + seqID + " ] systemShareText failed, execute MSDKPlatform.initialize() first!");
            IT.onPluginRetCallback(observerID, new MSDKRet(211, 17, -1), seqID);
            return;
        }
        activity.startActivity(Intent.createChooser(textIntent, reqInfo.title == null ? "" : reqInfo.title));
        MSDKLog.d("[ " + seqID + " ] systemShareText success ");
        // Sent right after startActivity returns, before the user picks a target or cancels.
        IT.onPluginRetCallback(observerID, new MSDKRet(211, 0, -1), seqID);
    }

    public void systemShareLocalImg(MSDKFriendReqInfo reqInfo, int observerID, String seqID) {
        MSDKLog.d("[ " + seqID + " ] systemShareLocalImg with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerID);
        Intent imgIntent = new Intent(Intent.ACTION_SEND);
        imgIntent.setType("image/*");
        Uri uri;
        // A missing file is reported as 11 before any URI is built.
        File file = new File(reqInfo.imagePath);
        if(!file.exists()) {
            MSDKLog.e("[ " + seqID + " ] systemShareImg failed, imagePath : " + file.getAbsolutePath() + " is not exist");
            IT.onPluginRetCallback(observerID, new MSDKRet(211, 11, -1, "imagePath is not exist"), seqID);
            return;
        }
        // From Android M on, the image goes out as a content URI from FileProvider, with authority
        // package name + ".system.provider". A provider with that authority that covers the file's
        // directory must be declared, or getUriForFile throws. Older versions pass a file URI
        // built from the path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The authority is the package name plus the suffix, so a package named a.b gives
            // "a.b.system.provider".
            String authority = MSDKPlatform.getActivity().getApplication().getPackageName() + MSDK_SYSTEM_FILE_PROVIDER;
            MSDKLog.d("[ " + seqID + " ] providerAuth path : " + authority);
            uri = FileProvider.getUriForFile(MSDKPlatform.getActivity(), authority, file);
        } else {
            uri = Uri.fromFile(file);
        }
        // Only a null URI from either branch lands here, since getUriForFile throws instead of
        // returning null for a file outside the provider's paths.
        if(null == uri) {
            MSDKLog.e("[ " + seqID + " ] systemShareImg failed, uri is null");
            IT.onPluginRetCallback(observerID, new MSDKRet(211, 11, -1, "uri is null"), seqID);
            return;
        }
        MSDKLog.d("[ " + seqID + " ]imagePath is : " + reqInfo.imagePath + " and uri is : " + uri);
        imgIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app chosen in the chooser read the content URI without a storage permission of
        // its own.
        imgIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Activity activity = MSDKPlatform.getActivity();
        if(null == activity){
            MSDKLog.e("[ " + seqID + " ] systemShareImg failed, execute MSDKPlatform.initialize() first!");
            IT.onPluginRetCallback(observerID, new MSDKRet(211, 17, -1), seqID);
            return;
        }
        activity.startActivity(Intent.createChooser(imgIntent, reqInfo.title == null ? "" : reqInfo.title));
        MSDKLog.d("[ " + seqID + " ] systemShareImg success ");
        // As with text, code 0 only means the chooser was launched.
        IT.onPluginRetCallback(observerID, new MSDKRet(211, 0, -1), seqID);
    }

    /**
     * Works asynchronously: IT.queryBitmap fetches the image and then calls onNotify with bitmaps
     * or onResult with a status. The file is saved, and imagePath is switched to the local copy
     * before systemShareLocalImg is reused.
     */
    public void dealNetImg(final MSDKFriendReqInfo reqInfo, final int observerID, final String seqID) {
        MSDKLog.d("[ " + seqID + " ] dealNetImg with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerID);
        if(null == MSDKPlatform.getActivity()){
            MSDKLog.d("[ " + seqID + " ] dealNetImg failed, execute MSDKPlatform.initialize() first!");
            IT.onPluginRetCallback(observerID, new MSDKRet(211, 17, -1), seqID);
            return;
        }
        IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onNotify(HashMap<String, Bitmap> bitmapHashMap) {
                // The map is looked up by the original URL. That must happen before imagePath is
                // reassigned below, or the bitmap can no longer be found.
                if (IT.isEmpty(bitmapHashMap) || null == bitmapHashMap.get(reqInfo.imagePath)) {
                    MSDKLog.e("[ " + seqID + " ] failed to deal image : " + reqInfo.imagePath);
                    IT.onPluginRetCallback(observerID, new MSDKRet(211, 11, -1, "failed to deal image"), seqID);
                    return;
                }
                FileOutputStream fos = null;
                try {
                    Bitmap bitmap = bitmapHashMap.get(reqInfo.imagePath);
                    // A null folder is reported as code 3, the code used for every save or
                    // compress failure in this callback.
                    File saveFileDic = IT.getStoragePath(MSDKPlatform.getActivity(), "system-share");
                    if (null == saveFileDic) {
                        MSDKLog.e("[ " + seqID + " ] failed to save image : " + reqInfo.imagePath);
                        IT.onPluginRetCallback(observerID, new MSDKRet(211, 3, -1, "failed to save image"), seqID);
                        return;
                    }
                    //保存 bitmap
                    File bitmpaFile = new File(saveFileDic, MSDKSystemShareFileName);
                    // Removes any earlier temp image so the new PNG never mixes with old data.
                    if(bitmpaFile.exists()){
                        bitmpaFile.delete();
                    }
                    fos = new FileOutputStream(bitmpaFile);
                    // PNG is lossless, so the quality value 100 has no effect on the output. A
                    // false return from compress is reported as 3 without sharing.
                    if(!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)){
                        MSDKLog.e("[ " + seqID + " ] failed to save bitmap");
                        IT.onPluginRetCallback(observerID, new MSDKRet(211, 3, -1, "failed to save bitmap"), seqID);
                        return;
                    }
                    //重新设置分享参数
                    reqInfo.imagePath = bitmpaFile.getAbsolutePath();
                    //分享图片
                    systemShareLocalImg(reqInfo, observerID, seqID);
                } catch (Exception e) {
                    MSDKLog.e("[ " + seqID + " ] failed to compress bitmap : " + e.getMessage());
                    IT.onPluginRetCallback(observerID, new MSDKRet(211, 3, -1, "failed to compress bitmap"), seqID);
                } finally {
                    // Closes the stream only after systemShareLocalImg has returned, since the
                    // share runs inside the try block.
                    if (null != fos) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                            MSDKLog.e("close output stream error : " + e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onResult(MSDKRet msdkRet) {
                MSDKLog.d("[ " + seqID + " ] queryBitmap onResult : " + msdkRet.toString());
                msdkRet.methodNameID = 211;
                IT.onPluginRetCallback(observerID, msdkRet, seqID);
            }
        }, reqInfo.imagePath);
    }

}
