/*
 * Stand-in for the cocos2d-x engine's native half (the C++ game is not in this tree).
 * Each native method that MainActivity's Java code calls prints its name and arguments
 * to stdout and, when NATIVE_STANDIN_LOG names a file, appends the same line to it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static void say(JNIEnv *env, const char *name, const char *fmt, jstring s, long n) {
    const char *text = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    char line[65536];
    if (text)
        snprintf(line, sizeof line, "%s(%s)\n", name, text);
    else if (fmt)
        snprintf(line, sizeof line, fmt, name, n);
    else
        snprintf(line, sizeof line, "%s()\n", name);
    if (text)
        (*env)->ReleaseStringUTFChars(env, s, text);
    fputs(line, stdout);
    fflush(stdout);
    const char *log = getenv("NATIVE_STANDIN_LOG");
    if (log) {
        FILE *f = fopen(log, "a");
        if (f) {
            fputs(line, f);
            fclose(f);
        }
    }
}

#define NO_ARG(n) JNIEXPORT void JNICALL Java_com_galsatix_spades_free_MainActivity_##n(JNIEnv *env, jclass c) { say(env, #n, NULL, NULL, 0); }
#define STR_ARG(n) JNIEXPORT void JNICALL Java_com_galsatix_spades_free_MainActivity_##n(JNIEnv *env, jclass c, jstring s) { say(env, #n, NULL, s, 0); }
#define INT_ARG(n, T) JNIEXPORT void JNICALL Java_com_galsatix_spades_free_MainActivity_##n(JNIEnv *env, jclass c, T v) { say(env, #n, "%s(%ld)\n", NULL, (long) v); }

NO_ARG(nativeConsentStateReady)
NO_ARG(nativeConsentVerified)
NO_ARG(nativeConsentError)
NO_ARG(nativeMultiplayerNeedsUpdate)
NO_ARG(nativeSelfImageLoaded)
NO_ARG(nativeSelfImageLoadedS)
STR_ARG(cppGamePlayIsLoggedIn)
STR_ARG(nativeUserJson)
STR_ARG(nativeLeaderboardJson)
STR_ARG(nativeStartMultiplayerGame)
STR_ARG(nativeSetMultiplayerState)
STR_ARG(nativeOpponentFind)
STR_ARG(nativeOnPreviousTournamentJson)
INT_ARG(nativeSetMultiplayerGameState, jint)
INT_ARG(nativeOnDeleteAccount, jboolean)
