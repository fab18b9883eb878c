/*
 * Shared helpers for the SDK. A static Properties object holds the settings that loadConfig reads
 * from the assets file, and typed getters trim and convert its values. JSON getters parse a string
 * on each call and fall back to zero, false or empty text. queryBitmap loads images on a worker
 * pool and posts the outcome to the main thread through MAIN. The rest read device identifiers,
 * cache folders and application meta-data, mostly returning a fallback instead of throwing.
 */
package com.tencent.gcloud.msdk.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's tools: the settings (assets/MSDKConfig.ini, "KEY = value" lines), JSON and string
 * helpers, the delivery of results to the game's observer, and device helpers.
 */
public class IT {
    /** The settings; MSDKPlatform.initialize loads MSDKConfig.ini into it, and the game may set more. */
    public static final Properties CONFIG = new Properties();
    /**
     * A cached pool makes threads on demand and reuses idle ones, so concurrent queryBitmap calls
     * do not wait on each other.
     */
    public static final ExecutorService WORKER = Executors.newCachedThreadPool();
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void loadConfig(Context context) {
        // Clearing first means a reload drops keys the new file lacks. If the file cannot be
        // opened, the settings stay empty and the getters return their defaults.
        CONFIG.clear();
        try (InputStream in = context.getAssets().open("MSDKConfig.ini")) {
            CONFIG.load(in);
        } catch (Exception e) {
            MSDKLog.e("MSDKConfig.ini not read: " + e.getMessage());
        }
    }

    public static String getConfig(String key, String defaultValue) {
        // Properties.load drops the spaces around the separator but keeps trailing spaces of a
        // value, so the trim is needed: 'KEY = abc ' yields 'abc'.
        return CONFIG.getProperty(key, defaultValue).trim();
    }

    public static boolean getConfig(String key, boolean defaultValue) {
        String value = CONFIG.getProperty(key);
        // Gives true for 'true' in any letter case or for '1'. Any other text, such as 'yes' or
        // '0', gives false, and only a missing key gives the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim()) || "1".equals(value.trim());
    }

    /** A debug switch of one part, e.g. "Bugly" reads DEBUG_Bugly. */
    public static boolean getDebugConfig(String key, boolean defaultValue) {
        return getConfig("DEBUG_" + key, defaultValue);
    }

    public static String getConfigChannelID(String defaultValue) {
        return getConfig("MSDK_CHANNEL_ID", defaultValue);
    }

    public static boolean isDebug() {
        return getConfig("MSDK_DEBUG", false);
    }

    public static String getAdjustTrackerToken() {
        return getConfig("ADJUST_DEFAULT_TRACKER", "");
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNonEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Each JSON getter parses the whole string on every call. Text that is not a JSON object gives
     * the fallback, and a missing key gives optInt's 0, optBoolean's false or optString's empty
     * text.
     */
    public static int getJsonInt(String json, String key) {
        try {
            return new JSONObject(json).optInt(key);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean getJsonBoolean(String json, String key) {
        try {
            return new JSONObject(json).optBoolean(key);
        } catch (Exception e) {
            return false;
        }
    }

    public static String getJsonString(String json, String key) {
        try {
            return new JSONObject(json).optString(key);
        } catch (Exception e) {
            return "";
        }
    }

    public static String createSequenceId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Codes without a case, such as 8, 9, 10, 14, 16 and 18, give UNKNOWN, and 9999 gives
     * THIRD_ERROR.
     */
    public static String getRetMsg(int retCode) {
        switch (retCode) {
            case 0: return "SUCCESS";
            case 1: return "NO_LOGIN";
            case 2: return "USER_CANCEL";
            case 3: return "SYSTEM_ERROR";
            case 4: return "NETWORK_ERROR";
            case 5: return "SERVER_ERROR";
            case 6: return "TIMEOUT";
            case 7: return "NOT_SUPPORT";
            case 11: return "INVALID_ARGUMENT";
            case 12: return "NO_PERMISSION";
            case 13: return "NEED_CONFIG";
            case 15: return "APP_NOT_INSTALLED";
            case 17: return "NEED_INIT";
            case 19: return "LOCATION_SERVICE_OFF";
            case 9999: return "THIRD_ERROR";
            default: return "UNKNOWN";
        }
    }

    /** Hands a plug-in's result to the core, which delivers it to the game's observer. */
    public static void onPluginRetCallback(int observerID, MSDKRet ret, String seqID) {
        MSDKPlatform.deliver(observerID, ret, seqID);
    }

    public static void reportLog(String type, String seqID, String message) {
        MSDKLog.d("[ " + seqID + " ] report " + type + " : " + message);
    }

    public static void reportPlugin(String msdkVersion, String channel, String pluginVersion, String seqID, String extraJson) {
        MSDKLog.d("[ " + seqID + " ] plugin " + channel + " " + pluginVersion + " on MSDK " + msdkVersion);
    }

    /**
     * Loads each path, a local file or an http(s) URL, off the main thread; onNotify gets the
     * bitmaps by path on the main thread (a path that failed is absent), onResult an error when
     * none loaded.
     */
    public static void queryBitmap(final MSDKInnerCallback<HashMap<String, Bitmap>> callback, final String... paths) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, Bitmap> bitmaps = new HashMap<>();
                String error = "no path";
                // Paths load one after another on a single worker thread, so a slow download
                // delays the rest. A repeated path is loaded again but keeps only one map entry.
                for (String path : paths) {
                    try {
                        bitmaps.put(path, loadBitmap(path));
                    } catch (Exception e) {
                        // Only the last failure's text survives, and with no paths at all the
                        // message stays 'no path'.
                        error = path + " : " + e.getMessage();
                        MSDKLog.e("queryBitmap " + error);
                    }
                }
                final String message = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A partial success counts as success: failed paths are simply missing
                        // from the map, and their errors are not passed on.
                        if (bitmaps.isEmpty()) {
                            callback.onResult(new MSDKRet(0, 3, -1, "query bitmap failed, " + message));
                        } else {
                            callback.onNotify(bitmaps);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap loadBitmap(String path) throws Exception {
        Bitmap bitmap;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } else {
            bitmap = BitmapFactory.decodeFile(path);
        }
        // Both decoders return null for data that is not an image. This line turns that into an
        // exception, so queryBitmap records the path as failed.
        if (bitmap == null) {
            throw new IllegalArgumentException("not an image");
        }
        return bitmap;
    }

    /** A folder of the app's external (else internal) cache, made if needed; null if it cannot be. */
    public static File getStoragePath(Context context, String folder) {
        if (context == null) {
            return null;
        }
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, folder);
        // An existing folder is returned as is. Otherwise it is created along with its parents,
        // and null comes back if that fails, for instance when a file already has that name.
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        try {
            // Failures are logged and give an empty string instead of an exception.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            MSDKLog.e("IMEI not readable: " + e.getMessage());
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The application's meta-data. */
    public static class Meta {
        public static String readFromAppLN(Context context, String key, String defaultValue) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // Bundle.getString gives null for a missing key or for a value that is not a
                // string, such as a number. Both cases fall back to the default, as does a failed
                // package lookup.
                String value = info.metaData == null ? null : info.metaData.getString(key);
                return value == null ? defaultValue : value;
            } catch (Exception e) {
                return defaultValue;
            }
        }
    }
}
