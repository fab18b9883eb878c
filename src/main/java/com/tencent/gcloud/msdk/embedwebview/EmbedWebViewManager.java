/*
 * Singleton that shows one embedded tool-bar web view over the platform's current activity and
 * relays its events to the game. openUrl builds the view, its EmbedJsProcessor bridge and an
 * EmbedToolBarListener, then shows and loads it on the UI thread; callJS, close, the lifecycle
 * hooks and share callbacks do nothing useful until that has happened. The fields toolBarWebView,
 * mJsBridge, currentActivity and backgroundImagePath are shared by all of these and are cleared
 * together by the listener's onClose. Tool-bar events and JS messages reach the game through
 * IT.onPluginRetCallback, keyed by mObserverId from the latest openUrl. Share requests reach it
 * through an intent to WebViewIPCActivity.
 */
package com.tencent.gcloud.msdk.embedwebview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.core.webview.WebViewInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.msdk.view.ToolBarWebView;
import com.tencent.gcloud.msdk.view.ToolBarWebViewSetting;
import com.tencent.gcloud.msdk.webview.ShareManager;
import com.tencent.gcloud.msdk.webview.WebViewIPCActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbedWebViewManager implements WebViewInterface {

    /**
     * Inner (non-static) class, so it reads and writes the manager's fields directly; each
     * instance is created in openUrl just after a new view is built.
     */
    class EmbedToolBarListener implements ToolBarWebView.ToolBarListener {

        // The view this listener was attached to when it was built in openUrl.
        private final ToolBarWebView webView = toolBarWebView;

        @Override
        public void onClose() {

            MSDKLog.d("event from embed tool bar, onClose");
            MSDKWebViewRet retInfo = new MSDKWebViewRet();
            retInfo.msgType = 100;
            retInfo.retCode = 0;
            retInfo.retMsg = "close webview";
            retInfo.methodNameID = 411;
            // The close result is reported to the game before the identity check, so the game
            // hears about every closed view, including one replaced by a newer openUrl.
            IT.onPluginRetCallback(mObserverId, retInfo, "");

            // Only the view that is still current may clear shared state; a stale close of an old
            // view must not wipe the new view, bridge and activity.
            if (webView != toolBarWebView) {
                return;
            }
            toolBarWebView = null;
            mJsBridge = null;
            if (currentActivity != null) {
                currentActivity.clear();
            }

            currentActivity = null;
            // Resetting the cached path makes the next openUrl fetch and apply the background
            // again on the new view.
            backgroundImagePath = null;
            System.gc();
        }

        @Override
        public boolean onJsPrompt(String url) {

            MSDKLog.d("event from embed tool bar, onJsPrompt:" + url);
            // Returns false once onClose has cleared the bridge; otherwise the bridge's own result
            // decides.
            return (mJsBridge == null) ? false : mJsBridge.processJsMessage(url);
        }

        @Override
        public void onProgress(int title) {

            if (toolBarWebView == null) {
                MSDKLog.e("event from embed tool bar, but tool bar WebView is closed!");
                return;
            }
            MSDKLog.d("event from embed tool bar, onProgress:" + title);
            MSDKWebViewRet retInfo = new MSDKWebViewRet();
            retInfo.msgType = 111;
            retInfo.embedProgress = title;
            // The URL is read at event time, so redirects show up in the reported URL.
            retInfo.embedUrl = toolBarWebView.getUrl();
            retInfo.retCode = 0;
            retInfo.retMsg = "webview progress";
            retInfo.methodNameID = 415;
            IT.onPluginRetCallback(mObserverId, retInfo, "");
        }

        @Override
        public void onShare(String type) {

            MSDKLog.d("event from embed tool bar, onShare:" + type);
            if (toolBarWebView == null) {
                MSDKLog.d("event from embed tool bar, share failed");
                return;
            }
            String channel = "";
            int msgType = 0;
            // Maps the button to a message code and channel, e.g. "Moment" gives 102 with channel
            // "WeChat", while "WeChat" gives 103 with the same channel; "Browser" opens the page
            // URL directly and sends nothing.
            switch (type) {
                case "QQ":
                    msgType = 103;
                    channel = "QQ";
                    break;
                case "Facebook":
                    msgType = 102;
                    channel = "Facebook";
                    break;
                case "Qzone":
                    msgType = 102;
                    channel = "QQ";
                    break;
                case "WeChat":
                    msgType = 103;
                    channel = "WeChat";
                    break;
                case "Moment":
                    msgType = 102;
                    channel = "WeChat";
                    break;
                case "Browser":
                    ShareManager.shareToBrowser(MSDKPlatform.getActivity(), toolBarWebView.getUrl());
                    return;
                default:
                    break;
            }

            // Any type not listed leaves msgType at 0 and is dropped here.
            if (msgType == 0 || IT.isEmpty(channel)) {
                MSDKLog.d("handleShareEvent data error");
                return;
            }
            JSONObject paramsJson = new JSONObject();

            try {

                paramsJson.put("channel", channel);
                paramsJson.put("title", toolBarWebView.getTitle());
                String shareUrl = toolBarWebView.getUrl();

                // Local file pages are never sent out for sharing; only the log records the
                // refusal.
                if (shareUrl != null && shareUrl.startsWith("file://")) {
                    MSDKLog.e("not allow to share illegal URL begins with \"file://\"");
                } else {
                    paramsJson.put("link", shareUrl);
                    paramsJson.put("type", 10001);
                    paramsJson.put("thumbPath", toolBarWebView.getWebViewImagePath());
                    paramsJson.put("isToastShow", true);
                    paramsJson.put("from_key", 2);
                    sendMessageToGame(msgType, paramsJson.toString());
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static final String KEY_WEBVIEW_CAN_BACKPRESSED = "canBackPressed";

    public static final String KEY_WEBVIEW_IS_EMBED = "isEmbedWebView";

    /**
     * embed webview background color key
     */
    public static final String KEY_WEBVIEW_BACKGROUND_COLOR = "bgColor";

    /**
     * embed webview background path key
     */
    public static final String KEY_WEBVIEW_BACKGROUND_PATH = "bgPath";

    /**
     * embed webview show with dialog key
     */
    public static final String KEY_WEBVIEW_WITH_DIALOG = "withDialog";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile EmbedWebViewManager instance = null;

    /**
     * Stays -1 until the first openUrl reads the observer id from the request's extra JSON.
     */
    private int mObserverId = -1;

    // Assigned current Activity
    private WeakReference<Activity> currentActivity;

    private ToolBarWebView toolBarWebView = null;
    private EmbedJsProcessor mJsBridge = null;
    private String backgroundImagePath;

    private EmbedWebViewManager() {
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two racing threads from creating two managers.
     */
    public static EmbedWebViewManager getInstance() {
        if (instance == null) {
            synchronized (EmbedWebViewManager.class) {
                if (instance == null) {
                    instance = new EmbedWebViewManager();
                }
            }
        }
        return instance;
    }
    /**
     * 发送给游戏
     *
     * @param msgType
     * @param parasJsonMsg
     */
    private void sendMessageToGame(int msgType, String parasJsonMsg) {
        // Needs MSDKPlatform.getActivity() to be non-null, since it both builds the intent and
        // starts the activity.
        MSDKLog.d("what = " + msgType + ", parasJsonMsg = " + parasJsonMsg);

        Intent intent = new Intent(MSDKPlatform.getActivity(), WebViewIPCActivity.class);
        intent.putExtra("ipc_webview_msg_type", msgType);
        intent.putExtra("ipc_webview_msg", parasJsonMsg);
        intent.putExtra("webview_key_observer_id", mObserverId);
        // Sequence id is always empty for messages from the embedded view.
        intent.putExtra("webview_key_seq_id", "");
        MSDKPlatform.getActivity().startActivity(intent);
    }

    private void setWebViewBackground(final String imagePath) {
        MSDKLog.d("setWebViewBackground：" + imagePath);
        // Empty paths and the path already applied are skipped, so reopening with the same
        // background does not query the bitmap again.
        if (IT.isEmpty(imagePath)) {
            return;
        }
        if (imagePath.equals(backgroundImagePath)) {
            return;
        }
        MSDKInnerCallback callBack = new MSDKInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onNotify(final HashMap<String, Bitmap> map) {
                if (IT.isEmpty(map)) {
                    MSDKLog.e("query bitmap return null, return");
                    return;
                }
                // The map is keyed by the requested path, so the bitmap for this path is looked up
                // by that key.
                final Bitmap bitmap = map.get(imagePath);
                //设置背景到webview上面
                MSDKPlatform.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have closed while the bitmap was loading; in that case the
                        // background is dropped and the path is not cached.
                        if (toolBarWebView == null) {
                            return;
                        }
                        toolBarWebView.setWebViewBackground(bitmap);
                        // The path is cached only after it is applied, so two quick requests for
                        // the same path can both query before either finishes.
                        backgroundImagePath = imagePath;
                    }
                });
            }

            @Override
            public void onResult(MSDKRet ret) {
                MSDKLog.e("query bitmap failed");
            }
        };
        IT.queryBitmap(callBack, imagePath);
    }


    @Override
    public void callJS(final String jsonJsPara) {
        MSDKLog.d("call js:" + jsonJsPara);
        // Checked on the caller's thread first, then the bridge is checked again on the UI thread
        // because onClose may clear it in between.
        if (currentActivity == null || currentActivity.get() == null || toolBarWebView == null) {
            MSDKLog.e("EmbedWebView is destroyed:" + jsonJsPara);
        } else {
            currentActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mJsBridge == null) {
                        MSDKLog.e("EmbedWebView is destroyed:" + jsonJsPara);
                    } else {
                        mJsBridge.sendToJs(jsonJsPara);
                    }
                }
            });
        }
    }

    @Override
    public void close() {

        MSDKLog.d("close web view");
        // With no live activity there is no UI thread to post to, so an existing view is left as
        // is.
        if (currentActivity == null || currentActivity.get() == null) {
            MSDKLog.e("EmbedWebView is already destroyed");
            return;
        }

        // The view is captured now, so the posted close hits this view even if openUrl replaces
        // the field before the runnable runs.
        final ToolBarWebView view = toolBarWebView;
        currentActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.close();
                }
            }
        });

    }

    /**
     * Forwards activity results, e.g. file-chooser uploads, only while a view exists.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (toolBarWebView != null) {
            toolBarWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {

        if (toolBarWebView != null) {
            toolBarWebView.close();
        }
    }

    public void onPause() {

        if (toolBarWebView != null) {
            toolBarWebView.onPause();
        }
    }

    public void onResume() {
        if (toolBarWebView != null) {
            toolBarWebView.onResume();
        }
        // The bridge is resumed too, while onStop below only forwards to the bridge.
        if (mJsBridge != null) {
            mJsBridge.onResume();
        }
    }

    @Override
    public void onShareCallback(String jsonShareData) {
        MSDKLog.d("onShareCallback:" + jsonShareData);
        if (currentActivity == null || currentActivity.get() == null || toolBarWebView == null) {
            return;
        }
        MSDKRet ret = null;
        try {
            // A malformed payload leaves ret null, and no toast is shown.
            ret = new MSDKRet(jsonShareData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (ret != null) {
            final int retCode = ret.retCode;
            final Activity activity = currentActivity.get();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareManager.showToast(activity.getApplicationContext(), retCode);
                }
            });
        }

    }

    public void onStop() {
        if (mJsBridge != null) {
            mJsBridge.onStop();
        }
    }

    @Override
    public void openUrl(final MSDKWebViewReqInfo wbInfo, String openSeq, int mSDKObserverId) {
        MSDKLog.d("[ " + openSeq + " ] open url start" + ", with observerId" + mSDKObserverId);
        if (wbInfo == null || IT.isEmpty(wbInfo.url)) {
            MSDKLog.e("url can not be null");
            return;
        }
        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.e("activity can not be null");
            return;
        }

        // The observer id is replaced on every openUrl, so later events and JS messages go to the
        // newest caller.
        mObserverId = IT.getJsonInt(wbInfo.extraJson, "MSDK_KEY_OBSERVER_ID");

        // Update current activity to cached one
        boolean isSameActivity =  (currentActivity == null || currentActivity.get() == null
                || currentActivity.get() != MSDKPlatform.getActivity());
        // The flag is true when no activity is cached, it was collected, or it differs from the
        // platform's current one; then a fresh view is built. After onClose, currentActivity is
        // null, so the next call always rebuilds. When the same activity is still cached, the
        // existing view is reused and only reshown with the new URL.
        if (isSameActivity && MSDKPlatform.getActivity() != null) {
            // close() only posts the old view's close to the UI thread. Its onClose then finds a
            // newer view in the field and leaves the fields set below alone.
            close();
            //关闭旧的
            toolBarWebView = new ToolBarWebView(
                    MSDKPlatform.getActivity(),
                    ToolBarWebViewSetting.getShareChannels(wbInfo.extraJson),
                    ToolBarWebViewSetting.isX5Enable(wbInfo.extraJson),
                    ToolBarWebViewSetting.isX5UploadEnable(wbInfo.extraJson),
                    ToolBarWebViewSetting.isPortraitBarEnable(wbInfo.extraJson),
                    ToolBarWebViewSetting.isLandscapeBarEnable(wbInfo.extraJson)
                    );
            toolBarWebView.setToolBarEnable(ToolBarWebViewSetting.isToolBarEnable(wbInfo.extraJson));
            // The bridge wraps this exact view, so it is rebuilt together with the view.
            mJsBridge = new EmbedJsProcessor(toolBarWebView);
            // Must come after the view is assigned: the listener captures the field when
            // constructed, and onClose's identity check depends on that.
            toolBarWebView.setToolBarListener(new EmbedToolBarListener());

            currentActivity = new WeakReference<>(MSDKPlatform.getActivity());
        }

        if (currentActivity != null && currentActivity.get() != null) {
            MSDKLog.d("start " + currentActivity.get());
            currentActivity.get().runOnUiThread(new Runnable() {
                public void run() {
                    if (toolBarWebView != null) {
                        if (IT.getJsonBoolean(wbInfo.extraJson, EmbedWebViewManager.KEY_WEBVIEW_WITH_DIALOG)) {
                            MSDKLog.d("open with dialog");
                            //处理是否可以按返回键
                            boolean canBackPressed = ToolBarWebViewSetting.isBackpressEnable(wbInfo.extraJson);
                            boolean fullScreen = ToolBarWebViewSetting.isFullscreenEnable(wbInfo.extraJson);
                            // A full-screen request in the request object overrides the extra-JSON
                            // setting; it only turns full screen on, never off.
                            if (wbInfo.isFullScreen) {
                                fullScreen = true;
                            }
                            toolBarWebView.showWithDialog(canBackPressed, fullScreen);
                        } else {
                            MSDKLog.d("open in activity");
                            toolBarWebView.showWithActivity(MSDKPlatform.getActivity());
                        }
                        // Color and URL are applied after showing, on the UI thread, for both the
                        // dialog and the activity path.
                        toolBarWebView.setWebViewBackgroundColor(IT.getJsonInt(wbInfo.extraJson, EmbedWebViewManager.KEY_WEBVIEW_BACKGROUND_COLOR));
                        toolBarWebView.loadUrl(wbInfo.url);
                    }
                }
            });
        }

        // Runs on the calling thread; the bitmap query's callback later posts the result to the UI
        // thread.
        setWebViewBackground(IT.getJsonString(wbInfo.extraJson, KEY_WEBVIEW_BACKGROUND_PATH));
    }

    /**
     * Forwards a JS payload unchanged to the game under the current observer id, or -1 if openUrl
     * has never run.
     */
    public void sendJsToGame(String jsonParams) {
        MSDKLog.d("sendJsToGame:" + jsonParams);
        MSDKWebViewRet retInfo = new MSDKWebViewRet();
        retInfo.msgType = 101;
        retInfo.msgJsonData = jsonParams;
        retInfo.retCode = 0;
        retInfo.retMsg = "js call webview nativie";
        retInfo.methodNameID = 413;
        IT.onPluginRetCallback(mObserverId, retInfo, "");
    }
}
