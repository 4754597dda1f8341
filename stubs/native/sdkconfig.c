/*
 * Stand-in for the native SDK configuration library (libSdkConfig), not the real thing.
 * It reads "name=value" lines from the file named by $SDK_CONFIG, else ./SdkConfig.properties
 * in the working directory; a name that is not there gives the caller's default.
 */
#include <jni.h>
#include <strings.h>
#include "config.h"

static int lookup_utf(JNIEnv *env, jstring name, char *out, size_t n)
{
    const char *cname = (*env)->GetStringUTFChars(env, name, NULL);
    int found;
    if (!cname) return 0;
    found = sdkconfig_lookup(cname, out, n);
    (*env)->ReleaseStringUTFChars(env, name, cname);
    return found;
}

JNIEXPORT jint JNICALL Java_com_nokia_wtk_util_SdkConfig_getIntProperty(JNIEnv *env, jclass c, jstring name, jint dflt)
{
    char v[256];
    char *end;
    long l;
    if (!lookup_utf(env, name, v, sizeof v)) return dflt;
    l = strtol(v, &end, 10);
    return (*v && !*end) ? (jint)l : dflt;
}

JNIEXPORT jboolean JNICALL Java_com_nokia_wtk_util_SdkConfig_getBooleanProperty(JNIEnv *env, jclass c, jstring name, jboolean dflt)
{
    char v[256];
    if (!lookup_utf(env, name, v, sizeof v)) return dflt;
    if (!strcasecmp(v, "true") || !strcmp(v, "1")) return JNI_TRUE;
    if (!strcasecmp(v, "false") || !strcmp(v, "0")) return JNI_FALSE;
    return dflt;
}

JNIEXPORT jstring JNICALL Java_com_nokia_wtk_util_SdkConfig_getStringProperty(JNIEnv *env, jclass c, jstring name, jstring dflt)
{
    char v[1024];
    if (!lookup_utf(env, name, v, sizeof v)) return dflt;
    return (*env)->NewStringUTF(env, v);
}
