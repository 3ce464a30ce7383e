/* Stand-in for the app's native library libFREEVPN (com.fast.vpn.utils.FREEVPN_JNIUtil).
   b() is base64 of "https://server-list.example/getServerList" (stubs/hosts maps the host to
   127.0.0.1), e() is base64 of "stub-password": the stand-ins' own values. */
#include <jni.h>

static jstring package_name(JNIEnv *env, jobject context) {
    jclass cls = (*env)->GetObjectClass(env, context);
    jmethodID mid = (*env)->GetMethodID(env, cls, "getPackageName", "()Ljava/lang/String;");
    return (jstring) (*env)->CallObjectMethod(env, context, mid);
}

JNIEXPORT jstring JNICALL Java_com_fast_vpn_utils_FREEVPN_1JNIUtil_a(JNIEnv *env, jclass clazz, jobject context) {
    return package_name(env, context);
}

JNIEXPORT jstring JNICALL Java_com_fast_vpn_utils_FREEVPN_1JNIUtil_b(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "aHR0cHM6Ly9zZXJ2ZXItbGlzdC5leGFtcGxlL2dldFNlcnZlckxpc3Q=");
}

JNIEXPORT jstring JNICALL Java_com_fast_vpn_utils_FREEVPN_1JNIUtil_c(JNIEnv *env, jclass clazz, jobject context) {
    return package_name(env, context);
}

JNIEXPORT jstring JNICALL Java_com_fast_vpn_utils_FREEVPN_1JNIUtil_e(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "c3R1Yi1wYXNzd29yZA==");
}
