/*
 * Receives WeChat's results. Whenever WeChat starts this activity or delivers to it again, the
 * intent goes to WXManager's handleIntent with this activity as the handler, which calls back
 * onReq or onResp. onResp routes login and share answers back into WXManager and then closes the
 * activity, so it never stays on screen.
 */
package com.tencent.tmgp.dingding.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.thirdparty.wechat.WXManager;

/**
 * The WeChat open SDK delivers login and share results to an activity with this package and class
 * name, so both must stay as they are.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    /**
     * Requests that WeChat starts are ignored; only responses are acted on.
     */
    @Override // com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
    public void onReq(BaseReq baseReq) {
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WXManager's api was registered at start and checks that the intent comes from WeChat.
        WXManager.getInstance().handleIntent(getIntent(), this);
    }

    /**
     * Handles a later delivery when this activity instance is reused instead of being created
     * again.
     */
    @Override // android.app.Activity
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest intent.
        setIntent(intent);
        WXManager.getInstance().handleIntent(intent, this);
    }

    @Override // com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
    public void onResp(BaseResp resp) {
        // Any response type other than login or share only reaches this log line before the
        // activity closes.
        Log.w(TAG, "onResp, type = " + resp.getType() + ", errCode = " + resp.errCode);
        // Login answers go to onAuthResp and share answers to onShareResp; finish() runs for every
        // response.
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                WXManager.getInstance().onAuthResp(resp);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                WXManager.getInstance().onShareResp(resp);
                break;
        }
        finish();
    }
}
