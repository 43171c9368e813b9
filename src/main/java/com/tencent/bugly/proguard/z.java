/*
 * Runs block monitoring and reports blocks as crash records. A user switch and the server strategy
 * flag StrategyBean.h together decide whether monitoring runs. Starting posts a Choreographer
 * frame callback and starts an ad(50, this) sampler, and stopping undoes both. a(long, Map) queues
 * a report on the executor, which waits briefly for the remote strategy sync, builds a y record
 * and then a CrashDetailBean, and stores and uploads it. The monitoring flag and the sampler are
 * read and changed only inside synchronized methods, while the static a is shared by every
 * instance.
 */
package com.tencent.bugly.proguard;

import android.content.Context;
import android.os.Build;

import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.crashreport.common.info.AppInfo;
import com.tencent.bugly.crashreport.common.strategy.StrategyBean;
import com.tencent.bugly.crashreport.crash.CrashDetailBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Bugly: 卡顿检测
 */
public final class z {

    /**
     * Static and so shared across instances; overwritten by the threshold argument of
     * setUserConfig and by StrategyBean.v, and left alone when either is -1.
     */
    public static long a = 3000;

    /**
     * The user switch starts on. monitoring records whether the monitor runs, so startMonitor()
     * and stopMonitor() each act only on a real change.
     */
    private boolean userEnabled = true;
    private boolean monitoring = false;
    /**
     * Created on the first start after a stop and released to null on each stop, so a stopped
     * sampler is never restarted.
     */
    private ad threadStackSampler = null;

    protected final Context context;

    private com.tencent.bugly.crashreport.crash.b crashManager;
    private com.tencent.bugly.crashreport.common.strategy.a strategyManager;
    private com.tencent.bugly.crashreport.common.info.a appInfo;
    /**
     * Used only by a(long, Map), which hands each report to it through b(Runnable).
     */
    private final v executor;

    public z(Context context, com.tencent.bugly.crashreport.crash.b crashManager, com.tencent.bugly.crashreport.common.strategy.a strategyManager, com.tencent.bugly.crashreport.common.info.a appInfo, v executor, BuglyStrategy.a config) {
        this.context = context;
        this.crashManager = crashManager;
        this.strategyManager = strategyManager;
        this.appInfo = appInfo;
        this.executor = executor;
    }

    private synchronized boolean isMonitoring() {
        return this.monitoring;
    }

    /**
     * Both branches call methods that check the monitoring flag first, so asking for the current
     * state again does nothing.
     */
    private synchronized void setMonitoring(boolean monitor) {
        if (monitor) {
            startMonitor();
        } else {
            stopMonitor();
        }
    }

    private synchronized boolean isUserEnabled() {
        return this.userEnabled;
    }

    /**
     * enabled is always applied. A threshold of -1 leaves a unchanged.
     */
    private synchronized void setUserConfig(boolean enabled, long threshold) {
        if (this.userEnabled != enabled) {
            w.a("user change block %b", enabled);
            this.userEnabled = enabled;
        }
        // With a at 3000, a threshold of -1 keeps 3000, and 5000 sets a to 5000 and logs the
        // change.
        if (a != threshold && threshold != -1) {
            w.a("user change block threshold to %d", threshold);
            a = threshold;
        }
    }

    /**
     * 应用用户配置
     */
    public final void a(boolean enabled, long threshold) {
        setUserConfig(enabled, threshold);
        // Monitoring should run only when the server flag h of the strategy singleton and the user
        // switch are both true; for example, server on and user off gives false, which stops a
        // running monitor.
        boolean shouldMonitor = com.tencent.bugly.crashreport.common.strategy.a.a().c().h && isUserEnabled();
        if (shouldMonitor != isMonitoring()) {
            w.a("block changed to %b", shouldMonitor);
            setMonitoring(shouldMonitor);
        }
    }

    public final synchronized void a(StrategyBean strategyBean) {
        // A null strategy carries no server switch or threshold, so nothing changes.
        if (strategyBean == null) {
            return;
        }
        // This only logs. The server flag is compared with the running state, which can differ
        // from it because the user switch is off, so the log may appear with no real server
        // change.
        if (strategyBean.h != isMonitoring()) {
            w.d("server block changed to %b", strategyBean.h);
        }
        // The same rule as the user path: the server flag and the user switch must both be true.
        boolean shouldMonitor = strategyBean.h && isUserEnabled();
        if (shouldMonitor != isMonitoring()) {
            w.a("block changed to %b", shouldMonitor);
            setMonitoring(shouldMonitor);
        }
        // The new value of a is applied after monitoring is started or stopped, and a value of -1
        // keeps the previous one.
        if (strategyBean.v != -1) {
            a = strategyBean.v;
        }
    }

