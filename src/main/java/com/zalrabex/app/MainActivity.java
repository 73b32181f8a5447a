package com.zalrabex.app;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * The launcher: a full-screen WebView showing the web client, with one JavaScript interface
 * object for the page, and a native speaker button over it while a voice room call is active.
 */
public class MainActivity extends Activity {
    /** The web client. It and its server are outside this app. */
    static final String WEB_CLIENT_URL = "https://app.zalrabex.com/";
    static final String JS_INTERFACE = "ZalraBexNative";
    static final String PUSH_TOKEN_CALLBACK = "__ctPushTokenCb";

    /** Page function that gets the Google sign-in answer; set by StoreServices.startGoogleSignIn. */
    String googleSignInCallback;
    /** Route for an active call: built-in speaker when true, earpiece when false. */
    boolean voiceRoomSpeakerPreferred;

    WebView webView;
    Button speakerButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotifyChannels.ensure(this);
        WeChatLogin.attach(this);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new PageBridge(), JS_INTERFACE);
        webView.setWebViewClient(new WebViewClient() {
            @Override public void onPageFinished(WebView view, String url) {
                StoreServices.injectStoredPushToken(MainActivity.this);
            }
        });

        speakerButton = new Button(this);
        speakerButton.setVisibility(View.GONE);
        speakerButton.setOnClickListener(new VoiceRoomSpeakerListener(this));

        FrameLayout root = new FrameLayout(this);
        root.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(speakerButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        setContentView(root);
        webView.loadUrl(WEB_CLIENT_URL);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!StoreServices.handleActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The page's calls. They arrive on a WebView thread, and the work is done on the UI thread. */
    class PageBridge {
        @JavascriptInterface public void startGoogleSignIn(String callback) {
            runOnUiThread(() -> StoreServices.startGoogleSignIn(MainActivity.this, callback));
        }

        @JavascriptInterface public void startWechatSignIn(String callback, String appId) {
            runOnUiThread(() -> WeChatLogin.start(MainActivity.this, callback, appId));
        }

        @JavascriptInterface public void refreshPushToken() {
            runOnUiThread(() -> StoreServices.refreshPushToken(MainActivity.this));
        }

        @JavascriptInterface public void setCallActive(boolean active) {
            runOnUiThread(() -> MainActivity.this.setCallActive(active));
        }
    }

    void deliverGoogleSignIn(String error, String idToken) {
        callPage(googleSignInCallback, error, idToken);
    }

    void deliverWechatSignIn(String callback, String error, String code) {
        callPage(callback, error, code);
    }

    void reportPushUnavailable(String reason) {
        callPage(PUSH_TOKEN_CALLBACK, reason, null);
    }

    /**
     * Calls the page's global function with two arguments, each a JS string or null. Every caller
     * is already on the UI thread: PageBridge, the WebViewClient and WXEntryActivity.
     */
    private void callPage(String function, String first, String second) {
        webView.evaluateJavascript(function + "(" + jsString(first) + "," + jsString(second) + ")", null);
    }

    private static String jsString(String s) {
        if (s == null) return "null";
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n") + "'";
    }

    private void setCallActive(boolean active) {
        Intent service = new Intent(this, GroupCallService.class);
        if (active) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(service);
            else startService(service);
            prepareAudioForCall(voiceRoomSpeakerPreferred);
            speakerButton.setVisibility(View.VISIBLE);
            refreshVoiceRoomSpeakerButton();
        } else {
            stopService(service);
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) am.clearCommunicationDevice();
            am.setMode(AudioManager.MODE_NORMAL);
            speakerButton.setVisibility(View.GONE);
        }
    }

    /** Puts audio in call mode, routed to the built-in speaker or the earpiece. */
    void prepareAudioForCall(boolean speaker) {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int type = speaker ? AudioDeviceInfo.TYPE_BUILTIN_SPEAKER : AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
            for (AudioDeviceInfo device : am.getAvailableCommunicationDevices()) {
                if (device.getType() == type && am.setCommunicationDevice(device)) return;
            }
        }
        am.setSpeakerphoneOn(speaker);
    }

    void refreshVoiceRoomSpeakerButton() {
        speakerButton.setText(voiceRoomSpeakerPreferred ? "Speaker" : "Earpiece");
    }

    /** A short text naming the current call route, for the log. */
    String describeCommunicationDevice(AudioManager am) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AudioDeviceInfo device = am.getCommunicationDevice();
            if (device != null) return device.getProductName() + " (type " + device.getType() + ")";
        }
        return am.isSpeakerphoneOn() ? "speakerphone" : "earpiece";
    }
}
