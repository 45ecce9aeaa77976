/*
 * open() loads the class named in an intent's component and runs it through Robolectric's full
 * setup, so the launch screen and the screen it starts take the same path. start() links the two
 * screens: it idles the main looper, grants whatever permissions were requested and reads the next
 * started intent.
 */
package com.obriren.android.eggplant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * Starts the app as the Android host does, and no more: the manifest's launcher activity, its
 * delay, a user who allows both permissions, and the next screen. Run by its own command only
 * (README); its name keeps it out of surefire's default test pattern.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Two seconds is the delay RequestPermissionsTest pins for the launcher; with less time,
        // neither the permission request nor the next start has happened yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (request != null) {
            System.out.println("Permission request: " + String.join(", ", request.requestedPermissions) + " -> allowed");
            // Granting in the shadow as well as through the callback makes any later permission
            // check by the app pass.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        // When nothing was started this passes null, and open() throws a NullPointerException.
        open(shadowOf(screen).getNextStartedActivity());
    }

    private static Activity open(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Screen: " + type.getSimpleName());
        return activity;
    }
}
