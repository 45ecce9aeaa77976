/*
 * Shared fields for splash loaders, for subclasses to set and read: host activity, ad container,
 * skip view, settings target, listener, and the stretch and report switches.
 */
package com.calvoria.ij.h.ao;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.calvoria.ij.h.ADSplashListener;

/**
 * 开屏加载器的公共字段
 */
public abstract class ASplash {
    protected Activity activity;
    protected ViewGroup adContainer;
    protected View skipContainer;
    protected String target;
    protected ADSplashListener listener;
    /** 图片拉伸 */
    protected boolean isStretch;
    /** 上报开关 */
    protected boolean isReport;
}
