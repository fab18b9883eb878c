/*
 * Process-wide singleton that keeps the host game's parameters, the login and user records built
 * from them, and the contexts the SDK runs in. init stores the root context and parses the
 * parameter JSON, falling back to the copy saved in SharedPreferences when none is given. On the
 * first call only, it also seeds the crash-report preferences, starts the X5 web kernel and
 * initialises voice. self() hands out the current activity context when one is set and the root
 * context otherwise. Most getters return a fixed default while no parameters have been parsed.
 */
package com.tencent.grobot;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.tencent.grobot.common.TLog;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.nb.NativeManager;
import com.tencent.grobot.voice.VoiceService;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.up.a.NbGlobal;

public class GRobotApplication {

    /**
     * volatile so the double-checked locking in getInstance never sees a partly built object.
     */
    private static volatile GRobotApplication instance = null;
    private GameParameters gameParam;
    private UserInfo userInfo;
    private LoginInfo loginInfo;
    private boolean hasBackground = false;
    private boolean hasInit = false;
    /**
     * Kept as the inverse of hasBackground by setBackground.
     */
    public boolean hasShowMainView = false;

    private static final String PREFERENCE_NAME = "XIAOYUE_PREF";
    private static final String GAME_PARAMETERS_KEY = "XIAOYUE_PREF_GAME_PARAMETERS";
    private Context currContext;
    private Context rootContext;

    private GRobotApplication() {
        // 不主动打开后台
        hasBackground = false;
    }

