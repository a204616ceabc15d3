/*
 * Stand-in for the native half of the Unity plugin (the C# runtime's side of the delegates).
 * It implements the natives of com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.Delegate
 * by calling the function pointer it is given with the data pointer (where there is one) and the
 * arguments, and it offers native callbacks (standin.unity.NativeDelegates.callback) that a delegate
 * can point at in place of a C# delegate: each hands its call back to NativeDelegates.received.
 * Built by build/native.sh into target/native/libunitystandin.so.
 */
#include <jni.h>
#include <stddef.h>
#include <stdint.h>

#define FN(p) ((void *) (intptr_t) (p))
#define DATA(p) ((void *) (intptr_t) (p))
#define DELEGATE(sig) Java_com_brasavo_smarty_sdk_internal_platformbridge_android_sdk_Delegate_call__##sig

static JavaVM *vm;
static jclass sink, objectClass, integerClass;
static jmethodID received, integerValueOf;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *javaVm, void *reserved) {
    vm = javaVm;
    return JNI_VERSION_1_6;
}

/* Delegate's natives. */

JNIEXPORT void JNICALL DELEGATE(J)(JNIEnv *env, jclass c, jlong f) {
    ((void (*)(void)) FN(f))();
}

JNIEXPORT void JNICALL DELEGATE(JLjava_lang_Object_2Ljava_lang_Object_2)(JNIEnv *env, jclass c, jlong f, jobject a0, jobject a1) {
    ((void (*)(jobject, jobject)) FN(f))(a0, a1);
}

JNIEXPORT void JNICALL DELEGATE(JJ)(JNIEnv *env, jclass c, jlong f, jlong data) {
    ((void (*)(void *)) FN(f))(DATA(data));
}

JNIEXPORT void JNICALL DELEGATE(JJLjava_lang_Object_2)(JNIEnv *env, jclass c, jlong f, jlong data, jobject a0) {
    ((void (*)(void *, jobject)) FN(f))(DATA(data), a0);
}

JNIEXPORT void JNICALL DELEGATE(JJLjava_lang_Object_2Ljava_lang_Object_2)(JNIEnv *env, jclass c, jlong f, jlong data, jobject a0, jobject a1) {
    ((void (*)(void *, jobject, jobject)) FN(f))(DATA(data), a0, a1);
}

JNIEXPORT void JNICALL DELEGATE(JJLjava_lang_Object_2ILjava_lang_Object_2)(JNIEnv *env, jclass c, jlong f, jlong data, jobject a0, jint a1, jobject a2) {
    ((void (*)(void *, jobject, jint, jobject)) FN(f))(DATA(data), a0, a1, a2);
}

JNIEXPORT void JNICALL DELEGATE(JJLjava_lang_Object_2Ljava_lang_Object_2Ljava_lang_Object_2)(JNIEnv *env, jclass c, jlong f, jlong data, jobject a0, jobject a1, jobject a2) {
    ((void (*)(void *, jobject, jobject, jobject)) FN(f))(DATA(data), a0, a1, a2);
}

/* The callbacks offered in place of C# delegates, one per shape of call. */

static void hand_back(void *data, int n, jobject a0, jobject a1, jobject a2) {
    JNIEnv *env;
    jobject args[3] = {a0, a1, a2};
    (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
    jobjectArray array = (*env)->NewObjectArray(env, n, objectClass, NULL);
    for (int i = 0; i < n; i++) {
        (*env)->SetObjectArrayElement(env, array, i, args[i]);
    }
    (*env)->CallStaticVoidMethod(env, sink, received, (jlong) (intptr_t) data, array);
    (*env)->DeleteLocalRef(env, array);
}

static void on_data(void *data) { hand_back(data, 0, NULL, NULL, NULL); }
static void on_o(void *data, jobject a0) { hand_back(data, 1, a0, NULL, NULL); }
static void on_oo(void *data, jobject a0, jobject a1) { hand_back(data, 2, a0, a1, NULL); }
static void on_ooo(void *data, jobject a0, jobject a1, jobject a2) { hand_back(data, 3, a0, a1, a2); }
static void on_run(void) { hand_back(NULL, 0, NULL, NULL, NULL); }
static void on_run_oo(jobject a0, jobject a1) { hand_back(NULL, 2, a0, a1, NULL); }

static void on_oio(void *data, jobject a0, jint a1, jobject a2) {
    JNIEnv *env;
    (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
    jobject boxed = (*env)->CallStaticObjectMethod(env, integerClass, integerValueOf, a1);
    hand_back(data, 3, a0, boxed, a2);
    (*env)->DeleteLocalRef(env, boxed);
}

/* Order as NativeDelegates' shapes. */
static void *const callbacks[] = {
    (void *) on_data, (void *) on_o, (void *) on_oo, (void *) on_oio, (void *) on_ooo, (void *) on_run, (void *) on_run_oo
};

JNIEXPORT jlong JNICALL Java_standin_unity_NativeDelegates_callback(JNIEnv *env, jclass c, jint shape) {
    if (sink == NULL) {
        sink = (*env)->NewGlobalRef(env, c);
        received = (*env)->GetStaticMethodID(env, c, "received", "(J[Ljava/lang/Object;)V");
        objectClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/Object"));
        integerClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/Integer"));
        integerValueOf = (*env)->GetStaticMethodID(env, integerClass, "valueOf", "(I)Ljava/lang/Integer;");
    }
    if (shape < 0 || shape >= (jint) (sizeof(callbacks) / sizeof(callbacks[0]))) {
        return 0;
    }
    return (jlong) (intptr_t) callbacks[shape];
}
