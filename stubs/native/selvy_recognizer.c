/* Stand-in for the native Selvy ID-card recognizer (libSelvyIDCardRecognizer.so), which can't be
 * had: built by the build with gcc, it answers the licence check with a refusal and its version;
 * the recognizer's other native methods are left out (they run only behind the licence). Its
 * companion libgnustl_shared.so is built empty. */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_rallelix_selvyocr_idcard_recognizer_SelvyIDCardRecognizer_nIsValidLicense(JNIEnv *env, jclass cls, jobject context) {
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL
Java_com_rallelix_selvyocr_idcard_recognizer_SelvyIDCardRecognizer_nGetVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in");
}