    private synchronized void startMonitor() {
        if (!this.monitoring) {
            w.a("block monitor start");
            this.monitoring = true;
            // Choreographer frame callbacks need API level 16 (JELLY_BEAN), so older devices run
            // only the sampler.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                android.view.Choreographer.getInstance().postFrameCallback(new aa());
            }
            w.a("threadstack dump thread is start");
            // threadStackSampler is set to null on stop, so each start builds a fresh ad(50, this).
            if (this.threadStackSampler == null) {
                this.threadStackSampler = new ad(50, this);
            }
            this.threadStackSampler.a();
        }
    }

    private synchronized void stopMonitor() {
        if (this.monitoring) {
            w.a("block monitor stop");
            this.monitoring = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                android.view.Choreographer.getInstance().removeFrameCallback(new aa());
            }
            w.e("threadstack dump thread is stop");
            // The flag has already been cleared here, so even this early return leaves the monitor
            // marked as stopped.
            if (this.threadStackSampler == null) {
                w.e("threadStackSampler is null, can't stop");
                return;
            }
            this.threadStackSampler.b();
            this.threadStackSampler = null;
        }
    }

    /**
     * Sleeps the calling thread for 3000 ms, the same as the default a. Called on the main
     * thread, this makes a test block. An interrupt ends the sleep early.
     */
    public static void a() {
        try {
            w.a("try main sleep for make a test block! sleep 3s");
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        } catch (Throwable th) {
            // The stack trace is printed only when w.a(th) returns false; the same pattern is used
            // in every catch block below.
            if (!w.a(th)) {
                th.printStackTrace();
            }
        }
    }

    public final void a(final long blockTime, final Map<String, String> extras) {
        // The report runs on the executor, off the caller's thread. Every Throwable is caught inside the
        // Runnable, so none escapes the worker.
        this.executor.b(new Runnable() {
            public final void run() {
                try {
                    w.a("found visiable block, start to process!");
                    // The context here is the outer field captured by the anonymous Runnable, not
                    // a parameter.
                    a(context, blockTime, extras);
                } catch (Throwable th) {
                    if (!w.a(th)) {
                        th.printStackTrace();
                    }
                    w.e("handle anr error %s", th.getClass().toString());
                }
            }
        });
    }

    /**
     * 上报卡顿
     */
    protected final boolean a(Context context, long blockTime, Map<String, String> extras) {
        this.strategyManager.c();
        // Polls strategyManager.b() every 500 ms, at most 6 times (about 3000 ms). An interrupt is printed
        // and the count still advances.
        if (!this.strategyManager.b()) {
            w.e("waiting for remote sync");
            int i = 0;
            do {
                if (this.strategyManager.b()) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The counter runs 500, 1000 … 3000, so the loop ends after the sixth sleep at the
                // latest, or sooner once b() reports success.
                i += 500;
            } while (i < 3000);
        }
        // Fields of y: b holds the block time, a the value from AppInfo.c(context), c and d the
        // fixed message, f the extras, and e the main-thread stack.
        y blockReportData = new y();
        blockReportData.b = blockTime;
        blockReportData.a = AppInfo.c(context);
        blockReportData.c = "your app has occur a block exception. you can check the thread stack to slove your problem.";
        blockReportData.d = "your app has occur a block exception. you can check the thread stack to slove your problem.";
        blockReportData.f = extras;
        if (extras != null) {
            for (String str : extras.keySet()) {
                // If several keys start with "main(", the last one met in iteration wins. If none
                // match, e keeps its default, and the stack-derived fields in buildCrashDetail are
                // not set.
                if (str.startsWith("main(")) {
                    blockReportData.e = extras.get(str);
                }
            }
        }
        // There are three outcomes. With no sync, the block is printed locally with a null bean
        // and false is returned. With sync but the server flag off, false is returned with nothing
        // printed. Otherwise a bean is built, stored, printed and uploaded, and true is returned.
        if (!this.strategyManager.b()) {
            w.e("crash report sync remote fail, will not upload to Bugly , print local for helpful!");
            com.tencent.bugly.crashreport.crash.b.a("Block", com.tencent.bugly.proguard.a.b(), blockReportData.a, null, blockReportData.d, null);
            return false;
        } else if (!this.strategyManager.c().h) {
            w.d("Block Report is closed!");
            return false;
        } else {
            w.a("found visible block, start to upload!");
            CrashDetailBean crashDetailBean = buildCrashDetail(blockReportData);
            com.tencent.bugly.crashreport.crash.c.a().a(crashDetailBean);
            // Whether the store succeeded is judged only from crashDetailBean.a being non-negative
            // after the call above; either way, processing goes on.
            if (crashDetailBean.a >= 0) {
                w.a("backup block record success!");
            } else {
                w.d("backup block record fail!");
            }
            com.tencent.bugly.crashreport.crash.b.a("Block", com.tencent.bugly.proguard.a.b(), blockReportData.a, null, blockReportData.d, crashDetailBean);
            // The call with 3000 and true runs only when crashManager.a returns false. b(bean) follows in
            // both cases.
            if (!this.crashManager.a(crashDetailBean)) {
                this.crashManager.a(crashDetailBean, 3000, true);
            }
            this.crashManager.b(crashDetailBean);
            return true;
        }
    }

    /**
     * 获取crash详情
     */
    private CrashDetailBean buildCrashDetail(y blockReportData) {
        // Every assignment sits in one try block, so a Throwable partway leaves the later fields
        // unset, and the partly filled bean is still returned.
        CrashDetailBean crashDetailBean = new CrashDetailBean();
        try {
            crashDetailBean.B = com.tencent.bugly.crashreport.common.info.b.h();
            crashDetailBean.C = com.tencent.bugly.crashreport.common.info.b.f();
            crashDetailBean.D = com.tencent.bugly.crashreport.common.info.b.j();
            crashDetailBean.E = this.appInfo.o();
            crashDetailBean.F = this.appInfo.n();
            crashDetailBean.G = this.appInfo.p();
            crashDetailBean.w = com.tencent.bugly.proguard.a.a(this.context, com.tencent.bugly.crashreport.crash.c.d, (String) null);
            crashDetailBean.x = x.a(true);
            crashDetailBean.b = 7;
            crashDetailBean.e = this.appInfo.g();
            crashDetailBean.f = this.appInfo.i;
            crashDetailBean.g = this.appInfo.v();
            crashDetailBean.m = this.appInfo.f();
            crashDetailBean.n = "BLOCK_EXCEPTION";
            crashDetailBean.o = blockReportData.c;
            crashDetailBean.q = blockReportData.e;
            crashDetailBean.N = new HashMap<>();
            crashDetailBean.N.put("BUGLY_CR_01", blockReportData.d);
            // If blockReportData.e is null, this line throws, and p, r, u and the fields after it
            // stay unset.
            int indexOf = crashDetailBean.q.indexOf("\n");
            // For a stack "Thread.sleep\n\tat ...", p becomes "Thread.sleep". With no newline, or
            // a newline at index 0, p becomes "GET_FAIL".
            crashDetailBean.p = indexOf > 0 ? crashDetailBean.q.substring(0, indexOf) : "GET_FAIL";
            crashDetailBean.r = blockReportData.b;
            crashDetailBean.u = com.tencent.bugly.proguard.a.c(crashDetailBean.q.getBytes());
            crashDetailBean.y = blockReportData.f;
            crashDetailBean.z = this.appInfo.d;
            crashDetailBean.A = "main(1)";
            crashDetailBean.H = this.appInfo.x();
            crashDetailBean.h = this.appInfo.u();
            crashDetailBean.i = this.appInfo.G();
            crashDetailBean.K = this.appInfo.l;
            crashDetailBean.L = this.appInfo.a;
            crashDetailBean.M = this.appInfo.n;
            crashDetailBean.O = this.appInfo.D();
            crashDetailBean.P = this.appInfo.E();
            crashDetailBean.Q = this.appInfo.y();
            crashDetailBean.R = this.appInfo.C();
        } catch (Throwable th) {
            if (!w.a(th)) {
                th.printStackTrace();
            }
        }
        return crashDetailBean;
    }
}
