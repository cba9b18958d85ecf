/* Stand-in for the game's native (C++) side: every static native method of AppActivity writes
   "Name(arg1,arg2,...)" and hands it to Cocos2dxActivity.onNativeCall, which keeps and prints it. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

/* sig: one letter per argument: i int, b boolean, s String */
static void call(JNIEnv *e, const char *name, const char *sig, ...) {
    char *line; size_t len;
    FILE *f = open_memstream(&line, &len);
    va_list ap;
    va_start(ap, sig);
    fprintf(f, "%s(", name);
    for (const char *p = sig; *p; p++) {
        if (p != sig) fputc(',', f);
        if (*p == 'i') fprintf(f, "%d", va_arg(ap, int));
        else if (*p == 'b') fputs(va_arg(ap, int) ? "true" : "false", f);
        else {
            jstring s = va_arg(ap, jstring);
            if (!s) { fputs("null", f); continue; }
            const char *u = (*e)->GetStringUTFChars(e, s, NULL);
            fputs(u, f);
            (*e)->ReleaseStringUTFChars(e, s, u);
        }
    }
    va_end(ap);
    fputc(')', f);
    fclose(f);
    jclass k = (*e)->FindClass(e, "org/cocos2dx/lib/Cocos2dxActivity");
    jmethodID m = (*e)->GetStaticMethodID(e, k, "onNativeCall", "(Ljava/lang/String;)V");
    (*e)->CallStaticVoidMethod(e, k, m, (*e)->NewStringUTF(e, line));
    free(line);
}

#define FN(n) JNIEXPORT void JNICALL Java_com_dorderex_SunEra_AppActivity_##n
#define V(n) FN(n)(JNIEnv *e, jclass c) { call(e, #n, ""); }
#define I(n) FN(n)(JNIEnv *e, jclass c, jint a) { call(e, #n, "i", a); }
#define S(n) FN(n)(JNIEnv *e, jclass c, jstring a) { call(e, #n, "s", a); }
#define SS(n) FN(n)(JNIEnv *e, jclass c, jstring a, jstring b) { call(e, #n, "ss", a, b); }
#define IB(n) FN(n)(JNIEnv *e, jclass c, jint a, jboolean b) { call(e, #n, "ib", a, b); }
#define IBS(n) FN(n)(JNIEnv *e, jclass c, jint a, jboolean b, jstring d) { call(e, #n, "ibs", a, b, d); }
#define IBSI(n) FN(n)(JNIEnv *e, jclass c, jint a, jboolean b, jstring d, jint g) { call(e, #n, "ibsi", a, b, d, g); }
#define IBSS(n) FN(n)(JNIEnv *e, jclass c, jint a, jboolean b, jstring d, jstring g) { call(e, #n, "ibss", a, b, d, g); }
#define IBBS(n) FN(n)(JNIEnv *e, jclass c, jint a, jboolean b, jboolean d, jstring g) { call(e, #n, "ibbs", a, b, d, g); }
#define BBS(n) FN(n)(JNIEnv *e, jclass c, jboolean a, jboolean b, jstring d) { call(e, #n, "bbs", a, b, d); }

V(CAEventCloseUserCenter)
I(CAEventLoginStateChanged)
I(CAEventCreditChanged)
I(CAEventCloseLBSByChallenge)
S(CAEventShakeFindUser)
S(CAEventDefaultPageAcceptedChallenge)
S(CAEventDefaultPageInvitedChallenge)
SS(CAEventReceivePush)
IBS(CAAsyncOtherUserInfoCallBack)
IBS(CAAsyncConsumeCreditCallback)
IBS(CAAsyncSetUserKVCallback)
IBS(CAAsyncGetUserKVCallback)
IBS(CAAsyncIsUsedFreeReviveCallback)
IBS(CAAsyncMarkFreeReviveUsedCallback)
IBS(CAAsyncRefreshUserBriefCallback)
IBBS(CAAsyncRankListCallback)
IBS(CAAsyncDrawRankRewardCallback)
IBS(CAAsyncGetRankingAwardCallback)
IBBS(CAAsyncGetRankingBetterAwardCallback)
IBS(CAAsyncTakeAwardsAndGetRankingListCallback)
IBS(CAAsyncGetChallengeRecordListCallback)
V(CAEventAcceptMission)
IBS(CAAsyncIntiveChallengeCallback)
IBS(CAAsyncAcceptChallengeCallback)
IBSI(CAAsyncSubmitScoreCallback)
IBS(CAAsyncGetChallengeRecordCallback)
IBS(CAAsyncGetRecommendedTargetsCallback)
IBS(CAAsyncGetADCallback)
IBS(CAAsyncGetRemoteTimeCallback)
IB(CAShareToSocialResult)
IB(CAShareToOneSocialCallback)
IB(CASharePictureCallback)
IBS(CAAsyncGetRecommendGameListCallback)
S(ADSEventBack)
V(EventApplicationResume)
V(EventApplicationPause)
IBSS(CAAsyncLoadURLImageCallback)
BBS(PurchaseResult)
S(PurchaseQueryCallback)
IBS(CAPurchaseBuyCallback)
IBS(CAPurchaseQueryCallback)
IBS(CAPurchaseBatchQueryCallback)
