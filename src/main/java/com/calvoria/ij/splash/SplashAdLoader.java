/*
 * Loads a splash-screen ad for an Activity by first requesting a native ad and showing its image
 * in an AdNativeSplash view. It falls back to the SDK's SplashAD when no native id is configured,
 * or when the native request returns nothing or fails. The constructor checks the activity and
 * container, caches the reporting switch, and then starts the native request. NativeLoadListener
 * either fills adContainer or calls showSplash, and SplashEventForwarder relays the fallback ad's
 * events to the ADSplashListener. Both ad ids are looked up lazily and cached in fields, and every
 * AdReporter call is gated by isReport.
 */
package com.calvoria.ij.splash;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ADSplashListener;
import com.calvoria.ij.h.ao.ASplash;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.AdReporter;
import com.calvoria.ij.util.CheckUtils;
import com.calvoria.ij.v.view.AdNativeSplash;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 开屏加载器
 *
 */
public final class SplashAdLoader
        extends ASplash {

    /**
     * Assigned in showSplash just before fetchAndShowIn, so the forwarder's splashAd != null
     * checks pass for callbacks that come from that fetch.
     */
    private SplashAD splashAd;
    /**
     * First item of the latest native load; each NativeClickListener keeps its own reference to
     * the item it was built with.
     */
    NativeADDataRef nativeAdData = null;
    /**
     * Handed unchanged to the SplashAD constructor.
     */
    private int fetchDelay = 0; //开屏拉取时间
    /**
     * Cache for resolveSplashPosId; the empty start value makes the first call query ADShow.
     */
    private String splashPosId = ""; //开屏广告ID
    private String nativePosId = ""; //原生广告ID
    private NativeAD nativeAd;

    /**
     * Blocks no-argument construction, so every instance goes through the full constructor and its
     * precondition check.
     */
    private SplashAdLoader() {

    }

    /**
     * @param activity      activity
     * @param adContainer   广告容器
     * @param skipContainer 跳过容器
     * @param fetchDelay    拉取时间
     * @param isStretch     图片拉伸
     * @param target        广告目标
     * @param listener      监听回调
     */
    public SplashAdLoader(Activity activity, final ViewGroup adContainer, final View skipContainer, int fetchDelay, boolean isStretch, final String target, final ADSplashListener listener) {
        this.activity = activity;
        this.adContainer = adContainer;
        this.skipContainer = skipContainer;
        this.fetchDelay = fetchDelay;
        this.target = target;
        this.listener = listener;
        this.isStretch = isStretch;
        // When the activity is not running or adContainer is null, this notifies the listener and
        // then throws, so the constructor makes no request and its caller gets the exception.
        checkPreconditions();
        //上报开关
        isReport = ADShow.isRt(this.activity);
        // Returns the cached native id or looks it up with code 9; a null or empty id sends
        // control straight to the splash fallback.
        String nativePosId = resolveNativePosId(this.activity);
        if (nativePosId != null && nativePosId.length() > 0) {
            checkPreconditions();
            // The app id is looked up with the same code 9 as the native id, and results are
            // delivered to a new NativeLoadListener.
            nativeAd = new NativeAD(this.activity, ADShow.getInstance().getAppId(this.activity, 9, this.target, 1), nativePosId, new NativeLoadListener());
            if (nativeAd != null) {
                if (isReport) {
                    AdReporter.reportRequest(this.activity, 1, 9, resolveNativePosId(this.activity));
                }
                // Requests three ads; onADLoaded uses only the first.
                nativeAd.loadAD(3);
            } else {
                showSplash();
            }
        } else {
            showSplash();
        }
    }


    /**
     * 获取开屏广告ID
     *
     * @param act activity
     * @return 广告ID
     */
    private String resolveSplashPosId(Context act) {
        // TextUtils.isEmpty covers both null and "", so a failed lookup is not cached and is
        // retried on the next call.
        if (TextUtils.isEmpty(splashPosId)) {
            splashPosId = ADShow.getInstance().getPOSID(act, 2, target, 1);
            if (TextUtils.isEmpty(splashPosId)) {
                // The error is only logged; showSplash is the caller that acts on an empty id.
                AdLog.error("ad", "开屏ID空", new Exception("1->2-> null"));
            }
        }
        return splashPosId;
    }

    /**
     * 重新加载
     */
    private void reloadAd() {
        //上报开关
        isReport = ADShow.isRt(activity);
        // Follows the constructor's request path, but reads the reporting switch again and skips
        // the first precondition check.
        String nativePosId = resolveNativePosId(activity);
        if (nativePosId != null && nativePosId.length() > 0) {
            checkPreconditions();
            nativeAd = new NativeAD(activity, ADShow.getInstance().getAppId(activity, 9, target, 1), nativePosId, new NativeLoadListener());
            if (nativeAd != null) {
                if (isReport) {
                    AdReporter.reportRequest(activity, 1, 9, resolveNativePosId(activity));
                }
                nativeAd.loadAD(3);
            } else {
                showSplash();
            }
        } else {
            showSplash();
        }
    }

    /**
     * 加载原生广告
     *
     * @param nativePosId ID
     */
    private void loadNativeAd(String nativePosId) {
        // Same request as in the constructor, for an id the caller has already resolved.
        checkPreconditions();
        nativeAd = new NativeAD(activity, ADShow.getInstance().getAppId(activity, 9, target, 1), nativePosId, new NativeLoadListener());
        if (nativeAd != null) {
            if (isReport) {
                AdReporter.reportRequest(activity, 1, 9, resolveNativePosId(activity));
            }
            nativeAd.loadAD(3);
        } else {
            showSplash();
        }
    }

    /**
     * 原生广告ID
     *
     * @param act activity
     * @return ID
     */
    String resolveNativePosId(Context act) {
        if (TextUtils.isEmpty(nativePosId)) {
            nativePosId = ADShow.getInstance().getPOSID(act, 9, target, 1);
            if (TextUtils.isEmpty(nativePosId)) {
                // Logged as a warning rather than an error because callers then fall back to
                // showSplash.
                AdLog.warn("ad", "开屏原生ID空 1->9-> null");
            }
        }
        return nativePosId;
    }

    /**
     * 显示优量汇
     */
    final void showSplash() {
        if (adContainer != null && activity != null) {
            // runOnUiThread runs the clearing at once on the UI thread and posts it from any other
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    adContainer.removeAllViews();
                }
            });
        }
        String adId = resolveSplashPosId(activity);
        // When the id is empty and a listener is set, the method reports error code -1 and returns
        // without building a SplashAD.
        if (CheckUtils.isEmpty(adId) && listener != null) {
            listener.onError(new ADError(-1, "开屏ID空"));
            return;
        }
        // Each call creates a fresh SplashEventForwarder; skipContainer and fetchDelay go to the
        // SDK, which shows the ad in adContainer.
        splashAd = new SplashAD(activity, skipContainer, ADShow.getInstance().getAppId(activity, 2, target, 1), adId, new SplashEventForwarder(), fetchDelay);
        splashAd.fetchAndShowIn(adContainer);
    }

    /**
     * 原生广告加载回调
     */
    final class NativeLoadListener implements NativeAD.NativeAdListener {
        @Override
        public void onADLoaded(List<NativeADDataRef> list) {
            // A null or empty result is handled like a failure and falls back to the splash ad.
            if (list != null && list.size() > 0) {
                nativeAdData = list.get(0);
                // Rendered like UnifiedSplashAdLoader.renderNativeSplash; taps go to NativeClickListener.
                AdNativeSplash adNativeSplash = new AdNativeSplash(activity);
                adNativeSplash.setImageScaleType(isStretch);
                adNativeSplash.setSkipView(skipContainer);
                adNativeSplash.setListener(listener);
                adNativeSplash.setImage(nativeAdData.getImgUrl());
                adNativeSplash.setOnClickListener(new NativeClickListener(nativeAdData));
                // The container is cleared so the native view is its only child, sized to fill it.
                adContainer.removeAllViews();
                adContainer.addView(adNativeSplash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Success is reported once the view is in the container; this path makes no
                // present or exposure report.
                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                showSplash();
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            // The error text is logged, reported against the native id when reporting is on, and
            // then the splash fallback runs.
            AdLog.warn("ad", adError.getErrorMsg());
            if (isReport) {
                AdReporter.reportFailure(activity, 1, 9, resolveNativePosId(activity), adError.getErrorMsg());
            }
            showSplash();
        }

        @Override
        public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

        }

        @Override
        public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
            // An error on a loaded native item also falls back to the splash ad, without a failure
            // report.
            showSplash();
        }
    }

    /**
     * 原生广告点击监听
     */
    final class NativeClickListener
            implements View.OnClickListener {
        /**
         * Item captured when the view was built; if it is null, the tap is still forwarded to the
         * listener and reported.
         */
        private NativeADDataRef adData;

        private NativeClickListener(NativeADDataRef dataRef) {
            this.adData = dataRef;
        }

        @Override
        public final void onClick(View view) {
            if (null != adData) {
                adData.onClicked(view);
            }
            if (listener != null) {
                listener.onClicked();
            }
            //点击上报
            if (isReport) {
                // Native clicks are reported under code 9, while SplashEventForwarder reports
                // splash clicks under code 2.
                AdReporter.reportClick(activity, 1, 9, resolveNativePosId(activity));
            }
        }
    }

    /**
     * 回调消息
     */
    final class SplashEventForwarder
            implements SplashADListener {

        @Override
        public final void onADClicked() {
            if (listener != null && splashAd != null) {
                listener.onClicked();
            }
            //点击上报
            if (isReport) {
                AdReporter.reportClick(activity, 1, 2, resolveSplashPosId(activity));
            }
        }

        @Override
        public final void onADDismissed() {
            if (listener != null && splashAd != null) {
                // Dismissal is only forwarded; no report is made for it.
                listener.onDismissed();
            }
        }

        @Override
        public final void onADExposure() {
            //曝光上报
            if (isReport) {
                // Exposure is reported on its own; unlike onADPresent, it neither signals success
                // nor changes the skip view.
                AdReporter.reportExposure(activity, 1, 2, resolveSplashPosId(activity));
            }
        }

        @Override
        public final void onADPresent() {
            //展示上报
            if (isReport) {
                AdReporter.reportPresent(activity, 1, 2, resolveSplashPosId(activity));
            }
            if (listener != null && splashAd != null) {
                listener.onSuccess();
            }
            if (skipContainer != null) {
                // The skip view becomes visible only after the ad is presented and the listener
                // has been told of success.
                skipContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public final void onADTick(long time) {
            if (listener != null && splashAd != null) {
                listener.onTick(time);
            }
        }

        @Override
        public final void onNoAD(AdError error) {
            // The error code and message are joined for the log, so code 12 with message "x" is
            // logged as "12,x".
            AdLog.error("ad", "adsplash.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
            //失败上报
            if (isReport) {
                AdReporter.reportFailure(activity, 1, 2, resolveSplashPosId(activity), error.getErrorMsg());
            }
            if (listener != null) {
                // This is the end of the fallback chain: the SDK's code and message go to the
                // caller, and nothing else is tried.
                listener.onError(new ADError(error.getErrorCode(), error.getErrorMsg()));
            }
        }

    }

    /**
     * 检查 activity 与广告容器，不满足时通知监听并抛出异常
     */
    private void checkPreconditions() {
        // The checked Exception thrown below is caught here and rethrown through sneakyThrow, so
        // no throws clause is needed and callers still get the original exception.
        try {
            String msg;
            Exception missingArg;
            // The activity is checked first, so when both checks would fail, only the activity
            // error is reported.
            if (!CheckUtils.isActivityRunning(activity)) {
                msg = "Activity is not running";
                if (listener != null) {
                    // The listener hears the error before the exception is thrown.
                    listener.onError(new ADError(-1, msg));
                }
                missingArg = new Exception(msg);
                AdLog.error("ad", "adsplash.precondition", missingArg);
                throw missingArg;
            } else if (adContainer == null) {
                msg = "广告容器不能为null";
                if (listener != null) {
                    listener.onError(new ADError(-1, msg));
                }
                missingArg = new Exception(msg);
                AdLog.error("ad", "adsplash.precondition", missingArg);
                throw missingArg;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 不声明地重新抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so the original Throwable
        // propagates unchanged; the RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
