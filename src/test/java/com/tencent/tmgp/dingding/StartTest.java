/*
 * Starts the launcher under Robolectric after installing the WeChat and Xianliao apps from stubs,
 * and checks the result: the WeChat registration went out as a broadcast, both apps are seen as
 * installed, and Bugly holds the app ID and the 3000 ms threshold. Other tests call start() to
 * reach the same started state.
 */
package com.tencent.tmgp.dingding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.proguard.z;

import org.cocos2dx.thirdparty.wechat.WXManager;
import org.cocos2dx.thirdparty.xianliao.SGManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.WeChatApp;
import stubs.XianliaoApp;

/** The launcher starts Bugly and registers the app with WeChat and Xianliao. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** Starts the launcher activity with the WeChat and Xianliao stand-ins installed. */
    public static void start() {
        // The apps are installed before the activity is built because MainActivity initialises
        // both managers in onCreate; PAY_SUPPORTED is the value WeChatTest lowers by one to make
        // pay fail.
        WeChatApp.install(WeChatApp.PAY_SUPPORTED);
        XianliaoApp.install();
        // setup() runs create, start and resume, so onCreate has finished when this returns.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void launcherRegistersWeChatAndXianliaoAndStartsBugly() {
        start();
        boolean registered = false;
        // Every broadcast the application sent is scanned for the register action whose content
        // names this app's ID; the |= keeps one match true through the later intents.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            registered |= "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(intent.getAction())
                    && ("weixin://registerapp?appid=" + WXManager.getInstance().getAppID()).equals(intent.getStringExtra("_mmessage_content"));
        }
        // The printed line is only for reading the run's output; nothing checks it.
        System.out.println("Started: WeChat registered " + registered + " as " + WXManager.getInstance().getAppID()
                + "; Xianliao ready " + SGManager.getInstance().isSGAppInstalled() + " as " + SGManager.getInstance().getAppID()
                + "; Bugly app " + CrashReport.getAppID() + ", block threshold " + z.a + " ms");
        assertTrue(registered);
        assertTrue(WXManager.getInstance().isWXAppInstalled());
        assertTrue(SGManager.getInstance().isSGAppInstalled());
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        assertEquals(3000, z.a);
    }
}
