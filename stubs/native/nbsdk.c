/*
 * Stand-in for libnbsdk.so, the NB SDK's native side (com.tencent.up.nbsdk.jni.JNIManager), which
 * passes the page's results and events on to the game engine. The engine cannot be had: each call is
 * taken and nothing more is done. Built by gcc during the build (pom.xml, execution "native-stubs").
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_tencent_up_nbsdk_jni_JNIManager_openActionResult(JNIEnv *env, jclass cls, jstring key, jstring value) {}

JNIEXPORT void JNICALL Java_com_tencent_up_nbsdk_jni_JNIManager_reportClose(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL Java_com_tencent_up_nbsdk_jni_JNIManager_reportEvent(JNIEnv *env, jclass cls, jstring key, jstring value) {}
