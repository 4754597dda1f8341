/*
 * Stand-in for the native device core (libsdk), not the real thing: there is no device VM,
 * screen or radio behind it. It keeps the device state, properties and listener registrations,
 * walks the device through its state callbacks (initialize -> 1, power on -> 2, shutdown -> 3),
 * keeps a browser history for the browser service and reports its changes through the same
 * Java callbacks the real core uses (deviceStateChanged, devicePropertyChanged, historyPushed...).
 * Settings come from the SDK configuration file (see config.h).
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <strings.h>
#include "config.h"

#define PFX(cls, name) Java_com_nokia_wtk_emulator_##cls##_##name
#define MAXPROPS 64
#define MAXHIST 64

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* ---- registrations: one flag per listener kind a service registers natively ---- */
enum { L_DEVICE, L_LOG, L_PROP, L_GUI, L_FILE, L_CACHE, L_COOKIES, L_BT, L_APDU, L_SOCKET, L_MSG,
       L_INBOX, L_WMLCTX, L_J2ME, L_HISTORY, L_CONTENT, L_WIM, L_WTLS, L_COUNT };
static int registered[L_COUNT];

#define REG(cls, reg, unreg, kind) \
    JNIEXPORT void JNICALL PFX(cls, reg)(JNIEnv *e, jobject o) { registered[kind] = 1; } \
    JNIEXPORT void JNICALL PFX(cls, unreg)(JNIEnv *e, jobject o) { registered[kind] = 0; }

REG(EmulatorDevice, registerDeviceListener, unregisterDeviceListener, L_DEVICE)
REG(EmulatorDevice, registerDeviceLogListener, unregisterDeviceLogListener, L_LOG)
REG(EmulatorDevice, registerDevicePropertyListener, unregisterDevicePropertyListener, L_PROP)
REG(EmulatorDevice, registerDeviceGUIListener, unregisterDeviceGUIListener, L_GUI)
REG(EmulatorFileSystem, registerFileListener, unregisterFileListener, L_FILE)
REG(EmulatorHTTPLoader, registerHTTPCacheListener, unregisterHTTPCacheListener, L_CACHE)
REG(EmulatorHTTPLoader, registerHTTPCookiesListener, unregisterHTTPCookiesListener, L_COOKIES)
REG(EmulatorBluetoothService, registerBluetoothListener, unregisterBluetoothListener, L_BT)
REG(EmulatorAPDUMonitor, registerAPDUMonitor, unregisterAPDUMonitor, L_APDU)
REG(EmulatorSocketMonitor, registerSocketMonitor, unregisterSocketMonitor, L_SOCKET)
REG(EmulatorMessageSystem, registerMessageListener, unregisterMessageListener, L_MSG)
REG(EmulatorPushInbox, registerInboxListener, unregisterInboxListener, L_INBOX)
REG(EmulatorWMLBrowser, registerWMLContextListener, unregisterWMLContextListener, L_WMLCTX)
REG(EmulatorJ2ME, registerJ2MEMonitor, unregisterJ2MEMonitor, L_J2ME)
REG(EmulatorBrowser, registerHistoryListener, unregisterHistoryListener, L_HISTORY)
REG(EmulatorBrowser, registerContentListener, unregisterContentListener, L_CONTENT)
REG(EmulatorWIM, registerWIMListener, unregisterWIMListener, L_WIM)
REG(EmulatorWIM, registerWTLSListener, unregisterWTLSListener, L_WTLS)

/* ---- helpers ---- */
static void call_void(JNIEnv *env, jobject o, const char *name, const char *sig, ...)
{
    jclass c = (*env)->GetObjectClass(env, o);
    jmethodID m = (*env)->GetMethodID(env, c, name, sig);
    va_list ap;
    if (!m) return;                     /* NoSuchMethodError stays pending for the caller */
    va_start(ap, sig);
    (*env)->CallVoidMethodV(env, o, m, ap);
    va_end(ap);
}

