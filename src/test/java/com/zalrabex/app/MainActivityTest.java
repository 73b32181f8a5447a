/*
 * Drives MainActivity under Robolectric and checks what the page would receive. Each test builds
 * and sets up the activity, takes the PageBridge registered on its WebView, and calls it, or the
 * activity's deliver and report methods, as the page would. It then reads the last script the
 * shadow WebView evaluated. Every answer goes through callPage, so that string shows the exact
 * function call and quoting.
 */
package com.zalrabex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ShadowWebView web;
    private MainActivity.PageBridge page;

    @Before public void start() {
        // setup() takes the activity through onCreate to resume, so the channels, the bridge and
        // the first loadUrl all exist before any test body runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = shadowOf(activity.webView);
        page = (MainActivity.PageBridge) web.getJavascriptInterface(MainActivity.JS_INTERFACE);
    }

    @Test public void startCreatesMessageChannelsAndLoadsWebClient() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("crosstalk_messages_v2").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("crosstalk_messages").getImportance());
        assertEquals(MainActivity.WEB_CLIENT_URL, web.getLastLoadedUrl());
    }

    @Test public void googleSignInAnswersUnavailableToDefaultOrNamedCallback() {
        // An empty callback name sends the answer to __ctGoogleSignInCb, while a named one is used
        // as given; either way the expected answer is an error with a null token.
        page.startGoogleSignIn("");
        assertEquals("__ctGoogleSignInCb('Google sign-in is not available in this build',null)",
                web.getLastEvaluatedJavascript());
        page.startGoogleSignIn("onGoogle");
        assertEquals("onGoogle('Google sign-in is not available in this build',null)",
                web.getLastEvaluatedJavascript());
    }

    @Test public void pushTokenRefreshAndPageLoadReportNoFcm() {
        page.refreshPushToken();
        assertEquals("__ctPushTokenCb('china_build_no_fcm',null)", web.getLastEvaluatedJavascript());
        // This call leaves a different last script, so the next assertion passes only if
        // onPageFinished itself evaluates the no-FCM report again.
        activity.reportPushUnavailable("other");
        web.getWebViewClient().onPageFinished(activity.webView, MainActivity.WEB_CLIENT_URL);
        assertEquals("__ctPushTokenCb('china_build_no_fcm',null)", web.getLastEvaluatedJavascript());
    }

    @Test public void answersQuoteQuotesAndBackslashes() {
        // The Java literal is it's a \ path; jsString doubles the backslash and escapes the quote,
        // giving 'it\'s a \\ path', and the null code becomes bare null.
        activity.deliverWechatSignIn("cb", "it's a \\ path", null);
        assertEquals("cb('it\\'s a \\\\ path',null)", web.getLastEvaluatedJavascript());
    }
}
