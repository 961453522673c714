/*
 * Runs the app once as the launcher would, outside a test report: main runs the nested Launch
 * class through JUnitCore under Robolectric, prints each failure's trace and exits 0 on success, 1
 * otherwise. Launch sends Android log lines to standard output, resolves the launcher activity
 * from the manifest, takes it through setup, then pause, stop and destroy.
 */
package com.peldera.basketball.tournament;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the app in its host, Android under Robolectric, as the launcher starts it,
 * and prints the app's log lines. mvn -q test-compile exec:java
 */
public class StartGame {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            // Sends every Android log line to the console, so the SDK stubs' lines show.
            ShadowLog.stream = System.out;
            String packageName = RuntimeEnvironment.getApplication().getPackageName();
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
            System.out.println("== starting " + intent.getComponent().getClassName());
            // The class comes from the launch intent by name, so whichever activity the manifest
            // names is the one started.
            Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
            System.out.println("== " + controller.get().getTitle() + " is running; pausing and closing it");
            controller.pause().stop().destroy();
            System.out.println("== closed");
        }
    }
}
