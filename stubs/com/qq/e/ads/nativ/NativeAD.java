package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.StubAdNetwork;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad network's native ad loader (not rebuilt): placeholder ads or no ad,
 * answered on the main looper.
 */
public class NativeAD {
    private final String appId;
    private final String posId;
    private final NativeAdListener listener;

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(AdError adError);

        void onADStatusChanged(NativeADDataRef nativeADDataRef);

        void onADError(NativeADDataRef nativeADDataRef, AdError adError);
    }

    /**
     * The Context is ignored, and every answer comes from StubAdNetwork rather than a server.
     */
    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(final int count) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdError error = StubAdNetwork.check("native", appId, posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            List<NativeADDataRef> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ads.add(new NativeADDataRef());
            }
            AdError renderError = StubAdNetwork.renderError(posId);
            if (renderError != null) {
                listener.onADError(ads.get(0), renderError);
            } else {
                listener.onADLoaded(ads);
            }
        });
    }
}
