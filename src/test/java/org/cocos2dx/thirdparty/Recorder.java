/*
 * Implements all four listener interfaces for tests and records each callback as a string, so a
 * test can wait for a result by its prefix, for example loginSuccess WECHAT followed by the
 * message. Callbacks may arrive from other threads, so the list is a CopyOnWriteArrayList, and
 * await drives the main looper so that results posted to it, such as onPostExecute, are delivered.
 */
package org.cocos2dx.thirdparty;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The engine's side of the listeners: records each callback as "name PLATFORM message". */
public class Recorder implements ThirdParty.OnLoginListener, ThirdParty.OnShareListener,
        ThirdParty.OnPayListener, ThirdParty.OnInviteListener {
    public final List<String> calls = new CopyOnWriteArrayList<>();

    /** Runs the main looper until a callback starting with prefix arrives, and returns it. */
    public String await(String prefix) throws InterruptedException {
        // Polls at most 200 times with a 25 ms sleep each time, about 5 seconds plus idling time,
        // before failing with the calls seen so far.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Earlier calls stay in the list, so a prefix that matched once matches again at once;
            // the tests use a distinct prefix for each wait.
            for (String call : calls) {
                if (call.startsWith(prefix)) return call;
            }
            Thread.sleep(25);
        }
        fail("no " + prefix + " in " + calls);
        // fail throws, so this return is never reached; it is there only because the method must
        // return a value.
        return null;
    }

    public void onLoginStart(ThirdParty.PLATFORM platform, String msg) { calls.add("loginStart " + platform + " " + msg); }
    public void onLoginSuccess(ThirdParty.PLATFORM platform, String msg) { calls.add("loginSuccess " + platform + " " + msg); }
    public void onLoginCancel(ThirdParty.PLATFORM platform, String msg) { calls.add("loginCancel " + platform + " " + msg); }
    public void onLoginFail(ThirdParty.PLATFORM platform, String msg) { calls.add("loginFail " + platform + " " + msg); }
    /**
     * eCode is left out of the record, so the tests cannot tell completions apart by their code.
     */
    public void onComplete(ThirdParty.PLATFORM platform, int eCode, String msg) { calls.add("complete " + platform + " " + msg); }
    public void onCancel(ThirdParty.PLATFORM platform) { calls.add("cancel " + platform); }
    public void onError(ThirdParty.PLATFORM platform, String msg) { calls.add("error " + platform + " " + msg); }
    public void onPaySuccess(ThirdParty.PLATFORM platform, String msg) { calls.add("paySuccess " + platform + " " + msg); }
    public void onPayFail(ThirdParty.PLATFORM platform, String msg) { calls.add("payFail " + platform + " " + msg); }
    public void onInviteResp(ThirdParty.PLATFORM platform, String msg) { calls.add("invite " + platform + " " + msg); }
}
