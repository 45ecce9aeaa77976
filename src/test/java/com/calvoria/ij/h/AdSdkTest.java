/*
 * Robolectric tests that drive the splash loaders, the banner and event reporting against a stub
 * ad network, checking the exact order of listener callbacks. Every listener appends a short text
 * to events, and take returns and clears that list, so each assertion covers only what happened
 * since the last take. Posted main-thread work runs only when idle advances the looper clock.
 * Tests add cause strings to StubAdNetwork.failing to make stub loads fail. setUp and tearDown
 * snapshot and restore the shared settings so one test's edits do not leak into the next.
 */
package com.calvoria.ij.h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvoria.ij.splash.SplashAdLoader;
import com.calvoria.ij.splash.UnifiedSplashAdLoader;
import com.calvoria.ij.v.view.AdNativeSplash;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.StubAdNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    /**
     * One log for both listeners; an ADError is logged as error followed by code,msg, for example
     * error -1,x.
     */
    private final List<String> events = new ArrayList<>();
    private final ADSplashListener splashListener = new ADSplashListener() {
        public void onSuccess() { events.add("success"); }
        public void onError(ADError adError) { events.add("error " + adError); }
        public void onDismissed() { events.add("dismissed"); }
        public void onClicked() { events.add("clicked"); }
        public void onTick(long time) { events.add("tick " + time); }
    };
    private final ADListener bannerListener = new ADListener() {
        public void onError(ADError adError) { events.add("error " + adError); }
        public void onSuccess() { events.add("success"); }
        public void onClose() { events.add("close"); }
    };
    private Activity activity;
    private FrameLayout container;
    private TextView skip;
    private Properties settings;
    /**
     * Snapshot taken in setUp, because ADShow hands every test the same Properties object.
     */
    private Properties saved;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        container = new FrameLayout(activity);
        skip = new TextView(activity);
        skip.setVisibility(View.GONE);
        root.addView(container);
        root.addView(skip);
        activity.setContentView(root);
        // This is the same instance the code under test reads, so edits here change its behaviour
        // directly.
        settings = ADShow.getInstance().settings(activity);
        saved = (Properties) settings.clone();
    }

    @After
    public void tearDown() {
        // Clears the failures and restores settings in place, not by replacing the object, because
        // ADShow keeps its own reference to it.
        StubAdNetwork.failing.clear();
        settings.clear();
        settings.putAll(saved);
    }

    private static void idle(long millis) {
        // Advances the main looper clock by millis and runs everything that falls due; idle(0)
        // runs only work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<String> take() {
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    private SplashAdLoader splashAdLoader(String target) {
        // Always uses the same container and skip view, so successive loaders in one test share
        // them.
        return new SplashAdLoader(activity, container, skip, 0, true, target, splashListener);
    }

    private static View findText(View view, String text) {
        // Depth-first search for the first TextView whose text equals the argument; returns null
        // if there is none.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void splashAdLoaderRendersTheNativeAdAndPassesClicks() {
        splashAdLoader("splash");
        idle(0);
        // Loading and the first tick both happen on the first idle, and the first tick reports the
        // full 5000 ms.
        assertEquals(Arrays.asList("success", "tick 5000"), take());
        assertTrue(container.getChildAt(0) instanceof AdNativeSplash);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // A click on the native view must reach onClicked.
        container.getChildAt(0).performClick();
        assertEquals(Collections.singletonList("clicked"), take());
    }

    @Test
    public void splashAdLoaderFallsBackToTheSplashAd() {
        // Each cause string is one way the native path can fail; in every round the loader must
        // fall back to the view that holds the AD text.
        for (String cause : new String[]{"no native ID", "native", "native-error"}) {
            if (cause.equals("no native ID")) {
                settings.remove("1.9.splash.pos");
            } else {
                // Puts back the key removed in the first round, so the later rounds fail through
                // the stub rather than through a missing key.
                settings.putAll(saved);
                StubAdNetwork.failing.add(cause);
            }
            // Reset so each round proves the new ad makes the skip view visible again.
            skip.setVisibility(View.GONE);
            splashAdLoader("splash");
            idle(0);
            assertEquals(cause, Arrays.asList("success", "tick 5000"), take());
            assertNotNull(cause, findText(container, "AD"));
            assertEquals(View.VISIBLE, skip.getVisibility());
            // A skip tap on the fallback ad must end it with a single dismissed event.
            skip.performClick();
            assertEquals(Collections.singletonList("dismissed"), take());
            // Cleared so the next round's findText sees only its own ad.
            container.removeAllViews();
        }
    }

    @Test
    public void splashAdCallbacksReachTheListener() {
        StubAdNetwork.failing.add("native");
        splashAdLoader("splash");
        idle(0);
        container.getChildAt(0).performClick();
        // Two five-second idles cover the countdown: ticks at 1 to 4 s and the dismiss at 5 s. The
        // click sits between tick 5000 and tick 4000 because it happens before any idle.
        idle(5000);
        idle(5000);
        assertEquals(Arrays.asList("success", "tick 5000", "clicked", "tick 4000", "tick 3000", "tick 2000", "tick 1000", "dismissed"), take());
    }

    @Test
    public void loaderErrorsReachTheListener() {
        // A null container makes the constructor throw after onError has already run, so the error
        // is still in the log despite the throw.
        assertThrows(Exception.class, () -> new SplashAdLoader(activity, null, skip, 0, true, "splash", splashListener));
        assertEquals(Collections.singletonList("error -1,广告容器不能为null"), take());
        splashAdLoader("unknown");
        // An unknown target has no position key, so the empty-ID error is reported at once,
        // without any idle.
        assertEquals(Collections.singletonList("error -1,开屏ID空"), take());
        StubAdNetwork.failing.addAll(Arrays.asList("native", "splash"));
        splashAdLoader("splash");
        idle(0);
        // With both paths failing, only the fallback's error is logged; the native failure does
        // not reach the listener.
        assertEquals(Collections.singletonList("error 5004,no ad for 2000000000000002"), take());
        activity.finish();
        // A finishing activity also makes the constructor throw, again after reporting through
        // onError.
        assertThrows(Exception.class, () -> splashAdLoader("splash"));
        assertEquals(Collections.singletonList("error -1,Activity is not running"), take());
    }

    @Test
    public void unifiedLoaderShowsTheNativeAdAndCountsDown() throws InterruptedException {
        new UnifiedSplashAdLoader(activity, container, skip, 0, false, "splash", splashListener);
        idle(0);
        AdNativeSplash ad = (AdNativeSplash) ((NativeAdContainer) container.getChildAt(0)).getChildAt(0);
        // The image loads on a real background thread, so this waits up to about 2 s (200 × 10
        // ms), idling each time so the posted setImageBitmap runs.
        for (int i = 0; i < 200 && ad.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertNotNull(ad.getDrawable());
        // The sleeps do not move the looper clock, so the countdown still needs these two
        // five-second idles to reach dismissed.
        idle(5000);
        idle(5000);
        assertEquals(Arrays.asList("success", "tick 5000", "tick 4000", "tick 3000", "tick 2000", "tick 1000", "dismissed"), take());
    }

    @Test
    public void unifiedLoaderSkipTapAndNativeErrorFallback() {
        new UnifiedSplashAdLoader(activity, container, skip, 0, true, "splash", splashListener);
        idle(0);
        // The second tap must be ignored, and no ticks may follow the dismiss even as 5 s pass.
        skip.performClick();
        skip.performClick();
        idle(5000);
        assertEquals(Arrays.asList("success", "tick 5000", "dismissed"), take());
        StubAdNetwork.failing.add("native-error");
        // With the native ad erroring, the fallback AD view must appear instead of a
        // NativeAdContainer.
        new UnifiedSplashAdLoader(activity, container, skip, 0, true, "splash", splashListener);
        idle(0);
        assertNotNull(findText(container, "AD"));
        assertFalse(container.getChildAt(0) instanceof NativeAdContainer);
    }

    @Test
    public void reportsReachTheReportAddressOnlyWhenSwitchedOn() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Listens on the port of the configured rt.url, so reports from the code under test arrive
        // here.
        URL address = new URL(settings.getProperty("rt.url"));
        try (ServerSocket server = new ServerSocket(address.getPort())) {
            Thread listener = new Thread(() -> {
                while (true) {
                    try (Socket socket = server.accept()) {
                        // Keeps only the request line, such as GET path?event=... HTTP/1.1, then
                        // answers 204 and closes.
                        received.add(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
                        OutputStream out = socket.getOutputStream();
                        out.write("HTTP/1.1 204 No Content\r\nConnection: close\r\n\r\n".getBytes());
                    } catch (Exception e) {
                        // accept fails once the server socket closes at the end of the try, which
                        // ends this thread.
                        return;
                    }
                }
            });
            listener.start();
            StubAdNetwork.failing.add("native");
            splashAdLoader("splash");
            idle(0);
            container.getChildAt(0).performClick();
            List<String> requests = new ArrayList<>();
            // The five reports come from separate threads in any order, so they are sorted before
            // comparing. A poll that times out after 10 s adds null, which fails the comparison.
            for (int i = 0; i < 5; i++) {
                requests.add(received.poll(10, TimeUnit.SECONDS));
            }
            Collections.sort(requests);
            String prefix = "GET " + address.getPath() + "?event=";
            // Expected: request and failure for the type 9 key, and present, exposure and click
            // for the type 2 key, with the failure message form-encoded.
            assertEquals(Arrays.asList(
                    prefix + "click&platform=1&type=2&posId=2000000000000002&msg= HTTP/1.1",
                    prefix + "exposure&platform=1&type=2&posId=2000000000000002&msg= HTTP/1.1",
                    prefix + "failure&platform=1&type=9&posId=9000000000000009&msg=no+ad+for+9000000000000009 HTTP/1.1",
                    prefix + "present&platform=1&type=2&posId=2000000000000002&msg= HTTP/1.1",
                    prefix + "request&platform=1&type=9&posId=9000000000000009&msg= HTTP/1.1"), requests);
            // Turning rt off must stop all reporting, so the same flow must send nothing within a
            // second.
            settings.setProperty("rt", "false");
            splashAdLoader("splash");
            idle(0);
            container.getChildAt(0).performClick();
            assertNull(received.poll(1, TimeUnit.SECONDS));
        }
    }

    @Test
    public void bannerShowsRefreshesClosesAndReportsNoAd() {
        ADShow.ADBanner banner = ADShow.getInstance().addBanner(activity, container, true, bannerListener);
        // With a 30 s refresh, the first ad shows on idle(0) and a new view replaces it after
        // idle(30000).
        banner.setRefresh(30);
        banner.loadAd();
        idle(0);
        assertNotNull(findText(container, "Placeholder ad 3000000000000003"));
        // The close text appears only after setShowClose(true).
        assertNull(findText(container, "关闭"));
        View first = container.getChildAt(0);
        idle(30000);
        assertTrue(container.getChildAt(0) != first);
        // Removal cancels the pending refresh, so another 30 s leaves the container empty and only
        // two successes are logged.
        banner.removeBanner();
        idle(30000);
        assertEquals(0, container.getChildCount());
        assertEquals(Arrays.asList("success", "success"), take());

        banner = ADShow.getInstance().addBanner(activity, container, true, bannerListener);
        banner.setShowClose(true);
        banner.loadAd();
        idle(0);
        // A close tap must empty the container and send close after the success.
        findText(container, "关闭").performClick();
        assertEquals(0, container.getChildCount());
        StubAdNetwork.failing.add("native");
        // A fresh container with the native load failing: onNoAD's code and message reach the
        // listener as one error event.
        ADShow.getInstance().addBanner(activity, new FrameLayout(activity), true, bannerListener).loadAd();
        idle(0);
        assertEquals(Arrays.asList("success", "close", "error 5004,no ad for 3000000000000003"), take());
    }
}
