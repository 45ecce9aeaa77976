/*
 * Covers the launcher screen RequestPermissions on both paths. When both permissions are already
 * held, it opens the game after two seconds without asking. When they are missing, it asks after
 * two seconds and opens the game whatever the answer, with a warning toast on refusal.
 * assertOpensGame checks the ending both paths share.
 */
package com.obriren.android.eggplant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionsTest {
    /**
     * Order matters, since the request is compared element by element.
     */
    private static final String[] BOTH = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static void assertOpensGame(RequestPermissions activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(R.anim.fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPermissionsOpenTheGameAfterTwoSeconds() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BOTH);
        RequestPermissions activity = Robolectric.setupActivity(RequestPermissions.class);
        // 1900 ms then 100 ms brackets the delay: nothing has started just before two seconds, and
        // the game has started at two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Permissions already held are never requested.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertOpensGame(activity);
    }

    @Test
    public void missingPermissionsAreRequestedAndTheAnswerOpensTheGame() {
        for (boolean allow : new boolean[]{false, true}) {
            // ShadowToast is static, so the refusing pass's toast is cleared before the allowing
            // pass checks that there is none.
            ShadowToast.reset();
            RequestPermissions activity = Robolectric.setupActivity(RequestPermissions.class);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(1001, request.requestCode);
            assertArrayEquals(BOTH, request.requestedPermissions);
            // The permission request shows up as a started REQUEST_PERMISSIONS intent. Consuming
            // it here, and checking that nothing else follows, leaves the game start as the next
            // intent for assertOpensGame.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
            assertNull(shadowOf(activity).getNextStartedActivity());
            if (allow) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BOTH);
            }
            // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED.
            activity.onRequestPermissionsResult(1001, BOTH, new int[]{allow ? 0 : -1, allow ? 0 : -1});
            assertEquals(allow ? null : "部分权限未开启游戏可能无法正常启动", ShadowToast.getTextOfLatestToast());
            assertOpensGame(activity);
        }
    }
}
