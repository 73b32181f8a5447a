/*
 * Checks WeChat sign-in from the page's start call to the answer the page receives. Without the
 * SDK shadow, a blank app id or a missing WeChat should each produce an error at once. With the
 * shadow applied per test through @Config, the request is captured instead of sent. answer() then
 * builds the reply and hands it to WXEntryActivity.onResp, which passes it on to WeChatLogin. Each
 * test reads the page call that the shadow WebView evaluated last.
 */
package com.zalrabex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zalrabex.app.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WeChatSignInTest {
    private ShadowWebView web;
    private MainActivity.PageBridge page;

    @Before public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = shadowOf(activity.webView);
        page = (MainActivity.PageBridge) web.getJavascriptInterface(MainActivity.JS_INTERFACE);
    }

    @Test public void pageStartAnswersNotConfiguredOrNotInstalled() {
        // An app id of only spaces counts as not configured, so blank ids are rejected before
        // WeChat's presence is checked.
        page.startWechatSignIn("onWx", "  ");
        assertEquals("onWx('WeChat Sign-In is not configured',null)", web.getLastEvaluatedJavascript());
        // No shadow is applied in this test, and with a non-blank id the expected answer is that
        // WeChat is not installed.
        page.startWechatSignIn("onWx", "wx0123456789");
        assertEquals("onWx('WeChat is not installed',null)", web.getLastEvaluatedJavascript());
    }

    /** Stands in for an installed WeChat: the SDK keeps the request for the test instead of sending it. */
    @Implements(className = "com.tencent.mm.opensdk.openapi.BaseWXApiImplV10")
    public static class ShadowInstalledWeChat {
        /**
         * The field is static because Robolectric creates the shadow instances itself; it holds
         * the last request sent, and each answer() call replaces it.
         */
        static BaseReq sent;
        @Implementation protected boolean isWXAppInstalled() { return true; }
        /**
         * Returning true tells the SDK caller that the send succeeded.
         */
        @Implementation protected boolean sendReq(BaseReq req) { sent = req; return true; }
    }

    /** The test hands WXEntryActivity the answer that WeChat would, with the request's state or another. */
    private String answer(int errCode, String code, boolean sameState) {
        page.startWechatSignIn("onWx", "wx0123456789");
        // The captured request must be a SendAuth.Req asking for snsapi_userinfo; its state is
        // what a valid answer has to echo.
        SendAuth.Req req = (SendAuth.Req) ShadowInstalledWeChat.sent;
        assertEquals("snsapi_userinfo", req.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // When sameState is false the answer carries a different state, which should be rejected
        // as a mismatch.
        resp.state = sameState ? req.state : "zalrabex_login_0";
        // The reply goes straight to onResp, so no intent from WeChat is needed to reach
        // WeChatLogin.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        return web.getLastEvaluatedJavascript();
    }

    @Config(shadows = ShadowInstalledWeChat.class)
    @Test public void weChatAnswerWithCodeReachesPage() {
        // An ERR_OK answer with a non-empty code and the matching state reaches the page as a null
        // error and the code.
        assertEquals("onWx(null,'auth-code-1')", answer(BaseResp.ErrCode.ERR_OK, "auth-code-1", true));
    }

    @Config(shadows = ShadowInstalledWeChat.class)
    @Test public void weChatErrorAnswersReachPage() {
        assertEquals("onWx('WeChat sign-in cancelled',null)", answer(BaseResp.ErrCode.ERR_USER_CANCEL, null, true));
        assertEquals("onWx('WeChat authorization denied',null)", answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null, true));
        // ERR_COMM has no message of its own in these expectations, so the text carries its
        // numeric error code instead.
        assertEquals("onWx('WeChat sign-in failed (-1)',null)", answer(BaseResp.ErrCode.ERR_COMM, null, true));
        // Even under ERR_OK, an empty code counts as a failure, and so does a good code with the
        // wrong state.
        assertEquals("onWx('WeChat sign-in returned empty code',null)", answer(BaseResp.ErrCode.ERR_OK, "", true));
        assertEquals("onWx('WeChat sign-in state mismatch',null)", answer(BaseResp.ErrCode.ERR_OK, "auth-code-2", false));
    }
}
