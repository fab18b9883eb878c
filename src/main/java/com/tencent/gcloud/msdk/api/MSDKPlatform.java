/*
 * A static hub between the game and optional plug-ins. Calls go to plug-ins built by reflection
 * from kind, channel and suffix and cached by class name; every result comes back through deliver.
 * deliver sends plug-in credentials to the account service, lets an open sign-in screen claim
 * results, and passes the rest to the Observer. Network work goes through post, whose answer fill
 * turns into a result code. Successful sign-ins are stored in shared preferences and read back
 * lazily. All static state is reset only when initialize sees a different application context;
 * before any initialize sContext is null, so the stored sign-in is neither read nor written.
 */
package com.tencent.gcloud.msdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.api.login.ui.MSDKLoginUI;
import com.tencent.gcloud.msdk.core.Report.ReportInterface;
import com.tencent.gcloud.msdk.core.crash.CrashInterface;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.core.interfaces.ILifeCycle;
import com.tencent.gcloud.msdk.core.login.AutoLoginInterface;
import com.tencent.gcloud.msdk.core.login.LoginInterface;
import com.tencent.gcloud.msdk.lbs.LBSRefactor;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKDeviceInfo;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's entry to the SDK. The game calls initialize with its activity, forwards that
 * activity's onStart, onActivityResult and onDestroy, sets an Observer for the results, and calls
 * the parts below. Plug-ins are found by channel name (com.tencent.gcloud.msdk.login.GoogleLogin
 * for "Google"); sign-ins are exchanged with the account service at the setting MSDK_URL.
 */
public class MSDKPlatform {
    /**
     * Observer ids passed to Observer.onResult. 109 never reaches the game: deliver turns plug-in
     * credentials into an account-service exchange.
     */
    public static final int OBSERVER_LOGIN = 101;
    public static final int OBSERVER_SCHEME = 102;
    public static final int OBSERVER_LOGOUT = 108;
    public static final int OBSERVER_LOGIN_PLUGIN = 109;
    public static final int OBSERVER_ACCOUNT = 131;
    public static final int OBSERVER_FRIEND = 201;

    /** Where the game hears every result: the observer id, the result and the call's sequence id. */
    public interface Observer {
        void onResult(int observerID, MSDKRet ret, String seqID);
    }

