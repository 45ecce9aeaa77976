/*
 * Subclass of the ad SDK splash screen that supplies a transparent background and asks for the
 * logo with no logo or splash drawable. Instead of navigating on its own, it returns result code
 * 666 with the extra "result" set to "splashFinish" and then finishes.
 */
package com.obriren.android.eggplant;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

public class SplashActivity extends com.calvoria.ij.h.splash.SplashActivity {
    private static String TAG = "==SplashActivity==";

    @Override
    protected boolean showLogo() {
        return true;
    }

    @Override
    protected int getBackgroundColor() {
        // Alpha 00 makes the background fully transparent.
        return Color.parseColor("#00ffffff");
    }

    @Override
    protected Drawable getLogoDrawable() {
        return null;
    }

    @Override
    protected Drawable getSplashDrawable() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.w(TAG,"Enter the splashActivity.");
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void gotoActivity(boolean ismain) {
        Log.w(TAG,"gotoActivity=========="+ismain);
        Intent i = getIntent();
        i.putExtra("result", "splashFinish");
        setResult(666, i);
        this.finish();
    }
}
