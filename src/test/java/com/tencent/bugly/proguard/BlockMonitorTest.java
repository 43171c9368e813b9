/*
 * Tests the block monitor through Bugly. Each test first starts the launcher, then reaches the
 * monitor instance held by Bugly's crash manager through reflection and drives it with server
 * strategies, a test block and direct report calls. The checks cover when monitoring switches on
 * or off, which value z.a ends up with, how long testBlockCrash stalls, and which block records
 * Bugly writes to its crash table.
 */
package com.tencent.bugly.proguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Parcel;

import com.tencent.bugly.CrashModule;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.common.strategy.StrategyBean;
import com.tencent.bugly.crashreport.crash.CrashDetailBean;
import com.tencent.bugly.crashreport.crash.c;
import com.tencent.tmgp.dingding.StartTest;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The project's block monitor z, created and driven by Bugly as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class BlockMonitorTest {
    /** The z that Bugly's crash manager created at the app's start. */
    private static z monitor() throws Exception {
        // t is a private field, so it is read through reflection from the instance c.a() returns;
        // it is read after StartTest.start() has run.
        Field field = c.class.getDeclaredField("t");
        field.setAccessible(true);
        return (z) field.get(c.a());
    }

    private static boolean monitoring(z monitor) throws Exception {
        // monitoring is private, so reflection is the only way these tests can see whether the
        // monitor is running.
        Field field = z.class.getDeclaredField("monitoring");
        field.setAccessible(true);
        return field.getBoolean(monitor);
    }

    /**
     * Sets only h and v from the arguments; every other field keeps StrategyBean's defaults.
     */
    private static StrategyBean server(boolean block, long threshold) {
        StrategyBean bean = new StrategyBean();
        bean.h = block;
        bean.v = threshold;
        return bean;
    }

    @Test
    public void serverStrategyStartsAndStopsMonitoringAndSetsTheThreshold() throws Exception {
        StartTest.start();
        z monitor = monitor();
        // A strategy of true and 2000 is expected to start monitoring and move z.a from the app's
        // 3000 to 2000.
        CrashModule.getInstance().onServerStrategyChanged(server(true, 2000));
        assertTrue(monitoring(monitor));
        assertEquals(2000, z.a);
        monitor.a((StrategyBean) null); // no server strategy: nothing changes
        assertTrue(monitoring(monitor));
        assertEquals(2000, z.a);
        // Switching off with -1 leaves z.a at 2000, so a threshold of -1 never overwrites the
        // stored one.
        CrashModule.getInstance().onServerStrategyChanged(server(false, -1));
        assertFalse(monitoring(monitor));
        assertEquals(2000, z.a);
    }

    @Test
    public void testBlockCrashBlocksAboutThreeSeconds() {
        StartTest.start();
        // The call is timed from outside; the window allows 3000 ms plus up to a second of slack
        // for a slow runner.
        long start = System.currentTimeMillis();
        CrashReport.testBlockCrash();
        long blocked = System.currentTimeMillis() - start;
        assertTrue("blocked " + blocked + " ms", blocked >= 3000 && blocked < 4000);
    }

    /** The block records Bugly stored, read back from its crash table. */
    private static Map<String, CrashDetailBean> storedBlocks() {
        // Records are keyed by q, so two records with the same q collapse into the last one read.
        Map<String, CrashDetailBean> blocks = new HashMap<>();
        Cursor cursor = o.a().a("t_cr", null, null, null, null, true);
        while (cursor.moveToNext()) {
            // Each row's _dt blob is a parcelled CrashDetailBean; unmarshall followed by
            // setDataPosition(0) is needed before createFromParcel can read it from the start.
            byte[] data = cursor.getBlob(cursor.getColumnIndex("_dt"));
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            CrashDetailBean bean = CrashDetailBean.CREATOR.createFromParcel(parcel);
            // The Parcel is recycled only after the bean has been built from it.
            parcel.recycle();
            blocks.put(bean.q, bean);
        }
        cursor.close();
        return blocks;
    }

    @Test
    public void blockIsPrintedLocallyUntilSyncedThenStoredAsBlockException() throws Exception {
        StartTest.start();
        z monitor = monitor();
        // The extras value copies the shape of a thread dump, a first line main followed by
        // at-lines from the current stack, and that full text is what the stored record is later
        // looked up by.
        StringBuilder stack = new StringBuilder("main");
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) stack.append("\n at ").append(element);
        Map<String, String> extras = Collections.singletonMap("main(1)", stack.toString());
        assertFalse(monitor.a(monitor.context, 5000, extras)); // no strategy synced from the server

        // Bugly's entry for the server's answer; 2.2.0 never reads the block switch from it.
        av answer = new av();
        // a, b and c are all set to true in one chained assignment, and h gets the current time
        // before the answer is stored.
        answer.a = answer.b = answer.c = true;
        answer.h = System.currentTimeMillis();
        com.tencent.bugly.crashreport.common.strategy.a.a().a(answer);
        com.tencent.bugly.crashreport.common.strategy.a.a().c().h = true;
        // With the answer stored and h set on c()'s strategy, the same call that was refused now
        // returns true.
        assertTrue(monitor.a(monitor.context, 5000, extras));
        // A dump of only the word main is still accepted; its record is stored with p set to
        // GET_FAIL rather than main, as checked below.
        assertTrue(monitor.a(monitor.context, 5000, Collections.singletonMap("main(1)", "main")));

        Map<String, CrashDetailBean> stored = storedBlocks();
        CrashDetailBean block = stored.get(stack.toString());
        // The full-stack record keeps the 5000 passed to a as r and the dump's first line main as
        // p, with b 7 and n BLOCK_EXCEPTION.
        assertEquals(7, block.b);
        assertEquals("BLOCK_EXCEPTION", block.n);
        assertEquals("main", block.p);
        assertEquals(5000, block.r);
        assertEquals("GET_FAIL", stored.get("main").p);
    }
}
