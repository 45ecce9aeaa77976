/*
 * Callbacks for a rewarded video: loaded, reward earned, failure, and closed.
 */
package com.calvoria.ij.h;

/**
 * 激励视频广告回调
 */
public interface ADRewardListener {
    void onSuccess();

    void onReward();

    void onError(ADError adError);

    void onClose();
}
