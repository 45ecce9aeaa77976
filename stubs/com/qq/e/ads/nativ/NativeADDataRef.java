package com.qq.e.ads.nativ;

import android.util.Log;
import android.view.View;

import com.qq.e.comm.StubAdNetwork;

/**
 * Stand-in for the ad network's native ad data (not rebuilt): the placeholder image.
 */
public class NativeADDataRef {
    public String getImgUrl() {
        return StubAdNetwork.imageUrl();
    }

    /**
     * A click only writes a log line.
     */
    public void onClicked(View view) {
        Log.i("NativeADDataRef", "click");
    }
}
