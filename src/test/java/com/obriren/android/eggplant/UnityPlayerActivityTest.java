/*
 * Runs UnityPlayerActivity on an 800 by 480 landscape screen and checks what it hands on. That
 * covers lifecycle, input and memory calls to the player (read back from the UnityPlayer log tag),
 * the game's calls into the app, and the splash started for result with its countdown. It also
 * covers the banner added after splashFinish and rebuilt on rotation, and reward callbacks. Ad
 * answers are posted to the main looper, so tests idle it before checking, and the static
 * StubAdNetwork.failing picks which requests get no ad.
 */
package com.obriren.android.eggplant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.StubAdNetwork;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity game;

    @Before
    public void setUp() {
        // mdpi makes one dp one pixel, so the screen is exactly 800 by 480 pixels and the banner
        // sizes below are exact.
        RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi");
        // setup() takes the activity through create, start and resume, which is why the player log
        // begins with start and resume.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        game = controller.get();
    }

    @After
    public void tearDown() {
        // The set is static and outlives the test, so a failure added in one test would otherwise
        // reach later tests.
        StubAdNetwork.failing.clear();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<String> unityLog() {
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** The banner's root container: the last view added to the content. */
    private FrameLayout bannerRoot() {
        ViewGroup content = game.findViewById(android.R.id.content);
        // With no banner, the last child is the UnityPlayer, which extends FrameLayout. The cast
        // still holds, and the tests use instanceof UnityPlayer to mean there is no banner.
        return (FrameLayout) content.getChildAt(content.getChildCount() - 1);
    }

    private boolean bannerShown() {
        View root = bannerRoot();
        // A banner counts as shown only when its first child's first child is a NativeAdContainer.
        return !(root instanceof UnityPlayer) && ((ViewGroup) ((ViewGroup) root).getChildAt(0)).getChildAt(0) instanceof NativeAdContainer;
    }

    /** _StartMain opens the splash; it runs until it ends and its result goes back to the game. */
    private void runSplash() {
        game._StartMain();
        // Robolectric records the start without launching it, so the splash is built by hand from
        // the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, started.intent).setup().get();
        // 5000 ms covers the splash ad's five-second countdown.
        idle(5000);
        assertTrue(splash.isFinishing());
        assertEquals("splashFinish", shadowOf(splash).getResultIntent().getStringExtra("result"));
        // Hands the splash's result back through onActivityResult, which is what adds the banner;
        // the idle then runs its posted ad load.
        shadowOf(game).receiveResult(started.intent, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
        idle(0);
    }

    @Test
    public void gameScreenHandsEventsToThePlayer() {
        assertTrue(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        assertEquals(800, game.mWidth);
        assertEquals(480, game.mHeight);
        game.onWindowFocusChanged(true);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        // onTouchEvent and onGenericMotionEvent each forward the event, giving two MotionEvent
        // entries.
        game.onTouchEvent(touch);
        game.onGenericMotionEvent(touch);
        // Three memory calls give only two lowMemory entries, so one of them is not passed on.
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        game.onLowMemory();
        // Switching to portrait reaches the player as orientation=1, which is
        // Configuration.ORIENTATION_PORTRAIT.
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("start", "resume", "windowFocusChanged true", "injectEvent KeyEvent",
                "injectEvent MotionEvent", "injectEvent MotionEvent", "lowMemory", "lowMemory",
                "configurationChanged orientation=1", "pause", "stop", "destroy"), unityLog());
    }

    @Test
    public void gameCallsReachTheApp() {
        game._StartMain();
        // Starting the game tells it to hide its jump button.
        assertTrue(unityLog().contains("UnitySendMessage AndroidManager ShowJumpButton false"));
        ShadowActivity.IntentForResult splash = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(SplashActivity.class.getName(), splash.intent.getComponent().getClassName());
        assertEquals(7658900, splash.requestCode);
        // A second call starts no further splash.
        game._StartMain();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        game._JumpToWeb();
        assertEquals("模拟跳转OPPO超休闲", ShadowToast.getTextOfLatestToast());
        assertEquals(800f, game.getWidthPixels(), 0f);
        assertEquals(480f, game.getHeightPixels(), 0f);
        game.forceOrientationPortrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        game.forceOrientationLandscape();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        // Robolectric's clock stands still between idles, so both reads agree.
        assertEquals(SystemClock.elapsedRealtime(), game.elapsedRealtime());
    }

    @Test
    public void splashAdShowsCountsDownAndTheBannerFollows() {
        game._StartMain();
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, started.intent).setup().get();
        idle(0);
        ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((ViewGroup) root.getChildAt(0)).getChildAt(0) instanceof NativeAdContainer);
        // The skip text is the root's second child, after the ad's frame.
        TextView skip = (TextView) root.getChildAt(1);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("跳过 5", skip.getText().toString());
        // Ticks come once a second starting from 5, so after 4000 ms the label reads 1.
        idle(4000);
        assertEquals("跳过 1", skip.getText().toString());
        assertTrue(!splash.isFinishing());
        // At 5000 ms the countdown ends, the ad is dismissed and the splash finishes.
        idle(1000);
        assertTrue(splash.isFinishing());
        shadowOf(game).receiveResult(started.intent, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
        idle(0);
        assertTrue(bannerShown());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bannerRoot().getLayoutParams();
        // A sixth of 800 by a seventh of 480 in integer pixels gives 133 by 68, anchored bottom
        // left.
        assertEquals(800 / 6, params.width);
        assertEquals(480 / 7, params.height);
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, params.gravity);
    }

    @Test
    public void splashErrorStillEndsTheSplashAndOnlyItsResultShowsTheBanner() {
        // A null result and a result other than splashFinish must both leave the content without a
        // banner.
        game.onActivityResult(game.SPLASH_REQ_CODE, 666, null);
        game.onActivityResult(game.SPLASH_REQ_CODE, 666, new Intent().putExtra("result", "other"));
        idle(0);
        assertTrue(bannerRoot() instanceof UnityPlayer);
        // With neither a native nor a splash ad, the splash still ends with splashFinish, and the
        // banner root is still added.
        StubAdNetwork.failing.addAll(Arrays.asList("native", "splash"));
        runSplash();
        assertTrue(!(bannerRoot() instanceof UnityPlayer));
    }

    @Test
    public void bannerHidesInLandscapeAndIsRebuiltOnRotation() {
        // A hide request before any banner exists must not throw.
        game._HideBanner("false");
        runSplash();
        FrameLayout landscape = bannerRoot();
        // In landscape, each request switches the banner between GONE and VISIBLE.
        game._HideBanner("true");
        assertEquals(View.GONE, landscape.getVisibility());
        game._HideBanner("false");
        assertEquals(View.VISIBLE, landscape.getVisibility());
        game._HideBanner("true");
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        idle(0);
        // Rotation empties the old banner and adds a new root sized for portrait: 150 px high,
        // centred at the bottom.
        assertEquals(0, landscape.getChildCount());
        FrameLayout portrait = bannerRoot();
        assertEquals(150, portrait.getLayoutParams().height);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((FrameLayout.LayoutParams) portrait.getLayoutParams()).gravity);
        assertTrue(bannerShown());
        game._HideBanner("true");
        // In portrait, a hide request leaves the banner visible.
        assertEquals(View.VISIBLE, portrait.getVisibility());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle(0);
        // The banner rebuilt for landscape comes up hidden after the earlier hide request, and
        // still holds its ad.
        assertEquals(View.GONE, bannerRoot().getVisibility());
        assertTrue(bannerShown());
    }

    @Test
    public void rewardVideoTellsTheGameWhichRewardWasEarned() {
        game._MovieAdShow("coins");
        idle(0);
        game._MovieAdShow("gems");
        idle(0);
        // The third load gets no ad, so only coins and gems are reported as earned.
        StubAdNetwork.failing.add("reward");
        game._MovieAdShow("gold");
        idle(0);
        assertEquals(Arrays.asList("UnitySendMessage AndroidManager CY_MovieAdOK coins", "UnitySendMessage AndroidManager CY_MovieAdOK gems"),
                unityLog().stream().filter(msg -> msg.contains("CY_MovieAdOK")).collect(Collectors.toList()));
    }
}
