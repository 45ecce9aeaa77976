package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.StubAdNetwork;
import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the ad network's splash ad (not rebuilt): shows a placeholder, ticks each second
 * for 5 s and is dismissed, or is dismissed at once on a tap of the skip view. Callbacks come on
 * the main looper.
 */
public class SplashAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final View skipContainer;
    private final String appId;
    private final String posId;
    private final SplashADListener listener;
    /**
     * Every ad counts down from a fixed 5000 ms.
     */
    private long millisLeft = 5000;
    private boolean dismissed = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (millisLeft <= 0) {
                dismiss();
                return;
            }
            listener.onADTick(millisLeft);
            millisLeft -= 1000;
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * fetchDelay is ignored; whether an ad appears is decided by StubAdNetwork after one
     * main-looper post, not by a fetch.
     */
    public SplashAD(Activity activity, View skipContainer, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipContainer = skipContainer;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        handler.post(() -> {
            AdError error = StubAdNetwork.check("splash", appId, posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            TextView ad = new TextView(activity);
            ad.setText("AD");
            ad.setGravity(Gravity.CENTER);
            ad.setTextColor(Color.BLACK);
            ad.setBackgroundColor(Color.rgb(0xe8, 0x8a, 0x1a));
            ad.setOnClickListener(v -> listener.onADClicked());
            if (skipContainer != null) {
                skipContainer.setOnClickListener(v -> dismiss());
            }
            container.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listener.onADPresent();
            listener.onADExposure();
            tick.run();
        });
    }

    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            handler.removeCallbacks(tick);
            listener.onADDismissed();
        }
    }
}
