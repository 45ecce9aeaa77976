/*
 * Callbacks a splash ad gives its host: load, failure, end, click and countdown ticks.
 */
package com.calvoria.ij.h;

/**
 * 开屏广告回调
 */
public interface ADSplashListener {
    void onSuccess();

    void onError(ADError adError);

    void onDismissed();

    void onClicked();

    /**
     * @param time 剩余展示毫秒数
     */
    void onTick(long time);
}