static void to_utf(JNIEnv *env, jstring s, char *out, size_t n)
{
    const char *c;
    out[0] = 0;
    if (!s || !(c = (*env)->GetStringUTFChars(env, s, NULL))) return;
    snprintf(out, n, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

/* ---- device state and properties ---- */
static struct { char name[128]; char value[512]; } props[MAXPROPS];
static int nprops;
static int debugViewsShowing;

static int find_prop(const char *name)
{
    int i;
    for (i = 0; i < nprops; i++) if (!strcmp(props[i].name, name)) return i;
    return -1;
}

/* A property set on the device, else the SDK configuration, else the core's own default. */
static int get_prop(const char *name, char *out, size_t n)
{
    int i, found = 0;
    pthread_mutex_lock(&lock);
    if ((i = find_prop(name)) >= 0) { snprintf(out, n, "%s", props[i].value); found = 1; }
    pthread_mutex_unlock(&lock);
    if (!found) found = sdkconfig_lookup(name, out, n);
    if (!found && !strcmp(name, "sdk_instance")) { snprintf(out, n, "0"); found = 1; }
    return found;
}

static void state_changed(JNIEnv *env, jobject dev, int state)
{
    fprintf(stderr, "device core stand-in: state %d\n", state);
    call_void(env, dev, "deviceStateChanged", "(I)V", (jint)state);
}

JNIEXPORT void JNICALL PFX(EmulatorDevice, deviceInitialize)(JNIEnv *env, jobject dev)
{
    char title[256];
    if (!get_prop("device.window.title", title, sizeof title)) snprintf(title, sizeof title, "S40 device");
    if (registered[L_PROP]) {
        jstring n = (*env)->NewStringUTF(env, "device.window.title");
        jstring v = (*env)->NewStringUTF(env, title);
        call_void(env, dev, "devicePropertyChanged", "(Ljava/lang/String;Ljava/io/Serializable;)V", n, v);
    }
    state_changed(env, dev, 1);
}

JNIEXPORT void JNICALL PFX(EmulatorDevice, devicePowerOn)(JNIEnv *env, jobject dev)
{
    char v[32];
    int w = get_prop("screen_width", v, sizeof v) ? atoi(v) : 128;
    int h = get_prop("screen_height", v, sizeof v) ? atoi(v) : 160;
    if (registered[L_GUI]) call_void(env, dev, "deviceLCDInitialized", "(II)V", (jint)w, (jint)h);
    state_changed(env, dev, 2);
}

JNIEXPORT void JNICALL PFX(EmulatorDevice, deviceShutdown)(JNIEnv *env, jobject dev)
{
    state_changed(env, dev, 3);
}

JNIEXPORT void JNICALL PFX(EmulatorDevice, deviceShowSettings)(JNIEnv *env, jobject dev)
{
    if (registered[L_LOG])
        call_void(env, dev, "deviceConsole", "(Ljava/lang/String;)V",
                  (*env)->NewStringUTF(env, "The device core stand-in has no native settings dialog"));
}

JNIEXPORT void JNICALL PFX(EmulatorDevice, deviceSetProperty)(JNIEnv *env, jobject dev, jstring name, jobject value)
{
    char cname[128], cvalue[512] = "";
    int i;
    jstring text = NULL;
    to_utf(env, name, cname, sizeof cname);
    if (value) {
        jclass oc = (*env)->FindClass(env, "java/lang/Object");
        text = (jstring)(*env)->CallObjectMethod(env, value,
                   (*env)->GetMethodID(env, oc, "toString", "()Ljava/lang/String;"));
        to_utf(env, text, cvalue, sizeof cvalue);
    }
    pthread_mutex_lock(&lock);
    if ((i = find_prop(cname)) < 0 && nprops < MAXPROPS) {
        i = nprops++;
        snprintf(props[i].name, sizeof props[i].name, "%s", cname);
    }
    if (i >= 0) snprintf(props[i].value, sizeof props[i].value, "%s", cvalue);
    pthread_mutex_unlock(&lock);
    if (registered[L_PROP])
        call_void(env, dev, "devicePropertyChanged", "(Ljava/lang/String;Ljava/io/Serializable;)V", name, value);
}

JNIEXPORT jboolean JNICALL PFX(EmulatorDevice, deviceGetBooleanProperty)(JNIEnv *env, jobject dev, jstring name)
{
    char cname[128], v[64];
    to_utf(env, name, cname, sizeof cname);
    if (!get_prop(cname, v, sizeof v)) return !strcmp(cname, "start_diagnostics") ? JNI_TRUE : JNI_FALSE;
    return (!strcasecmp(v, "true") || !strcmp(v, "1")) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL PFX(EmulatorDevice, deviceGetStringProperty)(JNIEnv *env, jobject dev, jstring name)
{
    char cname[128], v[512];
    to_utf(env, name, cname, sizeof cname);
    return get_prop(cname, v, sizeof v) ? (*env)->NewStringUTF(env, v) : NULL;
}

JNIEXPORT void JNICALL PFX(EmulatorDevice, deviceSetKeyState)(JNIEnv *env, jobject dev, jint key, jboolean down)
{
    fprintf(stderr, "device core stand-in: key %d %s\n", (int)key, down ? "down" : "up");
}

JNIEXPORT void JNICALL PFX(EmulatorDevice, deviceDebugViewsShowing)(JNIEnv *env, jobject dev, jboolean showing)
{
    debugViewsShowing = showing;
}

/* ---- the process: output redirection and commands from a second launch ---- */
JNIEXPORT void JNICALL PFX(Emulator, redirectOutputStreams)(JNIEnv *env, jclass c, jint in, jint out)
{
    fprintf(stderr, "device core stand-in: output mailboxes %d/%d (no device VM output to redirect)\n", (int)in, (int)out);
}

/* A forwarded launch is taken as the first launch takes its arguments (s40-device): past the binary,
 * -phonenumber and -listenerid, the rest is reported, not run (no device VM).
 * The line goes to Java's System.err, which the shared-instance service copies back to the launcher. */
JNIEXPORT jint JNICALL PFX(Emulator, emulatorCommand)(JNIEnv *env, jclass c, jobjectArray cmd)
{
    jsize i, n = cmd ? (*env)->GetArrayLength(env, cmd) : 0;
    char a[512], line[4096];
    size_t len = snprintf(line, sizeof line, "s40-device stand-in: no device VM, not running:");
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    for (i = 1; i < n && len < sizeof line; i++) {
        to_utf(env, (jstring)(*env)->GetObjectArrayElement(env, cmd, i), a, sizeof a);
        if (!strcmp(a, "-phonenumber") || !strcmp(a, "-listenerid")) { i++; continue; }
        len += snprintf(line + len, sizeof line - len, " %s", a);
    }
    call_void(env, (*env)->GetStaticObjectField(env, sys,
                  (*env)->GetStaticFieldID(env, sys, "err", "Ljava/io/PrintStream;")),
              "println", "(Ljava/lang/String;)V", (*env)->NewStringUTF(env, line));
    return 0;
}

/* ---- browser: a history of the loaded locations ---- */
static char history[MAXHIST][512];
static int nhist, pos = -1;

JNIEXPORT void JNICALL PFX(EmulatorBrowser, browserLoad)(JNIEnv *env, jobject b, jstring url, jboolean direct)
{
    char curl[512];
    to_utf(env, url, curl, sizeof curl);
    pthread_mutex_lock(&lock);
    if (pos + 1 >= MAXHIST) {                   /* drop the oldest entry */
        memmove(history[0], history[1], sizeof history[0] * (MAXHIST - 1));
        pos--;
    }
    nhist = ++pos + 1;                           /* forward entries are gone */
    snprintf(history[pos], sizeof history[pos], "%s", curl);
    pthread_mutex_unlock(&lock);
    if (registered[L_CONTENT]) {
        jclass rc = (*env)->FindClass(env, "com/nokia/wtk/data/BrowserRequest");
        jmethodID ctor = rc ? (*env)->GetMethodID(env, rc, "<init>",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[B)V") : NULL;
        if (ctor) {
            jobject r = (*env)->NewObject(env, rc, ctor, url, (*env)->NewStringUTF(env, "GET"), NULL, NULL);
            call_void(env, b, "browserRequestSent", "(Lcom/nokia/wtk/data/BrowserRequest;)V", r);
        }
    }
    if (registered[L_HISTORY]) call_void(env, b, "historyPushed", "(Ljava/lang/String;)V", url);
}

JNIEXPORT void JNICALL PFX(EmulatorBrowser, browserReload)(JNIEnv *env, jobject b)
{
    char cur[512] = "";
    pthread_mutex_lock(&lock);
    if (pos >= 0) snprintf(cur, sizeof cur, "%s", history[pos]);
    pthread_mutex_unlock(&lock);
    if (*cur && registered[L_HISTORY])
        call_void(env, b, "historyRefreshed", "(Ljava/lang/String;)V", (*env)->NewStringUTF(env, cur));
}

JNIEXPORT void JNICALL PFX(EmulatorBrowser, browserBack)(JNIEnv *env, jobject b)
{
    int moved;
    pthread_mutex_lock(&lock);
    if ((moved = pos > 0)) pos--;
    pthread_mutex_unlock(&lock);
    if (moved && registered[L_HISTORY]) call_void(env, b, "historyBack", "()V");
}

JNIEXPORT void JNICALL PFX(EmulatorBrowser, browserForward)(JNIEnv *env, jobject b)
{
    int moved;
    pthread_mutex_lock(&lock);
    if ((moved = pos + 1 < nhist)) pos++;
    pthread_mutex_unlock(&lock);
    if (moved && registered[L_HISTORY]) call_void(env, b, "historyForward", "()V");
}

JNIEXPORT void JNICALL PFX(EmulatorBrowser, browserCancel)(JNIEnv *env, jobject b)
{
    /* loads finish at once in the stand-in: nothing is pending to cancel */
}
