/*
 * Receives WeChat pay results through the OpenSDK. The api is built with the app id from
 * WXManager, and the launch intent and every later intent are passed to handleIntent with this
 * activity as the handler. onResp forwards only pay responses to WXManager and then closes the
 * activity; incoming requests are ignored.
 */
package com.tencent.tmgp.dingding.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.thirdparty.wechat.WXManager;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";
    private IWXAPI api;

    /**
     * Requests from WeChat are ignored; this activity acts only on responses.
     */
    @Override // com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
    public void onReq(BaseReq baseReq) {
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        Log.w("HGX:", "WXPayEntryActivity onCreate");
        super.onCreate(savedInstanceState);
        String wxAppId = WXManager.getInstance().getAppID();
        Log.w(TAG, "appID = " + wxAppId);
        // The third argument of createWXAPI is checkSignature, set to true here.
        this.api = WXAPIFactory.createWXAPI(this, wxAppId, true);
        this.api.handleIntent(getIntent(), this);
        Log.w("HGX:", "WXPayEntryActivity onCreate end");
    }

    @Override // android.app.Activity
    protected void onNewIntent(Intent intent) {
        Log.w("HGX:", "WXPayEntryActivity onNewIntent");
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that
        // launched the activity.
        setIntent(intent);
        this.api.handleIntent(intent, this);
        Log.w("HGX:", "WXPayEntryActivity onNewIntent end");
    }

    @Override // com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
    public void onResp(BaseResp resp) {
        Log.w("HGX:", "WXPayEntryActivity onResp");
        // The error code is logged for every response before the type check, so non-pay responses
        // appear in the log too.
        Log.w(TAG, "onPayFinish, errCode = " + resp.errCode);
        // Only the WeChat pay response reaches WXManager, and finish() runs for every response.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WXManager.getInstance().onPayResp(resp);
        }
        finish();
        Log.w("HGX:", "WXPayEntryActivity onResp end");
    }
}
