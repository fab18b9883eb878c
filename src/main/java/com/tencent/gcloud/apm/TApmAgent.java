/*
 * Static facade that starts a native performance-monitoring library and forwards game-side reports
 * (scene markers, tags, metric values, events, frame and lag data) to it through TApmNative.
 * Initialization enters through initContext or hawkInitForUnity. Both resolve a Context, store the
 * app id and GPU strings, and call initTApm, which sets up native session and device info, the
 * user id, receivers, the Routine and lifecycle callbacks, and only then sets isTApmEnabled. Many
 * reporting methods first run invalidCheck, which also consults the APMCCStrategy feature
 * switches, so calls made before a successful init are dropped with a log. Scenes run
 * markLevelLoad, then optionally markLevelLoadCompleted, then markLevelFin, and each scene gets a
 * fresh index that tag and level events carry. All state is static and shared, and only some entry
 * points are synchronized.
 */
package com.tencent.gcloud.apm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.gcloud.apm.cc.APMCCStrategy;
import com.tencent.gcloud.apm.receiver.ReceiverMgr;
import com.tencent.gcloud.apm.share.TGPAHelper;
import com.tencent.gcloud.apm.streamevent.StreamEventPortal;
import com.tencent.gcloud.apm.utils.DeviceInfoHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Stack;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class TApmAgent {

    static {
        // Runs once when the class is initialized, so the library named apm is loaded before any
        // method here executes.
        System.loadLibrary("apm");
    }

    /**
     * Set when hawkInitForUnity starts and when initContext succeeds. hawkInitForUnity refuses
     * with 130 once it is true, so the two init paths exclude each other in that direction.
     */
    private static boolean bInitOnce = false;
    /**
     * Becomes true only at the end of a successful initTApm. invalidCheck and validCheck both
     * require it, so the reporting calls stay inert until then.
     */
    private static boolean isTApmEnabled = false;
    /**
     * Counter that hands out scene indices. Each markLevelLoad copies it into sBackwardStartIdx
     * and then increments it, so the first scene gets 30000 and the second 30001.
     */
    private static int sForwardStartIdx = 30000;
    /**
     * Index of the current scene. It is passed to every levelControl call and appended to
     * getSceneSessionId, so tag and level events of one scene share it.
     */
    private static int sBackwardStartIdx = sForwardStartIdx;
    private static String sCurrentSceneName = null;
    /**
     * Guards markLevelLoadCompleted so it succeeds once per scene. markLevelLoad and markLevelFin
     * reset it.
     */
    private static boolean isLevelLoaded = false;
    private static boolean isLevelFin = false;
    private static String sAppId = null;
    private static String sUserId = null;
    private static int sGlobalQuality = 0;
    private static boolean sBuglySet = false;
    /**
     * False when initContext found no valid cached GPU info. In that case markLevelLoad tries to
     * detect the info itself.
     */
    private static boolean isInitGpuInfoValid = true;
    /**
     * Set once GPU strings have reached native code, either from hawkInitForUnity or from the
     * detection in markLevelLoad, so that detection runs at most once.
     */
    private static boolean isGpuInfoNativeSet = false;
    private static QccHandler sQccHandler = null;
    private static String sGpuRender = "NA";
    private static String sGpuVendor = "NA";
    private static String sGpuVersion = "NA";
    private static boolean isSpecialProj = false;
    /**
     * Tag names of the current scene, innermost on top. It is created in initTApm before
     * isTApmEnabled turns true, so methods past invalidCheck always find it non-null.
     */
    private static Stack<String> sTagStack = null;
    private static Routine mRoutine = null;
    private static ReceiverMgr mReceiverMgr = null;
    private static boolean sIsOpenGLES = true;
    /**
     * Set at the start of the first initContext call that passes the null check. A later call
     * returns 130, even when that first attempt failed.
     */
    private static boolean isUEInit = false;
    /**
     * Wall-clock time of the last markLevelLoad. markLevelLoadCompleted subtracts it to get
     * sSceneLoadTime.
     */
    private static long sSceneLoadTimestamp = 0L;
    private static int sSceneLoadTime = 0;
    /**
     * Ensures that only the first result of checkDCLSByQcc in this process is dispatched as event
     * 1023.
     */
    private static boolean isStatusSet = false;
    private static boolean isTrackStateInit = false;
    /**
     * Application context shared by every part of this class. It is set by initContext, by
     * hawkInitForUnity through reflection, or lazily by getUnityAppContext.
     */
    private static Context sContext = null;

    /**
     * Feature-switch source created by the first init call. Until it exists, invalidCheck rejects
     * everything and postTrackState returns early.
     */
    private static APMCCStrategy sCCStrategy = null;
    private static StreamEventPortal sStreamEventPortal = null;

    /**
     * Fallback check for a marker file in the device's shared temporary directory. It is consulted
     * only when the app's own files directory has none.
     */
    private static void checkTMode() {
        File f = new File("/data/local/tmp/__apmtmode");
        if (f != null && f.exists()) {
            turnOnTMode();
        }
    }

    /**
     * The marker file in the app-private files directory takes precedence, and the shared
     * temporary path is checked only when that file is absent.
     */
    private static void checkTransparentMode(Context ctx) {
        File f = ctx.getFileStreamPath("__apmtmode");
        if (f != null && f.exists()) {
            turnOnTMode();
        } else {
            checkTMode();
        }
    }

    /**
     * Turns on debug logging and log printing on both the Java and the native side before enabling
     * the mode itself, so its effects show up in the logs.
     */
    private static void turnOnTMode() {
        HawkLogger.w("TMODE");
        HawkLogger.enableDebug();
        TApmNative.enableLogPrint();
        HawkLogger.enableTMode();
        TApmNative.enableTMode();
    }

    /**
     * Writes a fixed value under a fixed key in the BuglySdkInfos preferences whenever the stored
     * value differs. sBuglySet is set only after such a write, so when the value already matches,
     * the preferences are read again on each call.
     */
    private static void buglyShare(Context cxt) {
        if (sBuglySet) {
            return;
        }
        SharedPreferences sp = cxt.getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE);
        if (sp != null) {
            String v = sp.getString("b563002ef4", "N/A");
            if (v == null || v.equals("N/A") || !v.equals("7.2.6.20200813")) {
                SharedPreferences.Editor ed = sp.edit();
                ed.putString("b563002ef4", "7.2.6.20200813");
                ed.commit();
                sBuglySet = true;
            }
        }
    }

    /**
     * Closes the most recently opened tag of the current scene and reports it with action code 13
     * under the current scene index. Unlike beginTag, it does not require a current scene.
     */
    public static void endTag() {
        if (invalidCheck("endTag", "TAG_FUNC")) {
            return;
        }

        if (sTagStack.size() == 0) {
            HawkLogger.e("EndTag ERROR, there's no tag set");
            return;
        }
        String tagName = sTagStack.pop();
        TApmNative.levelControl(sBackwardStartIdx, 13, 0, tagName);
    }

    /**
     * Opens a nested tag in the current scene and reports action code 11 for it. It requires a
     * current scene and a non-null name, allows at most 8 open tags, and rejects a name equal to
     * the innermost open tag. For example, A then A is refused, while A then B then A is accepted.
     */
    public static void beginTag(String tagName) {
        if (invalidCheck("beginTag", "TAG_FUNC")) {
            return;
        }

        if (sCurrentSceneName == null) {
            HawkLogger.e("AddTag ERROR, no current scene set");
            return;
        }

        if (tagName == null) {
            HawkLogger.e("AddTag ERROR, TagName is null");
            return;
        }

        if (sTagStack.size() >= 8) {
            HawkLogger.e("AddTag ERROR, reaches max limit 8, return");
            return;
        }

        if (sTagStack.size() != 0 && sTagStack.peek().equals(tagName)) {
            HawkLogger.e("AddTag ERROR, equals the last TagName : " + tagName);
            return;
        }
        sTagStack.push(tagName);

        TApmNative.levelControl(sBackwardStartIdx, 11, 0, tagName);
        HawkLogger.i("BeginTag: " + tagName + " in Level " + sCurrentSceneName);
    }

    public static void enableDebugMode() {
        HawkLogger.enableDebug();
        TApmNative.enableLogPrint();
    }

    /**
     * Masks above 511 are ignored; other values go straight to native code.
     */
    public static void disableOpts(int mask) {
        if (mask <= 511) {
            TApmNative.disableOpts(mask);
        }
    }

    /**
     * Synchronized, so the lazily created QccHandler is built once. If the cache version check
     * fails, the asset QCC_<appId> is copied to apm_qcc_finally and duplicated as apm_qcc_preonce.
     * If the finally file is still missing, the copy is repeated and the cached status preferences
     * are cleared. Null arguments are checked only after this file preparation and give -1002 with
     * status code 2. A missing context or app id gives -1001 with status code 1.
     */
    public static synchronized int checkDCLSByQcc(String path, String md5v1, String md5v2) {
        int ret;

        if (sContext != null && sAppId != null) {
            if (sQccHandler == null) {
                sQccHandler = new QccHandler(sContext, sAppId);
            }
        } else {
            HawkLogger.e("QccHandler is null");
            EventDispatcher.dispatchEvent(1000, "handler");
            TApmNative.postDeviceLevelStatus(false, 1, 0, path);
            return -1001;
        }

        final String shared_pref = Constant.QCC_CACHE_FILE_SP;
        boolean b = VersionHandler.checkCacheValidation(sContext);
        if (!b && sAppId != null) {
            // cache invalid, use asset file
            HawkLogger.w("Version changed, needs to flush cached info and cp files");
            FileUtil.cpAssetFile(sContext, "QCC_" + sAppId, "apm_qcc_finally");
            FileUtil.deleteFile(sContext, "apm_qcc_preonce");
            FileUtil.cpFileWithCtx(sContext, "apm_qcc_finally", "apm_qcc_preonce");
        }

        if (!sContext.getFileStreamPath("apm_qcc_finally").exists() && sAppId != null) {
            HawkLogger.w("Cannot find finally file, cp qcc from asset");
            FileUtil.cpAssetFile(sContext, "QCC_" + sAppId, "apm_qcc_finally");
            FileUtil.cpFileWithCtx(sContext, "apm_qcc_finally", "apm_qcc_preonce");
            HawkLogger.d("end cp asset file");
            SharedPreferences sp = sContext.getSharedPreferences(shared_pref, Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor ed = sp.edit();
                ed.clear();
                ed.commit();
                HawkLogger.i("clear cached status");
            }
        }

        // All three arguments are checked here, after the files above have been prepared, so a
        // call with a null md5 still refreshes the copied files.
        if (path == null || md5v1 == null || md5v2 == null) {
            HawkLogger.e("Param is null");
            EventDispatcher.dispatchEvent(1001, "Qcc");
            TApmNative.postDeviceLevelStatus(false, 2, 0, path);
            return -1002;
        }

        ret = sQccHandler.checkDCLSByQcc(path, md5v1, md5v2);
        if (!isStatusSet) {
            isStatusSet = true;
            EventDispatcher.dispatchEvent(1023, String.valueOf(ret));
        }

        return ret;
    }

    /**
     * Builds a new QccHandlerSync on every call and keeps no handler state between calls. The
     * return codes are checked in order: -1006 for no context, -1005 for no app id, -7 for a null
     * path. The md5 arguments are passed through without a null check.
     */
    public static int checkDCLSByQccSync(String path, String md5v1, String md5v2) {
        if (sContext == null) {
            HawkLogger.e("DCLS SYNC, context is null, return");
            return -1006;
        }

        if (sAppId == null) {
            HawkLogger.e("DCLS SYNC, appid is null, return");
            return -1005;
        }

        if (path == null) {
            HawkLogger.e("DCLS SYNC, configName is null, return");
            return -7;
        }

        QccHandlerSync qccHandlerSync = new QccHandlerSync(sContext, sAppId);
        int ret = qccHandlerSync.checkDCLSByQccSync(path, md5v1, md5v2);
        return ret;
    }

    public static synchronized void ayncFetchQccQuality() {
        // no implementation
        HawkLogger.e("no implementation");
    }

    /**
     * Records that rendering is not OpenGL ES. markLevelLoad then skips its GLES-based GPU
     * detection.
     */
    public static void enableVulkan() {
        sIsOpenGLES = false;
    }

    public static boolean isOpenGLES() {
        return sIsOpenGLES;
    }

    /**
     * Returns an empty string rather than null when no scene is active.
     */
    public static String getCurrentSceneName() {
        return sCurrentSceneName == null ? "" : sCurrentSceneName;
    }

    /**
     * Like its siblings below, forwards a named metric only when the POST_VALUE_XX feature is
     * enabled and init has completed. A current scene is not required.
     */
    public static void postValue1I(String category, String Entry, int v) {
        if (invalidCheck("postValue1I", "POST_VALUE_XX")) {
            return;
        }

        TApmNative.postValue1I(category, Entry, v);
    }

    public static void postValue1F(String category, String Entry, float v) {
        if (invalidCheck("postValue1F", "POST_VALUE_XX")) {
            return;
        }

        TApmNative.postValue1F(category, Entry, v);
    }

    public static void postValue2I(String category, String Entry, int v1, int v2) {
        if (invalidCheck("postValue2I", "POST_VALUE_XX")) {
            return;
        }

        TApmNative.postValue2I(category, Entry, v1, v2);
    }

    public static void postValue2F(String category, String Entry, float v1, float v2) {
        if (invalidCheck("postValue2F", "POST_VALUE_XX")) {
            return;
        }

        TApmNative.postValue2F(category, Entry, v1, v2);
    }

    public static void postValue3I(String category, String Entry, int v1, int v2, int v3) {
        if (invalidCheck("postValue3I", "POST_VALUE_XX")) {
            return;
        }

        TApmNative.postValue3I(category, Entry, v1, v2, v3);
    }

    public static void postValue3F(String category, String Entry, float v1, float v2, float v3) {
        if (invalidCheck("postValue3F", "POST_VALUE_XX")) {
            return;
        }

        TApmNative.postValue3F(category, Entry, v1, v2, v3);
    }

    public static void postValueS(String category, String Entry, String v) {
        if (invalidCheck("postValueS", "POST_VALUE_XX")) {
            return;
        }

        TApmNative.postValueS(category, Entry, v);
    }

    /**
     * Network-latency sample. It needs the POST_NETWORK_LATENCY feature and an active scene. An
     * int second argument selects this overload, and a long one selects the postNTL2 variant
     * below.
     */
    public static void postNTL(int id, int val) {
        if (invalidCheck("postNTL", "POST_NETWORK_LATENCY")) {
            return;
        }

        if (sCurrentSceneName == null) {
            HawkLogger.i("NTL current scene name is null");
            return;
        }
        TApmNative.postNTL(id, val);
    }

    public static void postNTL(int id, long ts) {
        if (invalidCheck("postNTL", "POST_NETWORK_LATENCY")) {
            return;
        }

        if (sCurrentSceneName == null) {
            HawkLogger.e("ntl current scene name is null");
            return;
        }
        TApmNative.postNTL2(id, ts);
    }

    /**
     * A description that is blank after trimming, or exactly NA, is replaced by null. For example,
     * two spaces become null, while lowercase na is kept.
     */
    public static void postEvent(int eventId, String desc) {
        if (invalidCheck("postEvent", "POST_EVENT")) {
            return;
        }

        if (desc != null && (desc.trim().length() == 0 || desc.equals("NA"))) {
            desc = null;
        }

        EventDispatcher.dispatchEvent(eventId, desc);
    }

    /**
     * Sent without any init or feature check.
     */
    public static void postFrame(float frameTime) {
        TApmNative.postFrame(frameTime);
    }

    /**
     * Applies its own checks instead of invalidCheck, so it needs only the strategy, module
     * enablement and the POST_TRACK_STATE feature, not an app id or context. Native tracking is
     * enabled lazily on the first accepted call.
     */
    public static void postTrackState(float t1, float t2, float t3, float t4, float x, float y) {
        if (sCCStrategy == null) {
            HawkLogger.e("postTrackState: CCStrategy null");
            return;
        } else if (!sCCStrategy.checkModuleEnabled()) {
            HawkLogger.e("postTrackState: TAPM DISABLED");
            return;
        } else if (!sCCStrategy.isFeatureEnabled("POST_TRACK_STATE")) {
            HawkLogger.e("postTrackState: moudule DISABLED");
            return;
        }

        if (!isTrackStateInit) {
            TApmNative.enableTrackState();
            isTrackStateInit = true;
        }
        TApmNative.postTrackState(t1, t2, t3, t4, x, y);
    }

    /**
     * Scales to hundredths and truncates toward zero. For example, a lag of 0.256 becomes 25.
     */
    public static void postLagState(float lag) {
        int lag_int = (int) (100 * lag);
        TApmNative.postLagStatus(lag_int);
    }

    /**
     * Stays 0 from a markLevelLoad until markLevelLoadCompleted. For example, loading at time 1000
     * ms and completing at 3500 ms gives 2500.
     */
    public static int getSceneLoadedTime() {
        return sSceneLoadTime;
    }

    /**
     * Uses validCheck, whose true result means the call may proceed. It requires an app id,
     * enabled state, an active scene and a context, but does not consult feature switches.
     */
    public static void beignExclude() {
        if (validCheck("beignExclude")) {
            TApmNative.beignExclude();
        }
    }

    public static void endExclude() {
        if (validCheck("endExclude")) {
            TApmNative.endExclude();
        }
    }

    /**
     * Milliseconds between the boot time recorded by RTState and now, narrowed to int.
     */
    public static void markAppFinishLaunch() {
        long t = System.currentTimeMillis() - RTState.getBootTime();
        TApmNative.setAppStartupTime((int) t);
    }

    /**
     * Opens a group in native code that endTupleWrap closes. Both are gated by the POST_VALUE_XX
     * feature.
     */
    public static void beginTupleWrap(String name) {
        if (invalidCheck("beginTupleWrap", "POST_VALUE_XX")) {
            return;
        }

        TApmNative.beginTupleWrap(name);
    }

    public static void endTupleWrap() {
        if (invalidCheck("endTupleWrap", "POST_VALUE_XX")) {
            return;
        }

        TApmNative.endTupleWrap();
    }

    /**
     * Joins the runtime session id with the current scene index. For example, during the first
     * scene this is the session id followed by -30000.
     */
    public static String getSceneSessionId() {
        return RTState.getSessionId() + "-" + sBackwardStartIdx;
    }

    public static int getTotalFrames() {
        return TApmNative.getTotalFrames();
    }

    public static int getTotalTimes() {
        return TApmNative.getTotalTimes();
    }

    /**
     * Returns 0 until initTApm has created the Routine.
     */
    public static int getMaxPss() {
        return mRoutine != null ? mRoutine.getSceneMaxPss() : 0;
    }

    /**
     * Returns the cached context if one is already set. Otherwise it reflectively reads the
     * application object from ActivityThread.currentActivityThread().mInitialApplication and
     * caches it. Any reflection failure or a null result leaves sContext null and returns null.
     */
    public static synchronized Context getUnityAppContext() {
        if (sContext == null) {
            try {
                Object curApp = RefInvoke.invokeStaticMethod("android.app.ActivityThread", "currentActivityThread", new Class[]{}, new Object[]{});
                Object objApp = RefInvoke.getFieldObject("android.app.ActivityThread", curApp, "mInitialApplication");
                if (objApp == null) {
                    sContext = null;
                    return null;
                }
                Context context = (Context) objApp;
                sContext = context;
                return context;
            } catch (Exception e) {
                HawkLogger.e("get app context fail");
                sContext = null;
            }

        }
        return sContext;

    }

    /**
     * Reads the static currentActivity field of com.unity3d.player.UnityPlayer by reflection. It
     * returns null when the class or field is absent or when the value is not an Activity.
     */
    public static synchronized Activity getUnityCurrentActivity() {
        try {
            Object instance = RefInvoke.getStaticFieldObject("com.unity3d.player.UnityPlayer", "currentActivity");
            if (instance != null && instance instanceof Activity) {
                return (Activity) instance;
            }
        } catch (Exception e) {
            HawkLogger.e("Failed to get the current activity from UnityPlayer ");
        }
        return null;
    }

    public static void setLocale(String locale, int os) {
        TApmNative.setLocale(locale, os);
    }

    /**
     * Shares one lazily created StreamEventPortal with linkLastStepCategorySession. Both methods
     * are synchronized, so that instance is built only once.
     */
    public static synchronized void postStepEvent(String stepName, int stepIdx, int subIdx, int ts, String reason, String extMsg) {
        if (invalidCheck("postStepEvent", "POST_STEP_EVENT")) {
            return;
        }

        if (sStreamEventPortal == null) {
            sStreamEventPortal = new StreamEventPortal(sContext);
        }
        sStreamEventPortal.postStepEvent(stepName, stepIdx, subIdx, ts, reason, extMsg);
    }

    public static synchronized void linkLastStepCategorySession(String category) {
        if (invalidCheck("linkLastStepCategorySession", "POST_STEP_EVENT")) {
            return;
        }

        if (sStreamEventPortal == null) {
            sStreamEventPortal = new StreamEventPortal(sContext);
        }
        sStreamEventPortal.linkSession(category);
    }

    public static void postStreamEvent(int category, int costTimeInMS, int naciId, String extra) {}

    /**
     * Returns 0 on success. It returns 131 for a null context, 130 on any repeat call, 132 when
     * initTApm or the enabled flag fails, and 133 on an exception. The strategy is created before
     * the null check, so later calls find one even after a failed init. When the one-way hash of
     * the app id matches a fixed value, GPU fields are forced to NA and marked valid, which keeps
     * markLevelLoad from detecting GPU info.
     */
    public static int initContext(Context ctx, String app_id) {
        if (sCCStrategy == null) {
            sCCStrategy = new APMCCStrategy();
        }

        if (ctx == null) {
            return 131;
        }

        if (isUEInit) {
            return 130;
        }

        isUEInit = true;
        sContext = ctx;
        sAppId = app_id;
        // The one-way hash of the app id is compared with a fixed constant to decide
        // isSpecialProj.
        if (HashGen.oneWayHash(app_id, 1) == 1180219410L) {
            isSpecialProj = true;
        }

        if (isSpecialProj) {
            sGpuVendor = "NA";
            sGpuRender = "NA";
            sGpuVersion = "NA";
            isInitGpuInfoValid = true;
        } else {
            // read cached gpu info
            GpuInfoHandler.GpuInfo gi = GpuInfoHandler.readGpuInfoByCache(ctx);
            // Cached GPU strings are used only when the cache reports them valid. Otherwise
            // markLevelLoad is left to detect them on the first scene.
            HawkLogger.d(String.format("read gfx info from cache : %s %s %s", gi.getRender(), gi.getVendor(),
                gi.getVersion()));
            if (gi.isValid()) {
                isInitGpuInfoValid = true;
                sGpuRender = gi.getRender();
                sGpuVendor = gi.getVendor();
                sGpuVersion = gi.getVersion();
            } else {
                isInitGpuInfoValid = false;
            }
            HawkLogger.d("GpuInfo valid " + isInitGpuInfoValid);
        }

        try {
            if (!initTApm(sContext, 0, sAppId, sGpuVendor, sGpuRender, sGpuVersion)) {
                return 132;
            }
        } catch (Exception e) {
            HawkLogger.e("InitTApm Error: " + e.getMessage());
            return 133;
        }

        if (!isTApmEnabled) {
            HawkLogger.e("hawk disabled");
            TApmNative.postInitCtxStatus(false, 6);
            return 132;
        } else {
            TApmNative.postInitCtxStatus(true, 0);
            // bInitOnce is set only on success here, so hawkInitForUnity is refused after a
            // successful initContext.
            bInitOnce = true;
        }
        return 0;
    }

    public static synchronized void initStepEventContext() {}    // no implementation

    /**
     * bInitOnce is set before any work, so a failed attempt cannot be retried. The context comes
     * from reflection, with the current activity as a fallback. The caller supplies the GPU
     * strings, and marking them as set makes markLevelLoad skip its own detection. Return codes
     * follow initContext: 130, 131, 132, 133 or 0.
     */
    public static synchronized int hawkInitForUnity(String app_id, String vendor, String render, String version) {
        if (sCCStrategy == null) {
            sCCStrategy = new APMCCStrategy();
        }

        if (bInitOnce) {
            HawkLogger.e("Context init more than once");
            return 130;
        }

        bInitOnce = true;
        initUniversalContext();
        if (sContext == null) {
            HawkLogger.e("init context error");
            TApmNative.postInitCtxStatus(false, 1);
            bInitOnce = true;
            return 131;
        }

        sAppId = app_id;
        sGpuVendor = vendor;
        sGpuRender = render;
        sGpuVersion = version;
        isGpuInfoNativeSet = true;
        try {
            if (!initTApm(sContext, 0, sAppId, sGpuVendor, sGpuRender, sGpuVersion)) {
                return 132;
            }
        } catch (Exception e) {
            HawkLogger.e("InitTApm Error: " + e.getMessage());
            return 133;
        }

        TApmNative.postInitCtxStatus(true, 0);
        return 0;
    }

    public static synchronized int hawkInitForCocos(Context ctx, String app_id, String vendor, String version) {
        sContext = ctx;
        return -1;    // need to implement
    }

    /**
     * Tries the application context first and falls back to the current activity when reflection
     * yields nothing. An existing sContext is kept unchanged.
     */
    private static void initUniversalContext() {
        if (sContext == null) {
            sContext = getUnityAppContext();
            if (sContext == null) {
                HawkLogger.e("get context error, try alternative ways");
                sContext = getUnityCurrentActivity();
            }
        }
    }

    public static void setPssManualMode() {
        TApmNative.setPssManualMode();
    }

    public static void requestPssSample() {
        TApmNative.requestPssSample();
    }

    public static void setTargetFramerate(int val) {
        TApmNative.setTargetFramerate(val);
    }

    /**
     * The vendor is always sent as NA, and null render or version strings become NA.
     */
    public static void setGfxInfoForUe(String render, String ver) {
        TApmNative.setGfxInfo("NA", render == null ? "NA" : render, ver == null ? "NA" : ver);
    }

    public static Context getCtx() {
        return sContext;
    }

    @SuppressLint({"NewApi"})
    public static void setVersionIden(String iden) {
        if (iden == null || iden.isEmpty()) {
            HawkLogger.e("VersionName is NULL or is empty");
        }

        TApmNative.setRevisedVersion(iden);
    }

    /**
     * The stored quality is also passed as the third argument of the level-start event in the next
     * markLevelLoad.
     */
    public static void setGlobalQuality(int quality) {
        sGlobalQuality = quality;
        TApmNative.setGQuality(quality);
    }

    /**
     * Returns 137 when gated off, 122 with no scene, 123 with no context, and 0 otherwise. The end
     * event (action code 3, carrying the network type) is sent before endHawk. The scene name is
     * cleared only after that, so the event still carries it. The tag stack is not cleared here;
     * markLevelLoad clears it.
     */
    public static int markLevelFin() {
        if (invalidCheck("markLevelFin", "MARK_LEVEL_FIN")) {
            return 137;
        }

        if (sCurrentSceneName == null) {
            HawkLogger.e("mark-level-fin:  no current scene set");
            return 122;
        }

        if (sContext == null) {
            HawkLogger.e("Context is null, return markLevelFin");
            return 123;
        }

        isLevelFin = true;
        isLevelLoaded = false;

        ExtMsg.cleanIdxMap();

        int networkType = NetworkUtil.getNetworkState(sContext);
        TApmNative.levelControl(sBackwardStartIdx, 3, networkType, sCurrentSceneName);
        HawkLogger.i("MarkLevelFin, Level : " + sCurrentSceneName);

        TApmNative.endHawk();

        sCurrentSceneName = null;
        if (mRoutine != null) {
            mRoutine.markLevelFin();
        }

        return 0;
    }

    /**
     * Succeeds once per scene. It returns 136 when gated off, 112 with no scene, 113 if already
     * marked, and 0 otherwise, and it records the elapsed load time in milliseconds.
     */
    public static int markLevelLoadCompleted() {
        if (invalidCheck("markLevelLoadCompleted", "MARK_LEVEL_LOAD_COMPLETED")) {
            return 136;
        }

        if (sCurrentSceneName == null) {
            HawkLogger.e("MarkLevelloadCompleted:  no current scene set");
            return 112;
        }

        if (isLevelLoaded) {
            HawkLogger.e("MarkLevelloadCompleted:  the current level is loaded, " + sCurrentSceneName);
            return 113;
        }

        isLevelLoaded = true;
        TApmNative.levelControl(sBackwardStartIdx, 2, 0, sCurrentSceneName);
        sSceneLoadTime = (int) (System.currentTimeMillis() - sSceneLoadTimestamp);
        return 0;
    }

    /**
     * Gate failure posts a failed status with code 2 and returns 135. Open tags are discarded
     * next. On the first scene, when no GPU strings reached native code and the cache was invalid,
     * GPU info is read from the cache, then from GLES, written back if valid, and pushed to native
     * code either way. A null name returns 102. An active scene is finished first, and an empty
     * name is stored as A_DEF_NULL_.
     */
    public static int markLevelLoad(String scene_name, int os) {
        if (invalidCheck("markLevelLoad", "MARK_LEVEL_LOAD")) {
            TApmNative.postMarkLevelStatus(false, 2, scene_name);
            return 135;
        }

        if (sTagStack != null) {
            sTagStack.clear();
        }

        // gpu info is not reported for special projects
        if (isSpecialProj) {
            TApmNative.setGfxInfo("NA", "NA", "NA");
        } else {
            // here we judge if gpu info is already set
            if (!isGpuInfoNativeSet && !isInitGpuInfoValid && sIsOpenGLES) {
                // The cache is read again here because it may have been written since initContext
                // looked at it.
                GpuInfoHandler.GpuInfo gi = GpuInfoHandler.readGpuInfoByCache(sContext);
                if (isOpenGLES() && !gi.isValid()) {
                    HawkLogger.d("read gpu by cache, invalid, read by gles");
                    gi = GpuInfoHandler.getGpuInfoByGLES();
                    if (gi.isValid()) {
                        HawkLogger.d("read by gles valid, write in cache");
                        GpuInfoHandler.writeGpuInfoInCache(sContext, gi);
                    } else {
                        HawkLogger.d("Gpu info not valid by gles");
                    }
                } else {
                    HawkLogger.w("Gpu info valid");
                }

                HawkLogger.w("InitGpuInfo is not valid, Start Set Native");
                // Pushed even when still invalid, and the flag below is set either way, so
                // detection is not retried on later scenes.
                TApmNative.setGfxInfo(gi.getVendor(), gi.getRender(), gi.getVersion());
                isGpuInfoNativeSet = true;
            }
        }

        if (scene_name == null) {
            HawkLogger.e("MarkLevelLoad, SceneName is null");
            return 102;
        }
        // Implicitly finishes the previous scene. On success this clears sCurrentSceneName, so the
        // same-name check below matters only when markLevelFin returned early, for example because
        // its own MARK_LEVEL_FIN feature is disabled.
        if (sCurrentSceneName != null) {
            markLevelFin();
        }

        if (sCurrentSceneName != null && scene_name.equals(sCurrentSceneName)) {
            if (!isLevelFin) {
                HawkLogger.e("MarkLevelLoad: scene name is the same, but the latest is not finished : " + scene_name +
                    " : " + sCurrentSceneName);
                TApmNative.postMarkLevelStatus(false, 4, scene_name);
                return 104;
            }
        }

        isLevelFin = false;
        isLevelLoaded = false;
        if (scene_name.length() == 0) {
            scene_name = "A_DEF_NULL_";
        }
        sCurrentSceneName = scene_name;

        // Rotates the indices. The new scene takes the next counter value, so its tags and level
        // events are distinct from the previous scene's.
        sBackwardStartIdx = sForwardStartIdx;
        sForwardStartIdx++;

        // The native session starts before the level-start event (action code 1, carrying the
        // global quality) is sent.
        TApmNative.beginHawk(NetworkUtil.getNetworkState(sContext));
        TApmNative.levelControl(sBackwardStartIdx, 1, sGlobalQuality, scene_name);
        TApmNative.postMarkLevelStatus(true, 0, scene_name);
        HawkLogger.i("MarkLevelLoad, Level : " + scene_name);
        if (mRoutine != null) {
            mRoutine.markLevel();
        }
        sSceneLoadTimestamp = System.currentTimeMillis();
        sSceneLoadTime = 0;
        return 0;
    }

    public static void setDefinedDeviceClass(int deviceClass) {
        TApmNative.setDeviceClass(deviceClass);
    }

    /**
     * Has effect only after an init call has created the strategy; otherwise it only logs.
     */
    public static void setPssIntervals(int intervalMS) {
        if (sCCStrategy != null) {
            sCCStrategy.setJavaPssIntervals(intervalMS);
        } else {
            HawkLogger.e("setPssIntervals failed, CCStrategy is null");
        }
    }

    /**
     * Null names are ignored. A name set before init is kept in sUserId and persisted later by
     * initCachedOpenId. With a context, it is also saved under apm_user_name in APMCfg so the next
     * run can restore it.
     */
    public static void setUserId(String name) {
        if (name != null) {
            sUserId = name;
            if (sContext != null) {
                SharedPreferences sp = sContext.getSharedPreferences("APMCfg", Context.MODE_PRIVATE);
                if (sp != null) {
                    SharedPreferences.Editor editor = sp.edit();
                    if (editor != null) {
                        editor.putString("apm_user_name", name);
                        editor.commit();
                    }
                }
            }
            TApmNative.setUserId(name);
        }
    }

    /**
     * A user id set earlier in this run is saved to APMCfg. Otherwise the name saved by a previous
     * run, or APM_HN when none exists, is sent to native code.
     */
    private static void initCachedOpenId() {
        if (sUserId != null) {
            SharedPreferences pref = sContext.getSharedPreferences("APMCfg", Context.MODE_PRIVATE);
            if (pref != null) {
                SharedPreferences.Editor ed = pref.edit();
                if (ed != null) {
                    ed.putString("apm_user_name", sUserId);
                    ed.commit();
                }
            }
        }
        if (sUserId == null) {
            SharedPreferences sp = sContext.getSharedPreferences("APMCfg", Context.MODE_PRIVATE);
            if (sp != null) {
                String name = sp.getString("apm_user_name", "APM_HN");
                HawkLogger.d("retrive last login name : " + name);
                if (name != null) {
                    TApmNative.setUserId(name);
                }
            }
        }
    }

    /**
     * The order matters. Meta info is initialized before the strategy is asked whether the module
     * is enabled, and the native context is created before monitoring starts. The receiver manager
     * and Routine are created once and reused by later calls, while the tag stack is replaced on
     * every call. isTApmEnabled turns true only after the Routine has started. The startup message
     * is sent on a separate thread so init does not wait on it.
     */
    private static boolean initTApm(Context context, int mode, String sdkStr, String vendor, String render,
        String version) {
        MetaInfo.initMetaCtx(context);
        if (!sCCStrategy.checkModuleEnabled()) {
            HawkLogger.e("disabled by cc");
            TApmNative.postInitCtxStatus(false, 11);
            return false;
        }

        // Passes the static GPU fields, which both init paths have filled before calling this
        // method.
        initNativeContext(sdkStr, mode, sGpuVendor, sGpuRender, sGpuVersion);
        HawkLogger.w("TAPM VERSION: 726");
        FileUtil.cleanSpace(sContext);
        initCachedOpenId();

        TApmNative.startNativeMonitoring();

        if (mReceiverMgr == null) {
            mReceiverMgr = new ReceiverMgr();
            if (sCCStrategy.isFeatureEnabled("BOARDCAST_RECEIVER")) {
                mReceiverMgr.registerStatusReceiver(sContext);
            }
        }

        HawkLogger.d("init qcc handler");

        sTagStack = new Stack<String>();

        if (mRoutine == null) {
            mRoutine = new Routine(sContext, sCCStrategy);
        }

        // Both the Routine and the receiver manager receive activity status changes, but only when
        // the LIFE_CYCLE feature registers lifecycle callbacks.
        List<ActivityStatusChangedInterface> notifyList = new ArrayList<ActivityStatusChangedInterface>();
        notifyList.add(mRoutine);
        notifyList.add(mReceiverMgr);
        if (sCCStrategy.isFeatureEnabled("LIFE_CYCLE")) {
            HawkLogger.i("lc enabled");
            LifeCycleMgr.registerLifeCycle(sContext, notifyList);
        } else {
            HawkLogger.i("lc disabled");
        }

        // start routine task
        mRoutine.start();

        isTApmEnabled = true;

        // The startup packet is built on a new thread with a random int and the current session
        // ids. Its errors are only logged, so a failure to send never fails init.
        if (sCCStrategy.isFeatureEnabled("LAUNCH_MSG")) {
            Runnable r = new Runnable() {
                public void run() {
                    Random rd = new Random();
                    try {
                        TApmNative.packetAndSendByTDM(
                            "apm_startup",
                            0,
                            0,
                            0,
                            "NA",
                            NetworkUtil.getNetworkState(sContext),
                            System.currentTimeMillis(),
                            0,
                            rd.nextInt(),
                            RTState.getSessionId(),
                            RTState.getUniversalSessionId(),
                            RTState.getLinkedSessionId(),
                            "NA");
                    } catch (Exception e) {
                        HawkLogger.e("SendBootMsg error: " + e.getMessage());
                    }
                }
            };
            new Thread(r).start();
        }

        HawkLogger.i("Init Successed");
        return true;
    }

    /**
     * Returns silently when there is no context. RTState must be initialized before its boot time,
     * seed, session and UUID values are read for the native session. The boot time is sent in
     * seconds (milliseconds divided by 1000). After that, device info, locale country, short
     * time-zone name and flash sizes are gathered. The external flash size is queried only when
     * the EXTERNAL_FLASH_SZ feature is enabled and is 0 otherwise.
     */
    public static synchronized void initNativeContext(String sdkStr, int sdkFlag, String vendor, String render, String version) {
        if (sContext == null) {
            HawkLogger.e("Context error");
            return;
        }

        buglyShare(sContext);
        preCreateFile(sContext);
        checkTransparentMode(sContext);

        HawkLogger.d("OpenGLES: " + sIsOpenGLES);

        RTState.initRTState(sContext);
        TApmNative.initNativeSession(
            sdkStr,
            726,
            sdkFlag,
            (int) (RTState.getBootTime() / 1000L),
            RTState.getRandSeed(),
            MetaInfo.getPkgName(),
            MetaInfo.getBuildStr(),
            MetaInfo.getBuildInt(),
            RTState.getSessionId(),
            RTState.getUniversalSessionId(),
            RTState.getUUIDHigh(),
            RTState.getUUIDLow());

        String sysCountry = Locale.getDefault().getCountry();
        if (sysCountry == null) {
            sysCountry = "NA";
        }

        String sysTZ = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        if (sysTZ == null) {
            sysTZ = "NA";
        }

        int intFlashAvail = 0;
        int intFlashFinal = 0;
        int extFlashAvail = 0;
        int extFlashFinal = 0;
        // The Long values are unboxed and then narrowed to int by a plain cast, which keeps only
        // their low 32 bits.
        Pair<Long, Long> lv = DevPacket.GetInternalFlashSz(sContext);
        intFlashAvail = (int) (long) lv.getLeft();
        intFlashFinal = (int) (long) lv.getRight();
        if (sCCStrategy.isFeatureEnabled("EXTERNAL_FLASH_SZ")) {
            lv = DevPacket.getExternalFlashSz(sContext);
            extFlashAvail = (int) (long) lv.getLeft();
            extFlashFinal = (int) (long) lv.getRight();
        }

        String Xid = TGPAHelper.getXid();
        if (Xid == null) {
            Xid = "NA";
        }
        DeviceInfoHelper helper = new DeviceInfoHelper(sContext);
        TApmNative.initNativeDeviceInfo(
            helper.getMacAddrLongValue(),
            MetaInfo.getImei(),
            MetaInfo.getManu(),
            MetaInfo.getModel(),
            MetaInfo.getAbi(),
            vendor,
            render,
            version,
            MetaInfo.getCpuCore(),
            MetaInfo.getRam(),
            MetaInfo.getCpuFreqMax(),
            MetaInfo.getCpuFreqMin(),
            MetaInfo.getOsLevel(),
            helper.getAndroidId(),
            DevPacket.getHardwareInfo(),
            intFlashAvail,
            intFlashFinal,
            extFlashAvail,
            extFlashFinal,
            sysCountry,
            sysTZ,
            Xid,
            helper.getQimei());
    }

    private static boolean checkCurrentScene() {
        if (sCurrentSceneName == null) {
            HawkLogger.e("current scene name is null");
            return false;
        }
        return true;
    }

    /**
     * Opposite polarity to invalidCheck: true means the caller may proceed. The app id and enabled
     * state are checked first, and those failures are not logged.
     */
    private static boolean validCheck(String funcName) {
        if (sAppId == null || !isTApmEnabled) {
            return false;
        }

        if (sCurrentSceneName == null) {
            HawkLogger.e(funcName + "no current scene set");
            return false;
        }

        if (sContext == null) {
            HawkLogger.e("Context is null, return " + funcName);
            return false;
        }

        return true;
    }

    /**
     * True means the caller must stop. Checks run in order: strategy present, module enabled, the
     * named feature switch, then app id and context. The last check fails without logging.
     */
    private static boolean invalidCheck(String funcName, String mask) {
        if (sCCStrategy == null) {
            HawkLogger.e("funcname: " + funcName + " cc is null");
            return true;
        }

        if (!isTApmEnabled) {
            HawkLogger.e("APM module inited failed");
            return true;
        }

        if (!sCCStrategy.isFeatureEnabled(mask)) {
            HawkLogger.e("funcname: " + funcName + " disabled by qcc");
            return true;
        }

        if (sAppId == null || sContext == null) {
            return true;
        }

        return false;
    }

    /**
     * Creates or truncates an empty private file named hawk_data_init, and the stream is closed
     * right away. Failures to open are swallowed.
     */
    private static void preCreateFile(Context ctx) {
        String sth = "hawk_data_init";
        FileOutputStream os = null;
        try {
            os = ctx.openFileOutput(sth, Context.MODE_PRIVATE);
            if (os == null) {
                return;
            }
        } catch (FileNotFoundException e) {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return;
    }

    public static synchronized void releaseStepEventContext() {
        // no implementation
    }

    /**
     * When the flag is set, initializes a crash reporter through reflection, and each reflective
     * failure is logged and skipped. It then overwrites the private file apm_cc with a fixed
     * semicolon-separated line. Write errors are printed, and the writer is closed in finally.
     */
    public static void genTmpCCFile(Context context, boolean bEnableBugly) {
        if (bEnableBugly) {
            try {
                RefInvoke.invokeStaticMethod("com.tencent.bugly.crashreport.CrashReport",
                    "initCrashReport",
                    new Class[]{Context.class, String.class, boolean.class},
                    new Object[]{context, "YOUR_BUGLY_APP_ID", true});
            } catch (SecurityException e1) {
                e1.printStackTrace();
                HawkLogger.e("RefError :" + e1.getMessage());
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
                HawkLogger.e("RefError :" + e1.getMessage());
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
                HawkLogger.e("RefError :" + e1.getMessage());
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
                HawkLogger.e("RefError :" + e1.getMessage());
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
                HawkLogger.e("RefError :" + e1.getMessage());
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
                HawkLogger.e("RefError :" + e1.getMessage());
            }
        }

        BufferedWriter out = null;
        try {
            FileOutputStream os = context.openFileOutput("apm_cc", Context.MODE_PRIVATE);
            out = new BufferedWriter(new OutputStreamWriter(os));
            out.write("32512;0;112;0;0;0;0;0;0;0;0;0;100;1;2622463251");
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            HawkLogger.e(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps return codes of the init and level methods to text. 0 maps to an empty string, and any
     * code without a case, for example 999, yields "unknown error: 999".
     */
    public static String getErrorMsg(int errorCode) {
        String ret = "unknown error: " + errorCode;
        switch (errorCode) {
            case 0:
                ret = "";
                break;
            // markLevelLoad
            case 100:
                ret = "MarkLevelLoad, AppId is null";
                break;
            case 101:
                ret = "MarkLevelLoad, context is null";
                break;
            case 102:
                ret = "MarkLevelLoad, SceneName is null";
                break;
            case 103:
                ret = "MarkLevelLoad, CC disabled";
                break;
            case 104:
                ret = "MarkLevelLoad, Same scene name";
                break;
            case 110:
                ret = "MarkLevelLoadCompleted, AppId is null";
                break;
            case 111:
                ret = "MarkLevelLoadCompleted, apm disabled";
                break;
            case 112:
                ret = "MarkLevelloadCompleted, no scene set";
                break;
            case 113:
                ret = "MarkLevelloadCompleted, current level is loaded";
                break;
            case 120:
                ret = "MarkLevelFin, appid is null";
                break;
            case 121:
                ret = "MarkLevelFin, apm disabled";
                break;
            case 122:
                ret = "MarkLevelFin, no scene set";
                break;
            case 123:
                ret = "MarkLevelFin, context is null";
                break;
            // init context
            case 130:
                ret = "InitContext, init more than once";
                break;
            case 131:
                ret = "InitContext, context is null";
                break;
            case 132:
                ret = "InitContext, CC disabled";
                break;
            case 133:
                ret = "InitContext, exception occurred";
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Returns the last value given to setGlobalQuality, or 0 if none was set.
     */
    public static int getQuality() {
        return sGlobalQuality;
    }

    /**
     * Returns -1 before an app id is known. For the app id APM_NBORN it uses the right (minimum)
     * value of the pair, and otherwise the left (maximum) value, multiplied by 1000 and truncated.
     * For example, 2.4 becomes 2400.
     */
    public static int getQccJudgeCpuFreq() {
        if (sAppId == null) {
            HawkLogger.e("Context is not inited, getQccJudgeCpuFreq");
            return -1;
        }

        int num = DevPacket.getCpuCoreNum();
        Pair<Float, Float> lv = DevPacket.getCpuFreq(num);
        float minF = (Float) lv.getRight();
        float maxF = (Float) lv.getLeft();
        if (sAppId.equals("APM_NBORN")) {
            return (int) (minF * 1000);
        } else {
            return (int) (maxF * 1000);
        }
    }

}
