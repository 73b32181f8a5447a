package com.zalrabex.app;

import android.content.Intent;

/** No Google Play services in the China distribution: native Google sign-in is stubbed off
 *  and FCM is unavailable. */
class StoreServices {
    static void startGoogleSignIn(MainActivity activity, String callback) {
        // The callback is stored before the immediate error reply. A null or empty callback falls
        // back to the default name.
        activity.googleSignInCallback = (callback == null || callback.isEmpty()) ? "__ctGoogleSignInCb" : callback;
        activity.deliverGoogleSignIn("Google sign-in is not available in this build", null);
    }
    static void refreshPushToken(MainActivity activity) {
        activity.reportPushUnavailable("china_build_no_fcm");
    }
    static void injectStoredPushToken(MainActivity activity) {
        activity.reportPushUnavailable("china_build_no_fcm");
    }
    static boolean handleActivityResult(MainActivity activity, int requestCode, int resultCode, Intent data) {
        // false tells the caller the result was not consumed here.
        return false; // no Play sign-in results in the China build
    }
}
