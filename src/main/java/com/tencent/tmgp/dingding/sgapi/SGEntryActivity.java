/*
 * Receives Xianliao SDK callbacks for the game through an ISGAPI built with the app id from
 * SGManager. The launching intent and every later intent go to handleIntent with this activity as
 * the handler. onResp routes share, auth and invite responses to SGManager by type code and then
 * closes the activity.
 */
package com.tencent.tmgp.dingding.sgapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.thirdparty.xianliao.SGManager;
import org.xianliao.im.sdk.api.ISGAPI;
import org.xianliao.im.sdk.api.ISGAPIEventHandler;
import org.xianliao.im.sdk.api.SGAPIFactory;
import org.xianliao.im.sdk.modelbase.BaseReq;
import org.xianliao.im.sdk.modelbase.BaseResp;

public class SGEntryActivity extends Activity implements ISGAPIEventHandler {
    private static final String TAG = "SGEntryActivity";
    private ISGAPI api;

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api must be set here before onNewIntent can use it.
        this.api = SGAPIFactory.createSGAPI(this, SGManager.getInstance().getAppID());
        this.api.handleIntent(getIntent(), this);
    }

    @Override // android.app.Activity
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent rather than the launch
        // one.
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    @Override // org.xianliao.im.sdk.api.ISGAPIEventHandler
    public void onReq(BaseReq baseReq) {
    }

    @Override // org.xianliao.im.sdk.api.ISGAPIEventHandler
    public void onResp(BaseResp baseResp) {
        // Any type other than these three codes is not forwarded, but the activity still finishes.
        switch (baseResp.getType()) {
            case 10001:
                SGManager.getInstance().onShareResp(baseResp);
                break;
            case 10002:
                SGManager.getInstance().onAuthResp(baseResp);
                break;
            case 10003:
                Log.w("HGX:", "command invite");
                SGManager.getInstance().onInviteResp(baseResp);
                break;
        }
        finish();
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
    }
}
