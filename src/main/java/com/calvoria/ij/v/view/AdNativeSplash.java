/*
 * Image view for a native splash ad that also drives its own countdown. Attaching it to a window
 * shows the skip view and starts a main-thread tick that reports the remaining milliseconds to the
 * listener once a second. The countdown running out or a tap on the skip view both end it through
 * dismiss, which tells the listener only once.
 */
package com.calvoria.ij.v.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.calvoria.ij.h.ADSplashListener;
import com.calvoria.ij.util.AdLog;

import java.io.InputStream;
import java.net.URL;

/**
 * 原生开屏视图：广告图片，跳过视图 5 秒倒计时，到 0 或点击跳过时结束一次
 */
public class AdNativeSplash extends ImageView {
    private static final int COUNTDOWN_SECONDS = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private View skipView;
    private ADSplashListener listener;
    /**
     * Not reset on detach, so re-attaching resumes from the seconds left.
     */
    private int secondsLeft = COUNTDOWN_SECONDS;
    private long nextTickTime;
    private boolean dismissed = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Reaching zero dismisses instead of ticking. After attach the ticks report 5000,
            // 4000, 3000, 2000 and 1000, and the next run, 5 s after attach, dismisses.
            if (secondsLeft <= 0) {
                dismiss();
                return;
            }
            if (listener != null) {
                listener.onTick(secondsLeft * 1000L);
            }
            secondsLeft--;
            // Ticks are a second apart on the clock, so a late tick does not stretch the countdown.
            nextTickTime += 1000;
            handler.postAtTime(this, nextTickTime);
        }
    };

    public AdNativeSplash(Context context) {
        super(context);
    }

    /**
     * @param stretch true 拉伸铺满，false 居中裁剪
     */
    public void setImageScaleType(boolean stretch) {
        setScaleType(stretch ? ScaleType.FIT_XY : ScaleType.CENTER_CROP);
    }

    public void setSkipView(View skipView) {
        this.skipView = skipView;
        if (skipView != null) {
            // Replaces any click listener the skip view already had.
            skipView.setOnClickListener(v -> dismiss());
        }
    }

    public void setListener(ADSplashListener listener) {
        this.listener = listener;
    }

    public void setImage(String url) {
        loadImage(this, url);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (skipView != null) {
            skipView.setVisibility(View.VISIBLE);
        }
        // postAtTime uses the uptime clock, so the first tick runs now and the rest at whole
        // seconds after it.
        nextTickTime = SystemClock.uptimeMillis();
        handler.post(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops ticking so no countdown callbacks reach the listener while detached.
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        // Set first, so a second tap, or a tick after a tap, does nothing.
        dismissed = true;
        handler.removeCallbacks(tick);
        if (listener != null) {
            listener.onDismissed();
        }
    }

    /**
     * 在后台线程读取图片，在主线程显示
     */
    public static void loadImage(final ImageView view, final String url) {
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                // decodeStream returns null for data it cannot decode, and that null is still set
                // on the view.
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Views may only be changed on the main thread, so the bitmap is posted there from
                // the worker thread.
                new Handler(Looper.getMainLooper()).post(() -> view.setImageBitmap(bitmap));
            } catch (Exception e) {
                AdLog.error("ad", "image " + url, e);
            }
        }).start();
    }
}
