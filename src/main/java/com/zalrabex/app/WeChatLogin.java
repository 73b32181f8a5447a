/*
 * Runs WeChat OAuth sign-in and hands either an authorization code or an error text to
 * MainActivity through deliverWechatSignIn. start validates and saves the app id, creates and
 * registers the IWXAPI, and sends a SendAuth request tagged with a fresh state. The SDK's reply
 * goes to onResp, which checks that state and maps each error code to a message. All state is
 * static and shared. When the in-memory app id is empty, attach and getApi reload it from private
 * SharedPreferences.
 */
package com.zalrabex.app;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

/**
 * 微信 OAuth（snsapi_userinfo）→ code；应用密钥建议仅在服务端持有。
 * app_id 持久化到 SharedPreferences，进程内静态丢失后可恢复。
 */
public final class WeChatLogin {
    private static final String TAG = "ZalraBexWeChat";
    private static final String PREFS = "zalrabex_wechat";
    private static final String KEY_APP_ID = "app_id";

    /**
     * Held weakly so that this static field does not keep a finished activity alive. Once the
     * activity is collected, deliver drops its results.
     */
    private static WeakReference<MainActivity> actRef;
    private static String appId = "";
    /**
     * start replaces this for each request and falls back to this default when no callback is
     * given.
     */
    private static String callbackName = "__ctWechatSignInCb";
    /**
     * Null until an app id is known. getApi creates it lazily, and start recreates it on every
     * call.
     */
    private static IWXAPI api;
    /** The state of the request that start sent last; onResp accepts a code only with it. */
    private static String pendingState;

    private WeChatLogin() {}

    public static void attach(MainActivity a) {
        actRef = new WeakReference<>(a);
        if (appId == null || appId.isEmpty()) {
            try {
                appId = a.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_APP_ID, "");
            } catch (Exception ignored) {}
        }
    }

    public static IWXAPI getApi(Context ctx) {
        if ((appId == null || appId.isEmpty()) && ctx != null) {
            try { appId = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_APP_ID, ""); } catch (Exception ignored) {}
        }
        // An existing api is reused as it is. Only start builds a new one.
        if (api == null && appId != null && !appId.isEmpty()) {
            api = WXAPIFactory.createWXAPI(ctx.getApplicationContext(), appId, true);
            api.registerApp(appId);
        }
        return api;
    }

    public static void start(MainActivity a, String callback, String appIdRaw) {
        attach(a);
        // The callback is set before the id is checked, so even the not-configured error reaches
        // the requested callback.
        callbackName = (callback == null || callback.isEmpty()) ? "__ctWechatSignInCb" : callback;
        final String id = appIdRaw == null ? "" : appIdRaw.trim();
        if (id.isEmpty()) {
            deliver("WeChat Sign-In is not configured", null);
            return;
        }
        appId = id;
        try {
            // apply writes in the background. The in-memory appId is already set, so nothing in
            // this process waits for the write.
            a.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_APP_ID, appId).apply();
            api = WXAPIFactory.createWXAPI(a.getApplicationContext(), appId, true);
            api.registerApp(appId);
            if (!api.isWXAppInstalled()) {
                deliver("WeChat is not installed", null);
                return;
            }
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // Each request gets a distinct state, for example "zalrabex_login_" followed by the
            // current milliseconds.
            req.state = "zalrabex_login_" + System.currentTimeMillis();
            // Recorded before sendReq, so the reply finds it whenever it arrives.
            pendingState = req.state;
            boolean ok = api.sendReq(req);
            if (!ok) deliver("WeChat sign-in failed to start", null);
        } catch (Exception e) {
            Log.e(TAG, "start: " + e.getMessage());
            deliver(e.getMessage() != null ? e.getMessage() : "WeChat sign-in failed", null);
        }
    }

    public static void onResp(BaseResp resp) {
        if (resp == null) {
            deliver(appId == null || appId.isEmpty() ? "WeChat Sign-In is not configured" : "WeChat sign-in failed", null);
            return;
        }
        // Replies of any other type are ignored and deliver nothing.
        if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH) return; // 只处理登录授权回调
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            SendAuth.Resp r = (SendAuth.Resp) resp;
            // A code counts only when its state is the one start sent; each state is used once.
            String sent = pendingState;
            // The state is cleared before the comparison. A second reply with the same state, or
            // any reply after a mismatch, therefore fails.
            pendingState = null;
            if (sent == null || !sent.equals(r.state)) {
                deliver("WeChat sign-in state mismatch", null);
                return;
            }
            String code = r.code != null ? r.code : "";
            // A matching reply without a code is reported as an error, never as a success.
            if (code.isEmpty()) deliver("WeChat sign-in returned empty code", null);
            else deliver(null, code);
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            deliver("WeChat sign-in cancelled", null);
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
            deliver("WeChat authorization denied", null);
            return;
        }
        // Any other code is reported with its number; for example, errCode -1 gives "WeChat
        // sign-in failed (-1)".
        deliver("WeChat sign-in failed (" + resp.errCode + ")", null);
    }

    private static void deliver(String error, String code) {
        MainActivity a = actRef != null ? actRef.get() : null;
        // With no live activity, the result is only logged and then lost. It is not kept for
        // later.
        if (a == null) {
            Log.w(TAG, "deliver: no activity; err=" + error);
            return;
        }
        a.deliverWechatSignIn(callbackName, error, code);
    }
}
