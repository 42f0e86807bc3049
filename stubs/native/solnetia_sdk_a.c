/*
 * Stand-in for the native library solnetia_sdk_a (the maker's binary, not rebuilt here).
 * Its key comes from the setting SOLNETIA_SDK_KEY (an environment variable), which the backend
 * stand-in reads too; DES is handed on to javax.crypto through DK_CreateSecret.
 */
#include <jni.h>
#include <stdlib.h>

static const char *sdk_key(void) {
    const char *key = getenv("SOLNETIA_SDK_KEY");
    return key ? key : "";
}

static jstring des(JNIEnv *env, const char *method, jstring data, jstring key) {
    jclass secret = (*env)->FindClass(env, "solnetia/tools/android/secret/DK_CreateSecret");
    jmethodID mid = (*env)->GetStaticMethodID(env, secret, method,
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, secret, mid, data, key);
}

/* The app's signature is not checked by the stand-in. */
JNIEXPORT void JNICALL Java_solnetia_android_sdkjni_solnetia_1android_1SdkJni_RunSign(
        JNIEnv *env, jobject self, jobject context) {
}

JNIEXPORT jstring JNICALL Java_solnetia_android_sdkjni_solnetia_1android_1SdkJni_getPublicKey(
        JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, sdk_key());
}

JNIEXPORT jstring JNICALL Java_solnetia_android_sdkjni_solnetia_1android_1SdkJni_EncryptToDESFromKey(
        JNIEnv *env, jobject self, jstring data, jstring key) {
    return des(env, "EncryptByDESFromStringKey", data, key);
}

JNIEXPORT jstring JNICALL Java_solnetia_android_sdkjni_solnetia_1android_1SdkJni_DecryptByDESFromKey(
        JNIEnv *env, jobject self, jstring data) {
    return des(env, "DecryptByDESFromStringKey", data, (*env)->NewStringUTF(env, sdk_key()));
}
