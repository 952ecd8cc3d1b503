/*
 * Stand-in for libgame, the game's C++ side (cocos2d-x), which is not rebuilt here. It answers
 * DataLayer's native calls: it keeps what Java hands it, and answers GetData(key) from the run's
 * environment (null where unset): 0 GAME_ID, 1 GAME_SVN_VERSION, 2 GAME_DUMP_FILE_URL,
 * 3 GAME_DEVICE_PLATFORM.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static char *handed[5];

static void keep(JNIEnv *env, int slot, jstring value)
{
    free(handed[slot]);
    handed[slot] = NULL;
    if (value != NULL)
    {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        handed[slot] = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

#define SETTER(name, slot) \
    JNIEXPORT void JNICALL Java_com_syvitia_bzbee_magiccarddeluxe_DataLayer_##name(JNIEnv *env, jclass cls, jstring value) \
    { keep(env, slot, value); }

SETTER(setDeviceId, 0)
SETTER(setDeviceModel, 1)
SETTER(setVersionName, 2)
SETTER(setPackageName, 3)
SETTER(setDumpFilePath, 4)

static const char *keys[] = { "GAME_ID", "GAME_SVN_VERSION", "GAME_DUMP_FILE_URL", "GAME_DEVICE_PLATFORM" };

JNIEXPORT jstring JNICALL Java_com_syvitia_bzbee_magiccarddeluxe_DataLayer_GetData(JNIEnv *env, jclass cls, jint key)
{
    const char *value = (key >= 0 && key < 4) ? getenv(keys[key]) : NULL;
    return value != NULL ? (*env)->NewStringUTF(env, value) : NULL;
}
