package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.StubAdNetwork;
import com.qq.e.comm.util.AdError;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad network's unified native ad (not rebuilt): a placeholder title,
 * description and image; once bound it reports exposure (or a render error) on the main
 * looper, and clicks on the clickable views.
 */
public class NativeUnifiedADData {
    private final String posId;
    private NativeADEventListener eventListener;

    NativeUnifiedADData(String posId) {
        this.posId = posId;
    }

    public String getTitle() {
        return "Placeholder ad " + posId;
    }

    public String getDesc() {
        return "Served by the stand-in ad network";
    }

    public String getImgUrl() {
        return StubAdNetwork.imageUrl();
    }

    public List<String> getImgList() {
        return Collections.singletonList(getImgUrl());
    }

    /**
     * container and logoParams are unused, so no ad logo is drawn and nothing is rendered into the
     * container.
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(v -> {
                if (eventListener != null) {
                    eventListener.onADClicked();
                }
            });
        }
        // Exposure is reported one main-looper turn after binding, whether or not the view is ever
        // shown.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (eventListener == null) {
                return;
            }
            AdError renderError = StubAdNetwork.renderError(posId);
            if (renderError != null) {
                eventListener.onADError(renderError);
            } else {
                eventListener.onADExposed();
            }
        });
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        eventListener = listener;
    }
}
