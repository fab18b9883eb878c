/*
 * Stand-in for libitlogin.so, the employee sign-in SDK's native side (com.tencent.itlogin.sdk.ITLoginSDK),
 * which cannot be had. checkKey is a key check: it always refuses. nativeStartActivity* open the MOA
 * app's sign-in page (scheme moa-itlogin3, one of the two schemes isMOARegistered looks for), for a
 * result when started from an Activity; the ...WithParams form hands the account on as extras.
 * Built by gcc during the build (pom.xml, execution "native-stubs").
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jboolean JNICALL Java_com_tencent_itlogin_sdk_ITLoginSDK_checkKey(JNIEnv *env, jclass cls, jstring key) {
    return JNI_FALSE;
}

static void putExtra(JNIEnv *env, jobject intent, const char *name, jstring value) {
    jclass intentClass = (*env)->GetObjectClass(env, intent);
    jmethodID put = (*env)->GetMethodID(env, intentClass, "putExtra", "(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
    (*env)->CallObjectMethod(env, intent, put, (*env)->NewStringUTF(env, name), value);
}

static void startSignIn(JNIEnv *env, jobject context, jint requestCode, jstring username, jstring password) {
    char uri[64];
    snprintf(uri, sizeof uri, "moa-itlogin3://login?requestCode=%d", (int) requestCode);
    jclass uriClass = (*env)->FindClass(env, "android/net/Uri");
    jmethodID parse = (*env)->GetStaticMethodID(env, uriClass, "parse", "(Ljava/lang/String;)Landroid/net/Uri;");
    jobject data = (*env)->CallStaticObjectMethod(env, uriClass, parse, (*env)->NewStringUTF(env, uri));
    jclass intentClass = (*env)->FindClass(env, "android/content/Intent");
    jmethodID init = (*env)->GetMethodID(env, intentClass, "<init>", "(Ljava/lang/String;Landroid/net/Uri;)V");
    jobject intent = (*env)->NewObject(env, intentClass, init, (*env)->NewStringUTF(env, "android.intent.action.VIEW"), data);
    if (username != NULL) {
        putExtra(env, intent, "username", username);
        putExtra(env, intent, "password", password);
    }
    jclass activityClass = (*env)->FindClass(env, "android/app/Activity");
    if ((*env)->IsInstanceOf(env, context, activityClass)) {
        jmethodID start = (*env)->GetMethodID(env, activityClass, "startActivityForResult", "(Landroid/content/Intent;I)V");
        (*env)->CallVoidMethod(env, context, start, intent, requestCode);
    } else {
        jmethodID addFlags = (*env)->GetMethodID(env, intentClass, "addFlags", "(I)Landroid/content/Intent;");
        (*env)->CallObjectMethod(env, intent, addFlags, (jint) 0x10000000); /* FLAG_ACTIVITY_NEW_TASK */
        jclass contextClass = (*env)->FindClass(env, "android/content/Context");
        jmethodID start = (*env)->GetMethodID(env, contextClass, "startActivity", "(Landroid/content/Intent;)V");
        (*env)->CallVoidMethod(env, context, start, intent);
    }
}

JNIEXPORT void JNICALL Java_com_tencent_itlogin_sdk_ITLoginSDK_nativeStartActivity(JNIEnv *env, jclass cls, jobject context, jint requestCode) {
    startSignIn(env, context, requestCode, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_tencent_itlogin_sdk_ITLoginSDK_nativeStartActivityWithParams(JNIEnv *env, jclass cls, jobject context, jint requestCode,
        jstring username, jstring password) {
    startSignIn(env, context, requestCode, username, password);
}
