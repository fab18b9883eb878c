/*
 * Finds which game engine hosts the app and provides a single Platform that fetches its current
 * Activity and delivers Message callbacks to it. On class load, findPlatform probes Cocos, then
 * Unity, then Unreal, looking each engine's class up by name, and keeps the first one present; if
 * none is, a base Platform is used. Every lookup and call into an engine goes through reflection,
 * so this code builds without the engine libraries, and failures are passed to a_2.a instead of
 * being thrown.
 */
package com.tencent.gcloud.gem.platform;

import android.app.Activity;
import android.content.Context;

import com.tencent.gsdk.utils.a_2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Platform {
    /**
     * Set once during class initialization and never reassigned, so get() always returns the same
     * instance.
     */
    private static Platform sPlatform = findPlatform();

    private Platform () {}

    private static Platform findPlatform() {
        Platform platform;

        platform = CocosPlatform.buildIfSupported();

        if (null == platform) {
            platform = UnityPlatform.buildIfSupported();
        }

        if (null == platform) {
            platform = UnrealPlatform.buildIfSupported();
        }

        // Base fallback: getActivity returns null and sendMessage uses the plain reflective
        // dispatch below.
        if (null == platform) {
            platform = new Platform();
        }

        return platform;
    }

    public Activity getActivity() { return null; }

    /**
     * Runs on the calling thread, and only for a message that Message.isValid accepts. It looks up
     * a public static method on Message.JNI_ClASS named methodName that takes one String, and
     * passes content to it.
     */
    public void sendMessage(Message message) {
        if (Message.isValid(message)) {
            try {
                Method method = Message.JNI_ClASS.getMethod(message.methodName, String.class);
                method.invoke(null,message.content);
            } catch (Exception exception) {
                a_2.a("Send message failed",exception);
            }
        }
    }

    public static Platform get() {
        return sPlatform;
    }

    private static class CocosPlatform extends Platform {
        private static Class sActivityClass = null;
        private Activity mActivity = null;

        static {
            try {
                sActivityClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            } catch (ClassNotFoundException e) {
                sActivityClass = null;
            }
        }

        private CocosPlatform() {
            super();
        }

        static Platform buildIfSupported() {
            // Null when the Cocos activity class did not load, which lets findPlatform move on to
            // Unity.
            return (null == sActivityClass) ? null : new CocosPlatform();
        }

        @Override
        public Activity getActivity() {
            // Caches the Activity after the first success; if getContext gives null or a
            // non-Activity, nothing is cached and the next call tries again.
            if (null != mActivity) {
                return mActivity;
            }

            try {
                Method getContextMethod = sActivityClass.getMethod("getContext");
                Context context = (Context) getContextMethod.invoke(null);

                if (context instanceof Activity) {
                    mActivity = (Activity) context;
                }
            } catch (Exception e) {
                a_2.a("Get Activity failed", e);
            }

            return mActivity;
        }

        @Override
        public void sendMessage(final Message msg) {
            if (Message.isValid(msg)) {
                try {
                    // The method is resolved before the Runnable is built, so a missing method is
                    // reported by the outer catch, while a failure inside the invocation is
                    // reported by the Runnable's own catch.
                    final Method sendMsgMethod = Message.JNI_ClASS.getMethod(msg.methodName, String.class);
                    Runnable sendMsgRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                sendMsgMethod.invoke(null,msg.content);
                            } catch (Exception e) {
                                a_2.a("Send message to cocos failed",e);
                            }
                        }
                    };

                    // With needRunOnPlatformUiThread set, the Runnable is handed by reflection to
                    // the activity's runOnGLThread; otherwise it runs at once on the calling
                    // thread. If no Activity is found, the reflective call fails and lands in the
                    // outer catch.
                    if (msg.needRunOnPlatformUiThread) {
                        Activity activity = (null == mActivity) ? getActivity() : mActivity;
                        Method activityRunOnGLThreadMethod = sActivityClass.getMethod("runOnGLThread",Runnable.class);

                        activityRunOnGLThreadMethod.invoke(activity,sendMsgRunnable);
                    }else {
                        sendMsgRunnable.run();
                    }

                } catch (Exception e) {
                    a_2.a("Send message to cocos failed", e);
                }
            }
        }
    }

    private static class UnityPlatform extends Platform {
        private static Class sUnityPlayerClass = null;

        static {
            try {
                sUnityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            } catch (ClassNotFoundException e) {
                sUnityPlayerClass = null;
            }
        }

        private UnityPlatform() {
            super();
        }

        static Platform buildIfSupported() {
            return (null == sUnityPlayerClass) ? null : new UnityPlatform();
        }

        @Override
        public Activity getActivity() {
            Activity activity = null;
            try {
                // Read anew on every call, with no caching, so it follows whatever
                // UnityPlayer.currentActivity holds at that moment.
                Field activityField = sUnityPlayerClass.getField("currentActivity");
                activity = (Activity) activityField.get(null);
            } catch (Exception e) {
                a_2.a("Get Activity failed",e);
            }

            return activity;
        }

        @Override
        public void sendMessage(Message msg) {
            if (Message.isValid(msg)) {
                try {
                    Method method = sUnityPlayerClass.getMethod("UnitySendMessage",String.class,String.class,String.class);
                    // Delivered to the game object named by this fixed string, with methodName as
                    // the target method and content as its argument. It runs on the calling thread
                    // whatever needRunOnPlatformUiThread says.
                    method.invoke(null,"GSDKCallBackGameObejct",msg.methodName,msg.content);
                }catch (Exception exception) {
                    a_2.a("Send message to unity failed",exception);
                }
            }
        }
    }

    private static class UnrealPlatform extends Platform {
        private static Class sActivityClass = null;

        static {
            try {
                sActivityClass = Class.forName("com.evrivel.ue4.GameActivity");
            } catch (ClassNotFoundException e) {
                sActivityClass = null;
            }
        }

        private UnrealPlatform() {
            super();
        }

        static Platform buildIfSupported() {
            return (null == sActivityClass) ? null : new UnrealPlatform();
        }

        @Override
        public Activity getActivity() {
            Activity activity = null;
            try {
                // Calls the static Get method; Unreal has no sendMessage override, so its messages
                // use the base reflective dispatch.
                Method getContextMethod = sActivityClass.getMethod("Get");
                activity = (Activity) getContextMethod.invoke(null);
            } catch (Exception e){
                a_2.a("Get Activity failed",e);
            }
            return activity;
        }

    }

}
