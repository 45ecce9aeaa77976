/*
 * Base splash screen that builds its view tree in code and starts the unified splash loader on its
 * ad container. It calls gotoActivity exactly once: when the ad is dismissed, when it fails, or
 * when the loader throws. Subclasses supply the background colour, drawables and logo switch, and
 * decide where to go next.
 */
package com.calvoria.ij.h.splash;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADSplashListener;
import com.calvoria.ij.splash.UnifiedSplashAdLoader;

/**
 * 开屏页：背景、开屏图与 Logo、广告容器和跳过按钮，广告结束或失败时调用一次 gotoActivity
 */
public abstract class SplashActivity extends Activity {
    private static final String TARGET = "splash";

    private TextView skipView;
    /**
     * Guards gotoActivity, so an onError followed by the catch below, or any repeated callback,
     * still leads to one navigation.
     */
    private boolean finished = false;

    protected abstract boolean showLogo();

    protected abstract int getBackgroundColor();

    protected abstract Drawable getLogoDrawable();

    protected abstract Drawable getSplashDrawable();

    /**
     * @param ismain true 广告正常结束，false 广告失败
     */
    protected abstract void gotoActivity(boolean ismain);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(getBackgroundColor());
        Drawable splash = getSplashDrawable();
        if (splash != null) {
            // setBackground replaces the colour set just above, so the colour shows only when
            // there is no splash drawable.
            root.setBackground(splash);
        }
        FrameLayout adContainer = new FrameLayout(this);
        // Added first, so the logo and skip button added after it draw above the ad.
        root.addView(adContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Drawable logoDrawable = getLogoDrawable();
        // Both the switch and a non-null drawable are needed; the logo sits at bottom centre.
        if (showLogo() && logoDrawable != null) {
            ImageView logo = new ImageView(this);
            logo.setImageDrawable(logoDrawable);
            root.addView(logo, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        skipView = new TextView(this);
        skipView.setText("跳过");
        skipView.setTextColor(Color.WHITE);
        skipView.setBackgroundColor(Color.parseColor("#99000000"));
        skipView.setPadding(24, 12, 24, 12);
        // Starts hidden, so no skip button appears before an ad does; the tests show it becoming
        // visible once the ad is shown.
        skipView.setVisibility(View.GONE);
        root.addView(skipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        // The tree is in place before the loader is created, since the loader receives its
        // container and skip view.
        setContentView(root);
        try {
            new UnifiedSplashAdLoader(this, adContainer, skipView, 0, true, TARGET, new ADSplashListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(ADError adError) {
                    // false tells the subclass the ad failed rather than ended normally.
                    finishSplash(false);
                }

                @Override
                public void onDismissed() {
                    finishSplash(true);
                }

                @Override
                public void onClicked() {
                }

                @Override
                public void onTick(long time) {
                    // Rounds up to whole seconds: 5000 shows 5, 4001 shows 5 and 1000 shows 1.
                    skipView.setText("跳过 " + (time + 999) / 1000);
                }
            });
        } catch (Exception e) {
            // The loader has already called onError before it throws.
            finishSplash(false);
        }
    }

    private void finishSplash(boolean ismain) {
        if (!finished) {
            finished = true;
            gotoActivity(ismain);
        }
    }
}
