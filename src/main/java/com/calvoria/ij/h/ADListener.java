/*
 * Callbacks a banner gives its caller: ad shown, load failure, and close tap.
 */
package com.calvoria.ij.h;

/**
 * Banner 广告回调
 */
public interface ADListener {
    void onError(ADError adError);

    void onSuccess();

    void onClose();
}
