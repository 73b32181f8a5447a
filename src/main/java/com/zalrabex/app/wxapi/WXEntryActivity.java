package com.zalrabex.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zalrabex.app.WeChatLogin;

/** WeChat opens this activity with its answer; the answer goes on to WeChatLogin. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        IWXAPI api = WeChatLogin.getApi(this);
        // No app id known, or not WeChat's intent: onResp(null) answers for that case.
        if (api == null || !api.handleIntent(intent, this)) WeChatLogin.onResp(null);
        finish();
    }

    @Override public void onReq(BaseReq req) {}

    @Override public void onResp(BaseResp resp) {
        WeChatLogin.onResp(resp);
    }
}