    /**
     * Each name becomes the class msdk.<Name>LifeCycleObserver (for example "Scheme" gives
     * SchemeLifeCycleObserver); names with no such class are skipped.
     */
    private static final String[] LIFECYCLE_OBSERVERS = {"Scheme", "Facebook", "Google", "Twitter", "AppsFlyer"};
    /**
     * Filled by initialize on each reset, then given each forwarded lifecycle call in list order.
     */
    private static final List<ILifeCycle> sLifeCycles = new ArrayList<>();
    /**
     * Plug-ins keyed by full class name. Only successful constructions are cached, so a missing
     * class is looked up again on every call.
     */
    private static final Map<String, Object> sPlugins = new HashMap<>();
    /**
     * The game's activity from initialize, held weakly so it can still be collected.
     */
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);
    /**
     * The last resumed activity, updated by the lifecycle callbacks registered in initialize.
     */
    private static WeakReference<Activity> sActivityCur = new WeakReference<>(null);
    /**
     * The application context from the last reset; initialize compares it by identity to decide
     * whether to rebuild the static state.
     */
    private static Context sContext;
    /**
     * Null until setObserver is called; deliver drops any result that arrives before then.
     */
    private static Observer sObserver;

    public static void setObserver(Observer observer) {
        sObserver = observer;
    }

    /** Called from the game activity's onCreate: reads the settings and starts the lifecycle plug-ins. */
    public static void initialize(Activity activity) {
        sActivity = new WeakReference<>(activity);
        sActivityCur = new WeakReference<>(activity);
        // This is an identity comparison. A repeat initialize from the same application skips the
        // reset and only updates the two activity references.
        if (sContext != activity.getApplicationContext()) {
            // A new application (a new start): settings, plug-ins and the stored sign-in are read anew.
            sContext = activity.getApplicationContext();
            sLifeCycles.clear();
            sPlugins.clear();
            // Clearing sLoginRet makes the next getLoginRet read the stored sign-in from
            // preferences again.
            Login.sLoginUI = null;
            Login.sLoginRet = null;
            Crash.sCrash = null;
            IT.loadConfig(sContext);
            // Registered only on a reset, so there is one callback per application context; its
            // only job is tracking the resumed activity.
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity a, Bundle b) { }
                public void onActivityStarted(Activity a) { }
                public void onActivityResumed(Activity a) { sActivityCur = new WeakReference<>(a); }
                public void onActivityPaused(Activity a) { }
                public void onActivityStopped(Activity a) { }
                public void onActivitySaveInstanceState(Activity a, Bundle b) { }
                public void onActivityDestroyed(Activity a) { }
            });
            for (String name : LIFECYCLE_OBSERVERS) {
                // A null seqID makes newPlugin use the no-argument constructor.
                ILifeCycle observer = (ILifeCycle) newPlugin("com.tencent.gcloud.msdk." + name + "LifeCycleObserver", null);
                if (observer != null) sLifeCycles.add(observer);
            }
        }
        // Runs on every initialize, including repeats without a reset, and always passes a null
        // Bundle.
        for (ILifeCycle observer : sLifeCycles) observer.onCreate(null);
    }

    public static Activity getActivity() {
        return sActivity.get();
    }

    /** The activity in front, else the game's. */
    public static Activity getActivityCur() {
        Activity current = sActivityCur.get();
        // Falls back to the game's activity once the resumed one is collected. Both are null
        // before the first initialize.
        return current != null ? current : sActivity.get();
    }

    public static void onStart() {
        for (ILifeCycle observer : sLifeCycles) observer.onStart();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ILifeCycle observer : sLifeCycles) observer.onActivityResult(requestCode, resultCode, data);
    }

    public static void onDestroy() {
        for (ILifeCycle observer : sLifeCycles) observer.onDestroy();
    }

    /**
     * Every plug-in result comes here (through IT.onPluginRetCallback): a channel's sign-in is
     * exchanged first, an open sign-in screen sees sign-in and account results before the game.
     */
    public static void deliver(int observerID, MSDKRet ret, String seqID) {
        MSDKLog.d("[ " + seqID + " ] observer " + observerID + " : " + ret);
        // Plug-in credentials never go straight to the game. exchange posts them to the account
        // service, and the outcome returns here later as observer 101.
        if (observerID == OBSERVER_LOGIN_PLUGIN) {
            Login.exchange((MSDKLoginPluginInfo) ret, seqID);
            return;
        }
        MSDKLoginUI loginUI = Login.sLoginUI;
        // The sign-in screen gets first refusal of sign-in and sign-out results, but only those
        // that are MSDKLoginRet. logout's own fallback result is a plain MSDKRet, so it goes
        // straight to the game.
        if (loginUI != null && (observerID == OBSERVER_LOGIN || observerID == OBSERVER_LOGOUT)
                && ret instanceof MSDKLoginRet && loginUI.checkHandleInUI((MSDKLoginRet) ret, "observer " + observerID)) {
            return;
        }
        // Account results (verify code, reset password) also go to the screen first when it exists
        // and claims them.
        if (loginUI != null && observerID == OBSERVER_ACCOUNT && loginUI.checkHandleAccountRetInUI(ret, "observer " + observerID)) {
            return;
        }
        // With no observer set, the result is dropped.
        if (sObserver != null) sObserver.onResult(observerID, ret, seqID);
    }

    /** A plug-in made by class name, its constructor taking the sequence id when one is given; null if absent. */
    private static Object newPlugin(String className, String seqID) {
        try {
            Class<?> cls = Class.forName(className);
            // seqID picks the constructor: no arguments when it is null (lifecycle, report and
            // crash plug-ins), a String one otherwise. Declared constructors with setAccessible
            // also reach non-public ones.
            Constructor<?> constructor = seqID == null ? cls.getDeclaredConstructor() : cls.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
            return seqID == null ? constructor.newInstance() : constructor.newInstance(seqID);
        } catch (ClassNotFoundException e) {
            MSDKLog.e("plugin " + className + " not found");
        } catch (Exception e) {
            MSDKLog.e("plugin " + className + " failed : " + e);
        }
        return null;
    }

    /** The channel's plug-in of one kind (e.g. "login", "Google", "Login"), made once. */
    private static synchronized Object plugin(String kind, String channel, String suffix, String seqID) {
        // For example, kind "friend", channel "X" and suffix "Friend" give the class
        // msdk.friend.XFriend.
        String className = "com.tencent.gcloud.msdk." + kind + "." + channel + suffix;
        Object plugin = sPlugins.get(className);
        // Construction is tried only when IT.isNonEmpty(channel) is true, and only a non-null
        // plug-in is cached. The seqID reaches the constructor only on that first call; later
        // calls get the same instance.
        if (plugin == null && IT.isNonEmpty(channel)) {
            plugin = newPlugin(className, seqID);
            if (plugin != null) sPlugins.put(className, plugin);
        }
        return plugin;
    }

    /** POSTs JSON to the account service off the main thread; the answer (or null) comes back on the main thread. */
    private static void post(final String path, final JSONObject body, final AccountAnswer answer) {
        // Read on the calling thread at each post. If the MSDK_URL setting comes back empty, the
        // URL is just the path with no protocol, new URL throws, and the answer is null.
        final String base = IT.getConfig("MSDK_URL", "");
        IT.WORKER.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
                    // 10 s to connect and 10 s per read. A timeout lands in the catch and gives a
                    // null answer.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // getInputStream throws on HTTP error statuses (400 and up), so those also end
                    // as a null answer rather than a parsed error body.
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                    }
                    // A body that is not a JSON object also ends as null through the catch.
                    result = new JSONObject(bytes.toString("UTF-8"));
                } catch (Exception e) {
                    MSDKLog.e("account service " + path + " failed : " + e);
                }
                // Copied into a final local so the inner Runnable can capture it.
                final JSONObject response = result;
                // Posted whether or not the request succeeded, so every call reaches its answer.
                IT.MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(response);
                    }
                });
            }
        });
    }

    private interface AccountAnswer {
        void onAnswer(JSONObject response);
    }

    /** A result from the account service's answer: network error (4) without one, 9999 with the service's code and message on refusal. */
    private static <T extends MSDKRet> T fill(T ret, JSONObject response) {
        // For example: null gives 4; {"ret":5,"msg":"bad"} gives 9999 with thirdCode 5 and
        // thirdMsg "bad"; a missing "ret" reads as -1 and also gives 9999; {"ret":0} gives 0.
        if (response == null) {
            ret.retCode = 4;
        } else if (response.optInt("ret", -1) != 0) {
            ret.retCode = 9999;
            ret.thirdCode = response.optInt("ret", -1);
            ret.thirdMsg = response.optString("msg");
        } else {
            ret.retCode = 0;
            ret.thirdMsg = response.optString("msg");
        }
        // Set last, so the message matches whichever code was chosen.
        ret.retMsg = IT.getRetMsg(ret.retCode);
        return ret;
    }

    public static class Login {
        private static final String PREFERENCES = "MSDKLogin";
        private static final String PASSPORT = "Passport";
        /**
         * Made by the first loginUI and then kept; while it is non-null, deliver offers it results
         * first. Only initialize on a new application resets it.
         */
        static MSDKLoginUI sLoginUI;
        /**
         * The cached stored sign-in. Null means getLoginRet reloads it from preferences.
         */
        private static MSDKLoginRet sLoginRet;

        /** Opens the built-in sign-in screen over the current activity; its result comes to observer 101. */
        public static String loginUI(String extraJson) {
            String seqID = IT.createSequenceId();
            MSDKLoginParams params = new MSDKLoginParams();
            params.seqID = seqID;
            params.methodID = 123;
            params.extraJson = extraJson == null ? "" : extraJson;
            // One screen object is reused across calls.
            if (sLoginUI == null) sLoginUI = new MSDKLoginUI();
            sLoginUI.openLoginUI(seqID, params);
            return seqID;
        }

        /** Signs in with a channel's plug-in, or with account and password for "Passport" (extraJson from the sign-in screen). */
        public static String login(String channel, String permissions, String subChannel, String extraJson) {
            MSDKLoginParams params = params(112, channel, extraJson);
            params.permissions = permissions == null ? "" : permissions;
            params.subChannel = subChannel == null ? "" : subChannel;
            // Passport skips plug-ins entirely; extraJson is posted as the credential body.
            if (PASSPORT.equals(channel)) {
                passport(params);
                return params.seqID;
            }
            Object plugin = plugin("login", channel, "Login", params.seqID);
            if (plugin instanceof LoginInterface) {
                ((LoginInterface) plugin).login(params);
            } else {
                // With no plug-in (an absent class, or one not implementing LoginInterface), code
                // 7 goes to observer 101 at once.
                deliver(OBSERVER_LOGIN, new MSDKLoginRet(112, 7, -1, "no sign-in plugin for " + channel), params.seqID);
            }
            return params.seqID;
        }

        /** Signs in again as the stored account: through the channel's plug-in when it renews itself, else from the stored result. */
        public static String autoLogin() {
            MSDKLoginRet stored = getLoginRet();
            MSDKLoginParams params = params(111, stored.channel, "");
            // Looked up, and built if needed, before the openID check, so the plug-in is
            // constructed even when nothing is stored.
            Object plugin = plugin("login", stored.channel, "Login", params.seqID);
            // When IT.isEmpty(stored.openID) holds, code 1 goes to observer 101 without calling
            // the plug-in. After logout this is the usual case, because the cleared preference
            // leaves getLoginRet with its default.
            if (IT.isEmpty(stored.openID)) {
                deliver(OBSERVER_LOGIN, new MSDKLoginRet(111, 1), params.seqID);
            } else if (plugin instanceof AutoLoginInterface) {
                ((AutoLoginInterface) plugin).autoLogin(params);
            } else {
                // The stored result, re-tagged with method 111 and keeping its stored retCode.
                MSDKLoginRet ret = copy(stored, 111);
                deliver(OBSERVER_LOGIN, ret, params.seqID);
            }
            return params.seqID;
        }

        /** Forgets the stored sign-in and signs the channel out; the result comes to observer 108. */
        public static String logout(String channel, String subChannel, boolean channelOnly) {
            MSDKLoginParams params = params(117, channel, "");
            params.subChannel = subChannel == null ? "" : subChannel;
            // Cleared before the plug-in runs, so the stored sign-in is gone whatever the plug-in
            // then reports.
            store(null);
            Object plugin = plugin("login", channel, "Login", params.seqID);
            if (plugin instanceof LoginInterface) {
                ((LoginInterface) plugin).logout(params);
            } else {
                // Without a plug-in, sign-out counts as done: code 0 goes to observer 108.
                deliver(OBSERVER_LOGOUT, new MSDKRet(117, 0), params.seqID);
            }
            return params.seqID;
        }

        public static synchronized MSDKLoginRet getLoginRet() {
            // Loaded once. store replaces the cache, and initialize on a new application clears
            // it.
            if (sLoginRet == null) {
                // This default is kept when nothing is stored or sContext is null.
                sLoginRet = new MSDKLoginRet(0, 1);
                String saved = sContext == null ? "" : prefs().getString("loginRet", "");
                if (IT.isNonEmpty(saved)) {
                    try {
                        JSONObject json = new JSONObject(saved);
                        // Set before the fields are read. If a later field is missing, the catch
                        // leaves retCode 0 and the fields read so far.
                        sLoginRet.retCode = 0;
                        sLoginRet.openID = json.getString("openID");
                        sLoginRet.token = json.getString("token");
                        sLoginRet.channel = json.getString("channel");
                        sLoginRet.channelID = json.getInt("channelID");
                        sLoginRet.channelInfo = json.getString("channelInfo");
                    } catch (Exception e) {
                        MSDKLog.e("stored login unreadable : " + e.getMessage());
                    }
                }
            }
            return sLoginRet;
        }

        private static SharedPreferences prefs() {
            return sContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        }

        private static synchronized void store(MSDKLoginRet ret) {
            // The cache and the preference change together. null writes an empty string, which
            // getLoginRet's emptiness check skips. apply() returns before the write reaches disk.
            sLoginRet = ret;
            if (sContext != null) prefs().edit().putString("loginRet", ret == null ? "" : ret.toString()).apply();
        }

        private static MSDKLoginParams params(int methodID, String channel, String extraJson) {
            MSDKLoginParams params = new MSDKLoginParams();
            params.seqID = IT.createSequenceId();
            params.methodID = methodID;
            params.channel = channel == null ? "" : channel;
            params.extraJson = extraJson == null ? "" : extraJson;
            return params;
        }

        /**
         * Copies only the sign-in fields; retCode comes from the source, and the method id from
         * the argument.
         */
        private static MSDKLoginRet copy(MSDKLoginRet from, int methodID) {
            MSDKLoginRet ret = new MSDKLoginRet(methodID, from.retCode);
            ret.openID = from.openID;
            ret.token = from.token;
            ret.channel = from.channel;
            ret.channelID = from.channelID;
            ret.channelInfo = from.channelInfo;
            return ret;
        }

        /** A channel's credentials from its plug-in, exchanged with the account service for the game's openID and token. */
        static void exchange(final MSDKLoginPluginInfo info, final String seqID) {
            try {
                // The plug-in's pluginData is posted and, on success, kept as channelInfo.
                JSONObject body = new JSONObject().put("channel", info.channel).put("channelID", info.channelID)
                        .put("pluginData", info.pluginData);
                signIn("/auth/channel", body, info.methodNameID, info.channel, info.channelID, info.pluginData, seqID);
            } catch (Exception e) {
                // A JSON build failure gives code 3 to observer 101 without any request.
                deliver(OBSERVER_LOGIN, new MSDKLoginRet(info.methodNameID, 3, -1, e.getMessage()), seqID);
            }
        }

        private static void passport(MSDKLoginParams params) {
            try {
                // extraJson must be a JSON object; "" or malformed text throws and gives code 11.
                signIn("/auth/passport", new JSONObject(params.extraJson), params.methodID, PASSPORT, 0, "", params.seqID);
            } catch (Exception e) {
                deliver(OBSERVER_LOGIN, new MSDKLoginRet(params.methodID, 11, -1, e.getMessage()), params.seqID);
            }
        }

        private static void signIn(String path, JSONObject body, final int methodID, final String channel, final int channelID,
                                   final String channelInfo, final String seqID) {
            post(path, body, new AccountAnswer() {
                @Override
                public void onAnswer(JSONObject response) {
                    MSDKLoginRet ret = fill(new MSDKLoginRet(methodID, 0), response);
                    // Channel fields are set on failures too, so the result names the channel that
                    // failed.
                    ret.channel = channel;
                    ret.channelID = channelID;
                    // Only success reads the answer's "openid" and "token" and stores the result,
                    // re-tagged as method 0. A failure leaves the earlier stored sign-in
                    // unchanged.
                    if (ret.retCode == 0) {
                        ret.openID = response.optString("openid");
                        ret.token = response.optString("token");
                        ret.channelInfo = channelInfo;
                        store(copy(ret, 0));
                    }
                    // Delivered as observer 101, where an open sign-in screen may claim it.
                    deliver(OBSERVER_LOGIN, ret, seqID);
                }
            });
        }
    }

    /** The Passport account at the account service; results come to observer 131. */
    public static class Account {
        /** codeType 0 asks a code for registering, 1 for resetting the password; accountType 1 email, 2 mobile. */
        public static String requestVerifyCode(String channel, String account, int codeType, int accountType,
                                               String langType, String areaCode, String extraJson) {
            String seqID = IT.createSequenceId();
            try {
                // A JSON put failure skips the request and reports code 11 as method 1311.
                call("/account/verifycode", new JSONObject().put("account", account).put("codeType", codeType)
                        .put("accountType", accountType).put("langType", langType).put("areaCode", areaCode), 1311, seqID);
            } catch (Exception e) {
                deliver(OBSERVER_ACCOUNT, new MSDKRet(1311, 11, -1, e.getMessage()), seqID);
            }
            return seqID;
        }

        public static String resetPassword(String channel, int codeType, String account, String password, String oldPassword,
                                           int accountType, int verifyCode, String langType, String areaCode, String extraJson) {
            String seqID = IT.createSequenceId();
            try {
                // Method 1312. Only a JSON build failure is reported here; everything else arrives
                // later through call.
                call("/account/resetpassword", new JSONObject().put("account", account).put("password", password)
                        .put("accountType", accountType).put("verifyCode", verifyCode), 1312, seqID);
            } catch (Exception e) {
                deliver(OBSERVER_ACCOUNT, new MSDKRet(1312, 11, -1, e.getMessage()), seqID);
            }
            return seqID;
        }

        private static void call(String path, JSONObject body, final int methodID, final String seqID) {
            post(path, body, new AccountAnswer() {
                @Override
                public void onAnswer(JSONObject response) {
                    // Every answer, failed or not, goes through fill to observer 131.
                    deliver(OBSERVER_ACCOUNT, fill(new MSDKRet(methodID, 0), response), seqID);
                }
            });
        }
    }

    /** Share and send through a channel's plug-in; results come to observer 201. */
    public static class Friend {
        public static String share(MSDKFriendReqInfo reqInfo, String channel) {
            String seqID = IT.createSequenceId();
            // 211 marks a share that finds no plug-in; a found plug-in reports under
            // OBSERVER_FRIEND itself.
            IFriend plugin = friend(channel, seqID, 211);
            if (plugin != null) plugin.share(reqInfo, seqID, OBSERVER_FRIEND);
            return seqID;
        }

        public static String sendMessage(MSDKFriendReqInfo reqInfo, String channel) {
            String seqID = IT.createSequenceId();
            IFriend plugin = friend(channel, seqID, 212);
            if (plugin != null) plugin.sendMessage(reqInfo, seqID, OBSERVER_FRIEND);
            return seqID;
        }

        private static IFriend friend(String channel, String seqID, int methodID) {
            Object plugin = plugin("friend", channel, "Friend", seqID);
            // A missing or wrong-typed plug-in is reported here with code 7, so callers only need
            // a null check.
            if (!(plugin instanceof IFriend)) {
                deliver(OBSERVER_FRIEND, new MSDKRet(methodID, 7, -1, "no friend plugin for " + channel), seqID);
                return null;
            }
            return (IFriend) plugin;
        }
    }

    /** Attribution plug-ins, each started once by init. */
    public static class Report {
        public static void init(String channel) {
            // No seqID, so report plug-ins use a no-argument constructor. Each init call runs init
            // again on the cached plug-in.
            Object plugin = plugin("report", channel, "Report", null);
            if (plugin instanceof ReportInterface) ((ReportInterface) plugin).init();
        }

        /** Sends the event to each started plug-in of the comma-separated channels. */
        public static void reportEvent(String eventName, HashMap<String, String> params, String channels,
                                       boolean isRealTime, String extraJson) {
            String seqID = IT.createSequenceId();
            // Only plug-ins already made by init are used, found by name without constructing. For
            // example, channels "A, B" look up report.AReport and report.BReport, and all of them
            // share one seqID.
            for (String channel : channels.split(",")) {
                Object plugin;
                // Same lock as the synchronized plugin method, which also guards sPlugins.
                synchronized (MSDKPlatform.class) {
                    plugin = sPlugins.get("com.tencent.gcloud.msdk.report." + channel.trim() + "Report");
                }
                if (plugin instanceof ReportInterface) {
                    ((ReportInterface) plugin).reportEvent(seqID, eventName, params, isRealTime, extraJson);
                }
            }
        }
    }

    /** The crash-report plug-in. */
    public static class Crash {
        /**
         * Set only when init finds a CrashInterface; until then reportException does nothing.
         */
        private static CrashInterface sCrash;

        public static void init(String channel) {
            Object plugin = plugin("crash", channel, "Crash", null);
            if (plugin instanceof CrashInterface) {
                sCrash = (CrashInterface) plugin;
                sCrash.init();
            }
        }

        public static void reportException(int type, String name, String message, String stack, HashMap<String, String> extInfo) {
            if (sCrash != null) sCrash.reportException(type, name, message, stack, extInfo);
        }
    }

    /** The device's location; results come to observers 1205 (located), 1201 and 1202 (failed). */
    public static class LBS {
        public static String getLocationInfo() {
            MSDKBaseParams params = new MSDKBaseParams();
            params.seqID = IT.createSequenceId();
            // Only the sequence id comes back here; the location arrives later through the
            // observers named above.
            params.methodID = 1211;
            LBSRefactor.getLocationInfo(params);
            return params.seqID;
        }
    }

    public static class Tools {
        public static boolean isAppInstalled(String packageName) {
            // Uses the game's activity, which is null before initialize or once it has been
            // collected.
            return MSDKDeviceInfo.isAppInstalled(getActivity(), packageName);
        }
    }
}
