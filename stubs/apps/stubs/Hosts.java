// Test-side glue for the host stand-ins: what the Android system would do between two apps.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class Hosts {
    private Hosts() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void install(String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[] {signature};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** The next activity intent started for packageName; others started before it are dropped. */
    static Intent nextStarted(String packageName) {
        Intent intent;
        // Implicit intents, with no component, are dropped here rather than resolved as the system
        // would.
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && packageName.equals(intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    /** Starts the app's activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static void deliver(Intent intent) {
        try {
            // Always a new instance, unlike the system, which honours launch modes and
            // onNewIntent.
            Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent(), e);
        }
    }
}
