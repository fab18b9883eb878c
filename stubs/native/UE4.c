/*
 * Stand-in for libUE4.so, the game engine's native library, which cannot be had. The engine's activity
 * (GameActivity) loads it, and SplashActivity ahead of the game on LOW quality devices. It holds the engine's
 * side of quality reporting (com.tencent.gcloud.gem) and HTTP DNS (com.tencent.gcloud.httpdns): a report
 * event is kept under a new token, takes its fields and is written with them when reported; log lines at or
 * above the set level, the [Rsp] callback and HTTP DNS test lines are written; a remote-config lookup answers
 * its default, as no remote config exists here. Lines go to logcat, tag UE4, as the engine's own do.
 * Built by gcc during the build (pom.xml, execution "native-stubs").
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>

struct event {
    jlong token;
    char *text; /* "name (environment N):" then " key=value" for each field */
    struct event *next;
};

static struct event *events;
static jlong lastToken;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int gemLogLevel, dnsLogLevel;

static void writeLine(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "UE4"), (*env)->NewStringUTF(env, text));
}

static void writeString(JNIEnv *env, const char *prefix, jstring text) {
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    char *line;
    asprintf(&line, "%s%s", prefix, chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    writeLine(env, line);
    free(line);
}

static void writeLog(JNIEnv *env, const char *component, int setLevel, jint level, jstring text) {
    char prefix[32];
    if (level >= setLevel) {
        snprintf(prefix, sizeof prefix, "%s log %d: ", component, (int) level);
        writeString(env, prefix, text);
    }
}

static jlong createEvent(JNIEnv *env, jint environment, jstring name) {
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    struct event *event = malloc(sizeof *event);
    asprintf(&event->text, "%s (environment %d):", chars, (int) environment);
    (*env)->ReleaseStringUTFChars(env, name, chars);
    pthread_mutex_lock(&lock);
    event->token = ++lastToken;
    event->next = events;
    events = event;
    pthread_mutex_unlock(&lock);
    return event->token;
}

/* The link holding the event kept under token, or NULL if none; called with the lock held. */
static struct event **find(jlong token) {
    struct event **at = &events;
    while (*at != NULL && (*at)->token != token) {
        at = &(*at)->next;
    }
    return *at != NULL ? at : NULL;
}

static void addField(jlong token, const char *key, const char *value) {
    pthread_mutex_lock(&lock);
    struct event **at = find(token);
    if (at != NULL) {
        char *text;
        asprintf(&text, "%s %s=%s", (*at)->text, key, value);
        free((*at)->text);
        (*at)->text = text;
    }
    pthread_mutex_unlock(&lock);
}

static void addLong(jlong token, jint key, jlong value) {
    char keyText[16], valueText[24];
    snprintf(keyText, sizeof keyText, "%d", (int) key);
    snprintf(valueText, sizeof valueText, "%lld", (long long) value);
    addField(token, keyText, valueText);
}

static void addString(JNIEnv *env, jlong token, const char *key, jstring value) {
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    addField(token, key, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void addIntString(JNIEnv *env, jlong token, jint key, jstring value) {
    char keyText[16];
    snprintf(keyText, sizeof keyText, "%d", (int) key);
    addString(env, token, keyText, value);
}

static void addStringString(JNIEnv *env, jlong token, jstring key, jstring value) {
    const char *chars = (*env)->GetStringUTFChars(env, key, NULL);
    addString(env, token, chars, value);
    (*env)->ReleaseStringUTFChars(env, key, chars);
}

static void reportEvent(JNIEnv *env, jlong token) {
    char *line = NULL;
    pthread_mutex_lock(&lock);
    struct event **at = find(token);
    if (at != NULL) {
        asprintf(&line, "report %s", (*at)->text);
    }
    pthread_mutex_unlock(&lock);
    if (line != NULL) {
        writeLine(env, line);
        free(line);
    }
}

static void destroyEvent(jlong token) {
    pthread_mutex_lock(&lock);
    struct event **at = find(token);
    if (at != NULL) {
        struct event *event = *at;
        *at = event->next;
        free(event->text);
        free(event);
    }
    pthread_mutex_unlock(&lock);
}

/* com.tencent.gcloud.gem.jni.Jni: the engine's callback and report events of quality reporting */

JNIEXPORT void JNICALL Java_com_tencent_gcloud_gem_jni_Jni_GSDKLogCallback(JNIEnv *env, jclass cls, jstring log) {
    writeString(env, "GSDKLogCallback: ", log);
}

JNIEXPORT jlong JNICALL Java_com_tencent_gcloud_gem_jni_Jni_createReportEvent(JNIEnv *env, jclass cls, jint environment, jstring eventName) {
    return createEvent(env, environment, eventName);
}

JNIEXPORT void JNICALL Java_com_tencent_gcloud_gem_jni_Jni_addIL(JNIEnv *env, jclass cls, jlong eventToken, jint keyId, jlong value) {
    addLong(eventToken, keyId, value);
}

JNIEXPORT void JNICALL Java_com_tencent_gcloud_gem_jni_Jni_addIS(JNIEnv *env, jclass cls, jlong eventToken, jint keyId, jstring value) {
    addIntString(env, eventToken, keyId, value);
}

JNIEXPORT void JNICALL Java_com_tencent_gcloud_gem_jni_Jni_addSS(JNIEnv *env, jclass cls, jlong eventToken, jstring key, jstring value) {
    addStringString(env, eventToken, key, value);
}

JNIEXPORT void JNICALL Java_com_tencent_gcloud_gem_jni_Jni_report(JNIEnv *env, jclass cls, jlong eventToken) {
    reportEvent(env, eventToken);
}

JNIEXPORT void JNICALL Java_com_tencent_gcloud_gem_jni_Jni_destroyReportEvent(JNIEnv *env, jclass cls, jlong eventToken) {
    destroyEvent(eventToken);
}

/* com.tencent.gcloud.httpdns.report.Jni: HTTP DNS report events */

JNIEXPORT jlong JNICALL Java_com_tencent_gcloud_httpdns_report_Jni_createReportEvent(JNIEnv *env, jclass cls, jint environment, jstring name) {
    return createEvent(env, environment, name);
}

JNIEXPORT void JNICALL Java_com_tencent_gcloud_httpdns_report_Jni_addIL(JNIEnv *env, jclass cls, jlong token, jint key, jlong value) {
    addLong(token, key, value);
}

JNIEXPORT void JNICALL Java_com_tencent_gcloud_httpdns_report_Jni_addIS(JNIEnv *env, jclass cls, jlong token, jint key, jstring value) {
    addIntString(env, token, key, value);
}

JNIEXPORT void JNICALL Java_com_tencent_gcloud_httpdns_report_Jni_addSS(JNIEnv *env, jclass cls, jlong token, jstring key, jstring value) {
    addStringString(env, token, key, value);
}

JNIEXPORT void JNICALL Java_com_tencent_gcloud_httpdns_report_Jni_report(JNIEnv *env, jclass cls, jlong token) {
    reportEvent(env, token);
}

JNIEXPORT void JNICALL Java_com_tencent_gcloud_httpdns_report_Jni_destroyReportEvent(JNIEnv *env, jclass cls, jlong token) {
    destroyEvent(token);
}

/* com.tencent.gcloud.httpdns.test.JniWrapper: the HTTP DNS test lines */

JNIEXPORT void JNICALL Java_com_tencent_gcloud_httpdns_test_JniWrapper_OnTestLog(JNIEnv *env, jclass cls, jstring log) {
    writeString(env, "OnTestLog: ", log);
}

/* com.tencent.gcloud.gem.log.Jni and com.tencent.gcloud.httpdns.log.Jni: the engine's log */

JNIEXPORT void JNICALL Java_com_tencent_gcloud_gem_log_Jni_setLogLevel(JNIEnv *env, jclass cls, jint level) {
    gemLogLevel = level;
}

JNIEXPORT void JNICALL Java_com_tencent_gcloud_gem_log_Jni_logWrite2(JNIEnv *env, jclass cls, jint level, jstring message) {
    writeLog(env, "GEM", gemLogLevel, level, message);
}

JNIEXPORT void JNICALL Java_com_tencent_gcloud_httpdns_log_Jni_setLogLevel(JNIEnv *env, jclass cls, jint level) {
    dnsLogLevel = level;
}

JNIEXPORT void JNICALL Java_com_tencent_gcloud_httpdns_log_Jni_logWrite2(JNIEnv *env, jclass cls, jint level, jstring log) {
    writeLog(env, "HTTPDNS", dnsLogLevel, level, log);
}

/* com.tencent.gcloud.gem.config.Jni and com.tencent.gcloud.httpdns.config.Jni: remote config, none here */

JNIEXPORT jboolean JNICALL Java_com_tencent_gcloud_gem_config_Jni_getBool(JNIEnv *env, jclass cls, jstring key, jboolean defValue) {
    return defValue;
}

JNIEXPORT jdouble JNICALL Java_com_tencent_gcloud_gem_config_Jni_getDouble(JNIEnv *env, jclass cls, jstring key, jdouble defValue) {
    return defValue;
}

JNIEXPORT jint JNICALL Java_com_tencent_gcloud_gem_config_Jni_getInt(JNIEnv *env, jclass cls, jstring key, jint defValue) {
    return defValue;
}

JNIEXPORT jlong JNICALL Java_com_tencent_gcloud_gem_config_Jni_getLong(JNIEnv *env, jclass cls, jstring key, jlong defValue) {
    return defValue;
}

JNIEXPORT jstring JNICALL Java_com_tencent_gcloud_gem_config_Jni_getString(JNIEnv *env, jclass cls, jstring key, jstring defValue) {
    return defValue;
}

JNIEXPORT jboolean JNICALL Java_com_tencent_gcloud_httpdns_config_Jni_getBool(JNIEnv *env, jclass cls, jstring key, jboolean defVal) {
    return defVal;
}

JNIEXPORT jdouble JNICALL Java_com_tencent_gcloud_httpdns_config_Jni_getDouble(JNIEnv *env, jclass cls, jstring key, jdouble defVal) {
    return defVal;
}

JNIEXPORT jint JNICALL Java_com_tencent_gcloud_httpdns_config_Jni_getInt(JNIEnv *env, jclass cls, jstring key, jint defVal) {
    return defVal;
}

JNIEXPORT jlong JNICALL Java_com_tencent_gcloud_httpdns_config_Jni_getLong(JNIEnv *env, jclass cls, jstring key, jlong defVal) {
    return defVal;
}

JNIEXPORT jstring JNICALL Java_com_tencent_gcloud_httpdns_config_Jni_getString(JNIEnv *env, jclass cls, jstring key, jstring defVal) {
    return defVal;
}