    public static GRobotApplication getInstance() {
        if (instance == null) {
            synchronized (GRobotApplication.class) {
                if (instance == null) {
                    instance = new GRobotApplication();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null before getInstance has ever been called, and also when neither context has been
     * set.
     */
    public static Context self() {
        if (instance != null) {
            if (instance.currContext != null) {
                return instance.currContext;
            } else {
                return instance.rootContext;
            }
        }
        return null;
    }

    private String getSharedParam(Context context, String key, String defaultValue) {
        // A null context returns null rather than defaultValue; parseGameParameters treats that
        // like an empty string.
        if (context == null) {
            return null;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            defaultValue = sharedPreferences.getString(key, defaultValue);
        }

        return defaultValue;
    }

    private void monitorKeyboard(Context context){
        // The cast requires init to be given an Activity; an application context would throw
        // ClassCastException here.
        final View decorView = ((Activity)context).getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int statusBarHeight;
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取当前界面可视部分
                decorView.getWindowVisibleDisplayFrame(r);

                // Keyboard height is the root view height minus the visible frame height, e.g.
                // 2340 - (1500 - 0) = 840 px with the keyboard up.
                int keyboardHeight = decorView.getRootView().getHeight()-(r.bottom-r.top);

                TLog.e("keyboard", "keyboard height(单位像素) = " + keyboardHeight);
                TLog.e("keyboard", "keyboard heightP = " + keyboardHeight * 773 / (float) ViewUtils.getScreenHeightPixels(context));
                // Runs on every layout pass, not only when the height changes; any gap above 100
                // px is reported as the keyboard being shown.
                NativeManager.getInstance().onKeyBoardShow(keyboardHeight > 100, 16);
            }
        });
    }

    /**
     * 参数获取
     */
    private void parseGameParameters(String gp) {

        // An empty argument reloads the last saved parameters. A non-empty one is saved first,
        // even if it later fails to parse, so a later call without parameters reuses it.
        if (TextUtils.isEmpty(gp)) {
            gp = getSharedParam(rootContext, GAME_PARAMETERS_KEY, "");
        } else {
            setSharedParam(rootContext, GAME_PARAMETERS_KEY, gp);
        }

        // If nothing is found, gameParam and the derived records keep their previous values (null
        // on the first call). LoginInfo and UserInfo copy from gameParam, so they must be built
        // after it.
        if (!TextUtils.isEmpty(gp)) {
            gameParam = new GameParameters(gp);
            initLoginInfo();
            initUserInfo();
            setNBParam();
        }
    }

    private void setNBParam() {
        // The NbGlobal context is set from rootContext, then set again to the value
        // NbGlobal.getContext() returns.
        NbGlobal.setApplicationContext(rootContext);
        NbGlobal.setDebug(gameParam.debugNB);
        NbGlobal.setApplicationContext(NbGlobal.getContext());
    }

    private void setSharedParam(Context context, String key, String val) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                sharedPreferences.edit().putString(key, val).apply();
            }
        }
    }

    public Context getCurrContext() {
        return instance.currContext;
    }

    public void setCurrContext(Context currContext) {
        instance.currContext = currContext;
        // Mirrored into NbGlobal so both hold the same current context; null is passed on as well.
        NbGlobal.setCurrentContext(instance.currContext);
    }

    public GameParameters getGameParam() {
        return gameParam;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public String getHeaderUrlStr() {
        return gameParam != null ? gameParam.headerUrlStr : "";
    }

    public String getOpenId() {
        return gameParam != null ? gameParam.openid : "";
    }

    public int getServerKey() {
        // Returns the debug value, which GRobotActivity uses to choose between its test and
        // official URL prefixes; 0 without parameters.
        return gameParam == null ? 0 : gameParam.debug;
    }

    public boolean isDebug() {
        return gameParam == null ? false : gameParam.debugLog == 1;
    }

    public int getHeroId() {
        return gameParam == null ? 0 : gameParam.heroId;
    }

    public int getSceneId() {
        return gameParam == null ? 0 : gameParam.sceneCode;
    }

    public String getInitQuestion() {
        return gameParam != null ? gameParam.getQuestion() : "";
    }

    public String getAccountId() {
        // For openid "abc" and roleId "7" this gives "abc_7"; without parameters the fixed text is
        // returned.
        return gameParam == null ? "unkonwn" : gameParam.openid + "_" + gameParam.roleId;
    }

    public String getTipSuffix() {
        // Builds a query-string fragment with no leading separator, e.g.
        // "gameId=12&source=xy_sdk&openId=abc".
        return gameParam == null ? "" : "gameId=" + gameParam.gameId + "&source=" + gameParam.source + "&openId=" + gameParam.openid;
    }

    public boolean hasGameShareVoice() {
        return gameParam == null ? false : (gameParam.shareVoice == 1);
    }

    public boolean isBackground() {
        return hasBackground;
    }

    public void setBackground(boolean hasBackground) {
        this.hasBackground = hasBackground;
        this.hasShowMainView = !hasBackground;
    }

    /**
     * Cached after the first successful lookup, so initVoice runs the voice setup only once.
     */
    VoiceService voiceService = null;

    public void initVoice() {
        if (voiceService == null) {
            // The VoiceService must already be registered in GRobotManager, since a null result is
            // dereferenced on the next line. It is set up with self() and the openId, which is
            // empty when no parameters were parsed.
            voiceService = (VoiceService) GRobotManager.getInstance().getServices(VoiceService.class.getSimpleName());
            voiceService.initVoice(GRobotApplication.self(), getInstance().getOpenId());
        }
    }

    /**
     * Parameters are parsed before the one-time setup because initSharedBugly reads
     * gameParam.gameId, and it is skipped when the first call has no usable parameters. Later calls still reparse,
     * replace rootContext and add another keyboard listener.
     */
    public void init(Context context, String gameParameters) {
        rootContext = context;
        parseGameParameters(gameParameters);
        if (!hasInit) {
            initSharedBugly(context);
            initTBS(context);
            initVoice();
        }
        // Set even when the call had no usable parameters, so a later call never repeats the
        // one-time setup.
        hasInit = true;
        // Points NbGlobal at the root context, replacing any activity context set earlier, while
        // currContext here is left unchanged.
        NbGlobal.setCurrentContext(rootContext);
        this.monitorKeyboard(context);
    }

    public void initTBS(Context context) {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
            }
            @Override
            public void onCoreInitFinished() {
            }
        };
        // X5 is initialised with the Application when given an Activity; the callbacks are empty,
        // so the load result is not acted on.
        QbSdk.initX5Environment(context instanceof Activity ? ((Activity)context).getApplication(): context, cb);
    }

    public void initSharedBugly(Context context) {
        if (context != null && gameParam != null) {
            Context appContext = context instanceof Activity ? ((Activity)context).getApplication(): context;
            SharedPreferences preferences = appContext.getSharedPreferences("BuglySdkInfos",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Stored as the version name, "_" and the game id, e.g. "3.1.0_1234"; commit writes
            // synchronously, unlike the apply calls elsewhere in this class.
            editor.putString("YOUR_BUGLY_APP_ID", DeviceUtils.getVerName() + "_" + gameParam.gameId);
            editor.commit();
        }
    }

    /**
     * Inner (non-static) class, so instances need an enclosing GRobotApplication; initUserInfo
     * fills it. systemId, regionId and source keep their defaults because initUserInfo does not
     * copy them.
     */
    public class UserInfo {

        public String msdkGameId;
        public String gameId;
        public String partitionId;
        public String roleId;
        public int platId;
        public int areaId;
        public String hreadUrlStr;
        public String userName;
        public String gameCode;
        public String ext;
        public String question;
        public String scene;
        public int systemId = 1;   // 操作系统
        public int regionId = 1;   // 区
        public String source = "xy_sdk";
    }

    public void initUserInfo() {
        // A fresh record replaces the old one even without parameters, leaving its string fields
        // null.
        userInfo = new UserInfo();
        if (gameParam != null) {
            // msdkGameId is an int in GameParameters and is turned into text, e.g. 0 becomes "0".
            userInfo.msdkGameId    = String.valueOf(gameParam.msdkGameId);
            userInfo.gameId    = gameParam.gameId;
            userInfo.partitionId = gameParam.partitionId;
            userInfo.roleId    = gameParam.roleId;
            userInfo.platId    = gameParam.platId;
            userInfo.areaId    = gameParam.areaId;
            userInfo.hreadUrlStr = gameParam.headerUrlStr;
            userInfo.userName  = gameParam.userName;
            userInfo.gameCode  = gameParam.gameCode;
            userInfo.question  = gameParam.question;
            userInfo.ext  = gameParam.ext;
            userInfo.scene  = gameParam.scene;
        }
    }

    /**
     * Credentials copied from GameParameters by initLoginInfo; which token fields are filled
     * depends on ticketType.
     */
    public class LoginInfo {
        public long timestamp;
        public String sig;
        public String openId;
        public String msdkToken;
        public String msdkSigKey;
        public String token;
        public String appId;
        public int msdkGameId;
        public int msdkChannelId;
        public int loginType;
        public int enc;  // 传入的参数是否需要解密
        public int ticketType;
        public String source;
    }

    public void initLoginInfo() {
        loginInfo = new LoginInfo();
        if (gameParam != null) {
            loginInfo.appId      = gameParam.appid;
            loginInfo.token      = gameParam.accessToken;
            loginInfo.sig        = gameParam.sig;
            loginInfo.loginType  = gameParam.loginType;
            loginInfo.enc        = gameParam.enc;
            // ticketType is 3 only when msdkVer is 3, its default; any other version, e.g. 5,
            // gives 6.
            loginInfo.ticketType = gameParam.msdkVer == 3 ? 3 : 6;
            loginInfo.openId     = gameParam.openid;
            loginInfo.source     = gameParam.source;

            // Type 6 copies the MSDK game, channel, token and key; type 3 copies the timestamp
            // instead and leaves the MSDK fields unset.
            if (loginInfo.ticketType == 6) {
                loginInfo.msdkGameId    = gameParam.msdkGameId;
                loginInfo.msdkChannelId = gameParam.msdkChannelId;
                loginInfo.msdkToken     = gameParam.msdkToken;
                loginInfo.msdkSigKey    = gameParam.msdkSigKey;
            } else {
                loginInfo.enc       = gameParam.enc;
                loginInfo.openId    = gameParam.openid;
                loginInfo.timestamp = gameParam.timestamp;
            }
        }
    }

    /**
     * Intro flags share the preference file with the saved game parameters; a null context skips
     * the write.
     */
    public void setIntroStatus(Context context, String key, boolean val) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                sharedPreferences.edit().putBoolean(key, val).apply();
            }
        }
    }

    /**
     * Returns defaultVal unchanged when the context is null or the key is absent.
     */
    public boolean getIntroStatus(Context context, String key, boolean defaultVal) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                defaultVal = sharedPreferences.getBoolean(key, defaultVal);
            }
        }
        return defaultVal;
    }

}
