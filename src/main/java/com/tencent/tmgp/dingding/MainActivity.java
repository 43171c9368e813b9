/*
 * Starts the app: on creation it sets up Bugly crash reporting with stall monitoring at the 3000
 * ms threshold, then initialises the WeChat and Xianliao managers with the IDs and secrets held in
 * the constants. Bugly is set up before either SDK, and WXEntryActivity relies on WXManager having
 * been initialised here before WeChat sends any answer back.
 */
package com.tencent.tmgp.dingding;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.thirdparty.wechat.WXManager;
import org.cocos2dx.thirdparty.xianliao.SGManager;

/**
 * 启动界面：开启 Bugly 崩溃和卡顿上报，注册微信和闲聊
 */
public class MainActivity extends Activity {
    // 默认ID和密钥，根据所在工程取值
    private static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    private static final String SG_APP_ID = "YOUR_XIANLIAO_APP_ID";
    private static final String SG_APP_SECRET = "YOUR_XIANLIAO_APP_SECRET";

    // 卡顿阈值，单位毫秒
    private static final long BLOCK_THRESHOLD = 3000;

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        strategy.setEnableBlockCrashMonitor(true);
        strategy.setBlockThresholdTime(BLOCK_THRESHOLD);
        // The strategy must be complete before this call, since it is handed over here; the false
        // argument is initCrashReport's debug-mode flag.
        CrashReport.initCrashReport(getApplicationContext(), BUGLY_APP_ID, false, strategy);

        // Both managers are singletons, so what is set up here is what every later login, share or
        // pay call uses.
        WXManager.getInstance().initWxSDK(this, WX_APP_ID, WX_APP_SECRET);
        SGManager.getInstance().initSGSDK(this, SG_APP_ID, SG_APP_SECRET);
    }
}
