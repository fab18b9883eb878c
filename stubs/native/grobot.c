/*
 * Stand-in for libgrobot.so, the game engine's native side of the in-game assistant
 * (com.tencent.grobot.jni.JNIManager). The engine that would react cannot be had: each call is
 * taken and nothing more is done. Built by gcc during the build (pom.xml, execution "native-stubs").
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_tencent_grobot_jni_JNIManager_onGRobotShow(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL Java_com_tencent_grobot_jni_JNIManager_onGRobotClose(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL Java_com_tencent_grobot_jni_JNIManager_startRecord(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL Java_com_tencent_grobot_jni_JNIManager_stopRecord(JNIEnv *env, jclass cls, jint startType) {}

JNIEXPORT void JNICALL Java_com_tencent_grobot_jni_JNIManager_urlCallback(JNIEnv *env, jclass cls, jstring url) {}
