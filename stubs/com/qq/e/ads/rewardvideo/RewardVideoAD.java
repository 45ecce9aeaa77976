package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qq.e.comm.StubAdNetwork;
import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the ad network's reward video ad (not rebuilt): loads a placeholder or no ad;
 * showing it plays nothing, grants the reward and closes. Callbacks come on the main looper.
 */
public class RewardVideoAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;
    private final boolean volumeOn;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
        this.volumeOn = volumeOn;
    }

    public void loadAD() {
        handler.post(() -> {
            AdError error = StubAdNetwork.check("reward", appId, posId);
            if (error != null) {
                listener.onError(error);
            } else {
                listener.onADLoad();
            }
        });
    }

    /**
     * Nothing plays, and the reward is granted at once, even when loadAD failed or never ran.
     */
    public void showAD() {
        Log.i("RewardVideoAD", "play " + posId + (volumeOn ? " with sound" : " muted"));
        handler.post(() -> {
            listener.onReward();
            listener.onADClose();
        });
    }
}
