/*
 * Static helpers for the Garena channel. initialize configures the SDK once from INTLConfig
 * values, guarded by isInited and needing the INTLSDK activity. Two switches map subchannel names
 * to numeric platform ids and back. handleImageOnKitKat resolves an image Uri to a file path
 * through the activity's content resolver. queryAndCompressBitmap loads a path as a bitmap and
 * delivers PNG bytes through a callback.
 */
package com.fenvitix.common;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.ixtefen.sdk.android.MSDK;
import com.ixtefen.sdk.android.MSDKConfigs;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class GarenaUtil {
    /**
     * Caches hold the values last read by the getters below; only initialize's final log line
     * reads them.
     */
    private static String mGareanAppId = "";
    private static String mGarenaAppKey = "";
    /**
     * Set only at the end of a complete initialize, so a call that returns early for a missing
     * activity can be retried.
     */
    private static boolean isInited = false;

    public GarenaUtil() {
    }

    /**
     * Asks IT whether the app with that package id is installed.
     */
    public static boolean checkFBMessengerInstalled() {
        return IT.isAppInstalledNative("com.facebook.orca");
    }

    /**
     * Compression runs on a new thread, so callback.onNotify fires on that thread. The catch only
     * covers creating and starting the thread and reports result code 3 with third code -1.
     */
    private static void compressBitmap(@NonNull final Bitmap bitmap, final INTLInnerCallback<byte[]> callback) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                    byte[] outputByte = output.toByteArray();
                    callback.onNotify(outputByte);
                }
            }).start();

        } catch (Exception e) {
            INTLLog.e("unknown error " + e.getMessage());
            callback.onResult(new INTLResult(3, -1, e.getMessage()));
        }
    }

    public static String getGarenaAppID() {
        // The assignment also refreshes the cached field, returning "" when the key is not
        // configured.
        return mGareanAppId = INTLConfig.getConfig("GARENA_APP_SDK_ASSIGN_ID", "");
    }

    public static String getGarenaAppKey() {
        return mGarenaAppKey = INTLConfig.getConfig("GARENA_APP_SDK_KEY", "");
    }

    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor or no rows.
     * The cursor is closed in finally.
     */
    private static String getImagePath(Uri uri, String selection) {
        String path = null;

        Cursor cursor = INTLSDK.getActivity().getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
            } finally {
                cursor.close();
            }
        }

        return path;
    }

    /**
     * Unknown names log and return 0, and a null name throws from the string switch. "VK" and
     * "Twitter" have ids in getSubChannelById but map to 0 here.
     */
    public static int getLoginPlatformByChannel(String channelLoginType) {
        switch (channelLoginType) {
            case "Garena":
                return 1;
            case "Facebook":
                return 3;
            case "Google":
                return 8;
            case "Line":
                return 6;
            case "Guest":
                return 4;
            default:
                INTLLog.e("Unknown Garena platform " + channelLoginType);
                return 0;
        }
    }

    /**
     * Logs at error level and returns a fixed version string.
     */
    public static String getSDKVersion(String seqID) {
        INTLLog.e("[ " + seqID + " ] sdkVersion : 5.12.1");
        return "5.12.1";
    }

    /**
     * Unknown ids give "", which GarenaPlatformAccountBindingInfo uses to drop entries.
     */
    public static String getSubChannelById(int l_type) {
        switch (l_type) {
            case 1:
                return "Garena";
            case 3:
                return "Facebook";
            case 4:
                return "Guest";
            case 8:
                return "Google";
            case 6:
                return "Line";
            case 5:
                return "VK";
            case 11:
                return "Twitter";
            default:
                INTLLog.e("Unknown Garena platform id " + l_type);
                return "";
        }
    }

    public static String handleImageOnKitKat(Uri uri) {
        String imagePath = null;

        if (DocumentsContract.isDocumentUri(INTLSDK.getActivity(), uri)) {
            // 如果是document类型的uri，则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media docId such as "image:42" gives id "42" and selection "_id=42". A docId
                // without ':' throws ArrayIndexOutOfBoundsException, which is not caught here.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Download ids must be numeric; otherwise the error is logged and the path stays
                // null, as it does for any other document authority.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    imagePath = getImagePath(contentUri, null);
                } catch (NumberFormatException e) {
                    INTLLog.e("unsupported download document id " + docId);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是content类型的Uri，则使用普通方式处理
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // 如果是file类型的Uri，直接获取图片路径即可
            imagePath = uri.getPath();
        }
        return imagePath;
    }

    /**
     * openID is only passed to the plugin report. A missing activity returns before isInited is
     * set.
     */
    public static void initialize(final String openID) {

        if (!isInited) {
            // check context
            if (INTLSDK.getActivity() == null) {
                INTLLog.e("must execute INTLSDK.initialize() first !!!");
                return;
            }

            INTLLog.i("Garena is initialing!");
            // report
            IT.reportPlugin("INTLGarena", "1.29.01.068", "Garena", MSDK.getVersionName(), openID);
            // init
            MSDKConfigs.Builder configBuilder = new MSDKConfigs.Builder();
            String appId = GarenaUtil.getGarenaAppID();
            // An empty app id is only logged, and the builder receives only the app key.
            if (EmptyUtils.isEmpty(appId)) {
                INTLLog.e("config GARENA_APP_SDK_ASSIGN_ID is empty !");
            }
            String appKey = GarenaUtil.getGarenaAppKey();
            if (EmptyUtils.isEmpty(appKey)) {
                INTLLog.e("config GARENA_APP_SDK_KEY is empty !");
            } else {
                configBuilder.setAppKey(appKey);
            }

            configBuilder.setEnvironment(INTLConfig.isINTLProductionEnvironment() ? MSDK.Environment.PRODUCTION
                    : MSDK.Environment.TEST);

            // setDebugEnable is called only when debug mode is on.
            boolean isDebug = IT.getDebugMode("Garena", false);
            if (isDebug) {
                INTLLog.i("enable Garena debug mode");
                configBuilder.setDebugEnable(isDebug);
            }

            MSDKConfigs configs = configBuilder.build();
            MSDK.setConfigs(configs);
            INTLLog.i("Garena Environment: " + configs.getEnvironment().toString());
            // the app key is masked so it never reaches the log
            INTLLog.i("Garena app id " + mGareanAppId + "isDebug : " + isDebug + ", app key : "
                    + (EmptyUtils.isEmpty(mGarenaAppKey) ? "" : "***"));
            isInited = true;
        }
    }

    public static boolean isLinkFormCorrect(String link) {
        return !EmptyUtils.isEmpty(link) && (link.startsWith("https") || link.startsWith("http"));
    }

    /**
     * An empty path reports code 11 at once. Otherwise IT.queryBitmap answers through onResult,
     * which is forwarded, or through onNotify. onNotify compresses the bitmap stored under exactly
     * this path, and the bytes reach callback.onNotify from the compression thread. If the path is
     * absent or its bitmap is null, onNotify reports code 3 with third code -1.
     */
    public static void queryAndCompressBitmap(
            final String imagePath, final int methodID, final String seqID, final INTLInnerCallback<byte[]> callback) {
        if (EmptyUtils.isEmpty(imagePath)) {
            INTLLog.e("[ " + seqID + " ] imagePath is empty");
            callback.onResult(
                    new INTLResult(methodID, 11, 11,
                            "imagePath is empty"));
            return;
        }

        IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onResult(INTLResult result) {
                INTLLog.e("[ " + seqID + " ] query bitmap onResult, imagePath: "
                        + imagePath + " ,message: " + result.third_msg_);
                // The method id is overwritten so that the caller sees its own id on forwarded
                // results.
                result.method_id_ = methodID;
                callback.onResult(result);
            }

            @Override
            public void onNotify(HashMap<String, Bitmap> hashMap) {
                if (hashMap != null && hashMap.containsKey(imagePath) && hashMap.get(imagePath) != null) {
                    GarenaUtil.compressBitmap(hashMap.get(imagePath), new INTLInnerCallback<byte[]>() {
                        @Override
                        public void onResult(INTLResult result) {
                            INTLLog.e("[ " + seqID + " ] bitmap compress onResult, imagePath: "
                                    + imagePath + " ,message: " + result.third_msg_);
                            result.method_id_ = methodID;
                            callback.onResult(result);
                        }

                        @Override
                        public void onNotify(byte[] bytes) {
                            callback.onNotify(bytes);
                        }
                    });
                } else {
                    INTLLog.e("[ " + seqID + " ] query bitmap onNotify: can't find imagePath: "
                            + imagePath);
                    callback.onResult(new INTLResult(methodID, 3, -1,
                            "query bitmap onNotify: can't find imagePath: " + imagePath));
                }
            }
        }, imagePath);
    }
}
