/*
 * Drives the Play in-app review flow entirely through reflection, so the review and task classes
 * are looked up at run time rather than referenced when compiled. getReviewManager builds a
 * manager, requestReviewFlow and launchReviewFlow return task objects, and the listener, result,
 * exception and success helpers then act on those tasks. requestReviewFlow checks the class of the
 * task it gets back and stores whether tasks come from the Play Core task package or the Play
 * services task package. That shared flag decides every later task and listener class lookup, so
 * requestReviewFlow should run before the other task helpers. Listeners are bridged with dynamic
 * proxies that forward to the small local interfaces, and every reflective failure is logged and
 * turned into null or false instead of being thrown.
 */
package com.fenvitix.api.tool;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.fenvitix.foundation.INTLLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ReviewProxy {

    /**
     * Shared by every call and starts true, so until requestReviewFlow has seen a task every
     * lookup targets the Play Core task package; each later requestReviewFlow can switch it either
     * way.
     */
    private static boolean mIsPlayCore = true;

    /**
     * Local callback that receives whatever the library passes to its own onComplete, untyped as
     * Object, so callers never need the library's listener types at compile time.
     */
    interface OnCompleteListener {
        void onComplete(Object reviewInfo);
    }

    /**
     * Receives either the library's exception or the substitute built in addOnFailureListener,
     * never null from that path.
     */
    interface OnFailureListener {
        void onFailure(Exception e);
    }

    interface OnSuccessListener {
        void onSuccess(Object result);
    }

    /**
     * Wraps listener in a proxy of the library's OnCompleteListener interface and registers it by
     * calling addOnCompleteListener on the first argument. That method is looked up on the task
     * class, so the argument must be a task, such as the one requestReviewFlow returns, not the
     * manager itself.
     */
    static public void addOnCompleteListener(Object reviewManager, final OnCompleteListener listener) {
        InvocationHandler invocationHandler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Dispatches by method name only: onComplete forwards its first argument, and any
                // other method called on the proxy, for example toString or equals, is logged and
                // answered with null.
                if ("onComplete".equals(method.getName())) {
                    listener.onComplete(args[0]);
                } else {
                    INTLLog.e("Unknown method has been invoked: " + method);
                }
                return null;
            }
        };
        try {
            Class<?> listenerClass = getOnCompleteListenerClass();

            // The proxy is defined in the listener interface's own class loader, so it is
            // assignable to the parameter type of the reflected addOnCompleteListener.
            Object proxyListener = Proxy.newProxyInstance(
                    listenerClass.getClassLoader(),
                    new Class<?>[]{listenerClass},
                    invocationHandler);

            Class<?> taskClass = getTaskClass();

            // getMethod needs the exact parameter type, so the same listenerClass the proxy
            // implements is passed; if the flag picked the other task package, this throws and
            // only a log entry follows.
            Method addOnCompleteListenerMethod = taskClass.getMethod(
                    "addOnCompleteListener",
                    listenerClass);

            addOnCompleteListenerMethod.invoke(reviewManager, proxyListener);
        } catch (Exception e) {
            INTLLog.e("addOnCompleteListener failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    static public void addOnFailureListener(Object reviewManager, final OnFailureListener listener) {
        InvocationHandler invocationHandler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if ("onFailure".equals(method.getName())) {
                    // Fallback so the listener still gets an Exception: with no arguments, or with
                    // a first argument that is not an Exception, this IllegalArgumentException is
                    // passed instead.
                    Exception e = new IllegalArgumentException("Parameters from handler is missing");
                    if (args.length > 0 && args[0] instanceof Exception) {
                        e = (Exception) args[0];
                    }
                    listener.onFailure(e);
                } else {
                    INTLLog.e("Unknown method has been invoked: " + method);
                }
                return null;
            }
        };
        try {
            Class<?> listenerClass = getOnFailureListenerClass();

            Object proxyListener = Proxy.newProxyInstance(
                    listenerClass.getClassLoader(),
                    new Class<?>[]{listenerClass},
                    invocationHandler);

            Class<?> taskClass = getTaskClass();

            Method addOnFailureListenerMethod = taskClass.getMethod(
                    "addOnFailureListener",
                    listenerClass);

            addOnFailureListenerMethod.invoke(reviewManager, proxyListener);
        } catch (Exception e) {
            INTLLog.e("addOnFailureListener failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * Same proxy bridging as the other two listener helpers, here forwarding the task's success
     * value to the local OnSuccessListener as an untyped Object.
     */
    static public void addOnSuccessListener(Object reviewManager, final OnSuccessListener listener) {
        InvocationHandler invocationHandler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if ("onSuccess".equals(method.getName())) {
                    listener.onSuccess(args[0]);
                } else {
                    INTLLog.e("Unknown method has been invoked: " + method);
                }
                return null;
            }
        };
        try {
            Class<?> listenerClass = getOnSuccessListenerClass();

            Object proxyListener = Proxy.newProxyInstance(
                    listenerClass.getClassLoader(),
                    new Class<?>[] {listenerClass},
                    invocationHandler);

            Class<?> taskClass = getTaskClass();

            Method addOnSuccessListenerMethod = taskClass.getMethod(
                    "addOnSuccessListener",
                    listenerClass);

            addOnSuccessListenerMethod.invoke(reviewManager, proxyListener);
        } catch (Exception e) {
            INTLLog.e("addOnSuccessListener failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * Returns what the task's getException gives, or null both when the task holds none and when
     * the reflective call fails, so callers cannot tell those two apart.
     */
    static public Exception getException(Object task) {
        try {
            Class<?> taskClass = getTaskClass();

            // A null parameter-types array counts as an empty one, which selects the no-argument
            // getException.
            Method getExceptionMethod = taskClass.getMethod("getException", null);

            return (Exception) getExceptionMethod.invoke(task);
        } catch (Exception e) {
            INTLLog.e("getException failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        return null;
    }

    /**
     * The Play Core listener classes are loaded by name and throw ClassNotFoundException if that
     * package is absent; the Play services ones, like Task, come straight from the compiled
     * imports.
     */
    static private Class<?> getOnCompleteListenerClass() throws ClassNotFoundException {
        if (mIsPlayCore) {
            return Class.forName("com.google.android.play.core.tasks.OnCompleteListener");
        } else {
            return com.google.android.gms.tasks.OnCompleteListener.class;
        }
    }

    static private Class<?> getOnFailureListenerClass() throws ClassNotFoundException {
        if (mIsPlayCore) {
            return Class.forName("com.google.android.play.core.tasks.OnFailureListener");
        } else {
            return com.google.android.gms.tasks.OnFailureListener.class;
        }
    }

    static private Class<?> getOnSuccessListenerClass() throws ClassNotFoundException {
        if (mIsPlayCore) {
            return Class.forName("com.google.android.play.core.tasks.OnSuccessListener");
        } else {
            return com.google.android.gms.tasks.OnSuccessListener.class;
        }
    }

    /**
     * Null means either a null result or a failed call; any exception getResult itself raises
     * arrives wrapped by invoke and is only logged.
     */
    static public Object getResult(Object task) {
        try {
            Class<?> taskClass = getTaskClass();

            Method getResultMethod = taskClass.getMethod("getResult", null);

            return getResultMethod.invoke(task);
        } catch (Exception e) {
            INTLLog.e("getResult failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        return null;
    }

    static private Class<?> getReviewInfoClass() throws ClassNotFoundException {
        return Class.forName("com.google.android.play.core.review.ReviewInfo");
    }

    /**
     * Calls the static ReviewManagerFactory.create(Context) with a null receiver, passing the
     * activity as the Context; returns null if the factory class is missing or creation throws.
     */
    static public Object getReviewManager(Activity activity) {
        try {
            Class<?> managerFactoryClass = getReviewManagerFactoryClass();

            Method createMethod = managerFactoryClass.getMethod("create", Context.class);

            return createMethod.invoke(null, activity);
        } catch (Exception e) {
            INTLLog.e("getReviewManager failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        return null;
    }

    static private Class<?> getReviewManagerClass() throws ClassNotFoundException {
        return Class.forName("com.google.android.play.core.review.ReviewManager");
    }

    static private Class<?> getReviewManagerFactoryClass() throws ClassNotFoundException {
        return Class.forName("com.google.android.play.core.review.ReviewManagerFactory");
    }

    static private Class<?> getTaskClass() throws ClassNotFoundException {
        if (mIsPlayCore) {
            return Class.forName("com.google.android.play.core.tasks.Task");
        } else {
            return Task.class;
        }
    }

    /**
     * The cast unboxes the Boolean that invoke returns, so false covers both an unsuccessful task
     * and any reflective failure.
     */
    static public boolean isSuccessful(Object task) {
        try {
            Class<?> taskClass = getTaskClass();

            Method isSuccessfulMethod = taskClass.getMethod("isSuccessful", null);

            return (boolean) isSuccessfulMethod.invoke(task);
        } catch (Exception e) {
            INTLLog.e("isSuccessful failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        return false;
    }

    /**
     * Looks up launchReviewFlow(Activity, ReviewInfo) on the manager class, so reviewInfo must be
     * an instance of the loaded ReviewInfo class; returns the task the library gives back, or null
     * on failure.
     */
    static public Object launchReviewFlow(Object reviewManager, Activity activity, Object reviewInfo) {
        try {
            Class<?> managerClass = getReviewManagerClass();
            Class<?> infoClass = getReviewInfoClass();

            Method launchReviewFlowMethod = managerClass.getMethod(
                    "launchReviewFlow",
                    Activity.class,
                    infoClass);

            return launchReviewFlowMethod.invoke(reviewManager, activity, reviewInfo);
        } catch (Exception e) {
            INTLLog.e("launchReviewFlow failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns the request task, or null on failure; a null task from the library makes getClass
     * throw into the catch, so the flag keeps its previous value.
     */
    static public Object requestReviewFlow(Object reviewManager) {
        try {
            Class<?> managerClass = getReviewManagerClass();

            Method requestReviewFlowMethod;

            requestReviewFlowMethod = managerClass.getMethod("requestReviewFlow", null);

            Object result = requestReviewFlowMethod.invoke(reviewManager);

            // the returned task's package tells which task/listener API the rest of the calls must use
            mIsPlayCore = result.getClass().getName().startsWith("com.google.android.play.core");

            return result;
        } catch (Exception e) {
            INTLLog.e("requestReviewFlow failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        return null;
    }
}
