/*
 * Checks that starting the launcher sets z.a to the app's 3000 ms threshold and that Bugly's later
 * start keeps that value. z.a is set to 1 first, so the first assertion can only pass if the start
 * wrote the value.
 */
package com.tencent.bugly.proguard;

import static org.junit.Assert.assertEquals;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tmgp.dingding.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's Bugly strategy reaches z. Bugly starts once per JVM, and surefire gives each test
 * class its own, so the start here is Bugly's first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBlockStrategyTest {
    @Test
    public void appStrategySetsTheThresholdAndMinusOneLeavesIt() {
        z.a = 1;
        StartTest.start();
        assertEquals(3000, z.a);
        CrashReport.startCrashReport(); // Bugly hands z the user switch with threshold -1
        assertEquals(3000, z.a);
    }
}
