/*
 * Loads a splash-screen ad by first requesting a native self-rendered ad through NativeUnifiedAD.
 * It falls back to the SDK's SplashAD when no native id exists, when nothing loads or the load
 * fails, or when a bound ad later reports an error. The constructor checks the activity and
 * container, caches the reporting switch, and starts the native request. UnifiedLoadListener
 * stores the first result and posts work to the main looper; renderNativeSplash binds that result
 * to a NativeAdContainer that holds an AdNativeSplash. Native clicks and exposures arrive through
 * nativeEventListener, and FallbackSplashEventForwarder relays the fallback ad's events; both ad
 * ids are resolved lazily into cached fields.
 */
package com.calvoria.ij.splash;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * 开屏加载器，优先原生自渲染，失败时回退到开屏广告
 *
 */
public final class UnifiedSplashAdLoader extends ASplash {

    /**
     * Assigned before fetchAndShowIn, so the forwarder's splashAd != null checks pass for
     * callbacks from that fetch.
     */
    private SplashAD splashAd;
    /**
     * First result of the latest load; renderNativeSplash reads its image data and binds it.
     */
    NativeUnifiedADData unifiedAdData = null;
    private int fetchDelay = 0; //开屏拉取时间
    /**
     * Cache for resolveSplashPosId; it stays empty, and is looked up again on each call, until
     * ADShow returns a non-empty id.
     */
    private String splashPosId = ""; //开屏广告ID
    /**
     * Cache for resolveNativePosId, filled the same way as splashPosId.
     */
    private String nativePosId = ""; //原生广告ID
    private NativeUnifiedAD unifiedAd;

    /**
     * Blocks no-argument construction, so every instance runs the full constructor and its
     * precondition check.
     */
    private UnifiedSplashAdLoader() {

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
    public UnifiedSplashAdLoader(Activity activity, final ViewGroup adContainer, final View skipContainer, int fetchDelay, boolean isStretch, final String target, final ADSplashListener listener) {
        this.activity = activity;
        this.adContainer = adContainer;
        this.skipContainer = skipContainer;
        this.fetchDelay = fetchDelay;
        this.target = target;
        this.listener = listener;
        this.isStretch = isStretch;
        // Notifies the listener and throws when the activity is not running or adContainer is
        // null, so no request is made.
        checkPreconditions();
        //上报开关
        isReport = ADShow.isRt(this.activity);
        // Cached native id, or a lookup with code 9; null or empty goes straight to showSplash.
        String nativePosId = resolveNativePosId(this.activity);
        if (nativePosId != null && nativePosId.length() > 0) {
            checkPreconditions();
            // The app id comes from the same code 9 lookup as the native id; results go to
            // UnifiedLoadListener.
            unifiedAd = new NativeUnifiedAD(this.activity, ADShow.getInstance().getAppId(this.activity, 9, this.target, 1), nativePosId, new UnifiedLoadListener());
            if (unifiedAd != null) {
                if (isReport) {
                    AdReporter.reportRequest(this.activity, 1, 9, resolveNativePosId(this.activity));
                }
                // Requests three ads, of which onADLoaded keeps only the first.
                unifiedAd.loadData(3);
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
        // TextUtils.isEmpty treats null and "" alike, so an empty lookup result is retried on each
        // call.
        if (TextUtils.isEmpty(splashPosId)) {
            splashPosId = ADShow.getInstance().getPOSID(act, 2, target, 1);
            if (TextUtils.isEmpty(splashPosId)) {
                // Only logged here; showSplash is the caller that turns an empty id into an error
                // for the listener.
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
        // Same request path as the constructor, but the reporting switch is read again and only
        // one precondition check is made.
        String nativePosId = resolveNativePosId(activity);
        if (nativePosId != null && nativePosId.length() > 0) {
            checkPreconditions();
            unifiedAd = new NativeUnifiedAD(activity, ADShow.getInstance().getAppId(activity, 9, target, 1), nativePosId, new UnifiedLoadListener());
            if (unifiedAd != null) {
                if (isReport) {
                    AdReporter.reportRequest(activity, 1, 9, resolveNativePosId(activity));
                }
                unifiedAd.loadData(3);
            } else {
                showSplash();
            }
        } else {
            showSplash();
        }
    }

    /**
     * 加载原生自渲染广告
     *
     * @param nativePosId ID
     */
    private void loadUnifiedAd(String nativePosId) {
        // Builds and starts a native request for an id the caller has already resolved, reporting
        // it when reporting is on.
        checkPreconditions();
        unifiedAd = new NativeUnifiedAD(activity, ADShow.getInstance().getAppId(activity, 9, target, 1), nativePosId, new UnifiedLoadListener());
        if (unifiedAd != null) {
            if (isReport) {
                AdReporter.reportRequest(activity, 1, 9, resolveNativePosId(activity));
            }
            unifiedAd.loadData(3);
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
                // Only a warning, since callers continue with the splash fallback when this id is
                // empty.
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
            // runOnUiThread clears the container immediately on the UI thread and posts the
            // clearing from other threads.
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    adContainer.removeAllViews();
                }
            });
        }
        String adId = resolveSplashPosId(activity);
        // An empty id with a listener present ends with error code -1, and no SplashAD is built.
        if (CheckUtils.isEmpty(adId) && listener != null) {
            listener.onError(new ADError(-1, "开屏ID空"));
            return;
        }
        // The SplashAD is built and its fetch started on the calling thread; onADError posts its
        // call to this method to the main looper.
        splashAd = new SplashAD(activity, skipContainer, ADShow.getInstance().getAppId(activity, 2, target, 1), adId, new FallbackSplashEventForwarder(), fetchDelay);
        splashAd.fetchAndShowIn(adContainer);
    }

    /**
     * 原生自渲染广告加载回调
     */
    final class UnifiedLoadListener implements NativeADUnifiedListener {
        @Override
        public void onADLoaded(List<NativeUnifiedADData> list) {
            // A null or empty list counts as no ad and falls back to the splash ad.
            if (list != null && list.size() > 0) {
                unifiedAdData = list.get(0);
                // unifiedAdData is set before the task is posted, and the task runs on the main
                // looper, whatever thread delivered this callback.
                new Handler(Looper.getMainLooper()).post(new UnifiedRenderTask(UnifiedSplashAdLoader.this));
            } else {
                showSplash();
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            // Load failure: log the text, report it against the native id when reporting is on,
            // then fall back.
            AdLog.warn("ad", adError.getErrorMsg());
            if (isReport) {
                AdReporter.reportFailure(activity, 1, 9, resolveNativePosId(activity), adError.getErrorMsg());
            }
            showSplash();
        }
    }

    /**
     * 渲染原生开屏
     */
    void renderNativeSplash() {
        if (adContainer != null) {
            // Old content is removed so the new NativeAdContainer becomes the container's only
            // child.
            adContainer.removeAllViews();
        }
        // The SDK's NativeAdContainer wraps the custom view and is the root passed to
        // bindAdToView.
        NativeAdContainer nativeAdContainer = new NativeAdContainer(activity);
        AdNativeSplash adNativeSplash = new AdNativeSplash(activity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adContainer.addView(nativeAdContainer, layoutParams);
        adNativeSplash.setImageScaleType(isStretch);
        adNativeSplash.setSkipView(skipContainer);
        adNativeSplash.setListener(listener);
        // Image choice: getImgUrl when non-empty, else the first entry of getImgList, else no
        // image; for example, an empty URL with list [a, b] shows a.
        if (!CheckUtils.isEmpty(unifiedAdData.getImgUrl())) {
            adNativeSplash.setImage(unifiedAdData.getImgUrl());
        } else if (unifiedAdData.getImgList() != null && unifiedAdData.getImgList().size() > 0) {
            adNativeSplash.setImage(unifiedAdData.getImgList().get(0));
        }
        // Only the AdNativeSplash view is passed to the SDK as clickable.
        List<View> clickableViews = new ArrayList<View>();
        clickableViews.add(adNativeSplash);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        nativeAdContainer.addView(adNativeSplash, params);
        // Binding happens after the custom view is inside nativeAdContainer, and the event
        // listener is attached right after it.
        unifiedAdData.bindAdToView(activity, nativeAdContainer, null, clickableViews);
        unifiedAdData.setNativeAdEventListener(nativeEventListener);
        // Success is reported once binding completes; exposure is reported separately through
        // nativeEventListener.
        if (listener != null && activity != null) {
            listener.onSuccess();
        }
    }

    /**
     * Single listener instance created with the loader and attached to each bound ad in
     * renderNativeSplash.
     */
    NativeADEventListener nativeEventListener = new NativeADEventListener() {
        @Override
        public void onADClicked() {
            if (listener != null) {
                listener.onClicked();
            }
            //点击上报
            if (isReport) {
                // Native clicks are reported under code 9; FallbackSplashEventForwarder reports
                // its clicks under code 2.
                AdReporter.reportClick(activity, 1, 9, resolveNativePosId(activity));
            }
        }

        @Override
        public void onADError(AdError adError) {
            // A bound native ad that reports an error is counted as a failure and replaced by the
            // splash ad.
            AdLog.warn("ad", "没有原生自渲染，取splash");
            if (isReport) {
                AdReporter.reportFailure(activity, 1, 9, resolveNativePosId(activity), adError.getErrorMsg());
            }
            //开屏
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Any Exception from showSplash is printed rather than thrown, so it does not
                    // propagate out of the posted runnable.
                    try {
                        showSplash();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onADExposed() {
            //曝光上报
            if (isReport) {
                // Exposure is reported against the native id and is not forwarded to the listener.
                AdReporter.reportExposure(activity, 1, 9, resolveNativePosId(activity));
            }
        }

        @Override
        public void onADStatusChanged() {

        }
    };


    /**
     * 回调消息
     */
    final class FallbackSplashEventForwarder
            implements SplashADListener {
        /**
         * 开屏被点击回调
         */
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

        /**
         * 开屏广告消失回调
         */
        @Override
        public final void onADDismissed() {
            // Dismissal is forwarded only; nothing is reported for it.
            if (listener != null && splashAd != null) {
                listener.onDismissed();
            }
        }

        /**
         * 开屏广告曝光回调
         */
        @Override
        public final void onADExposure() {
            //曝光上报
            if (isReport) {
                // Exposure is reported alone; only onADPresent signals success and reveals the
                // skip view.
                AdReporter.reportExposure(activity, 1, 2, resolveSplashPosId(activity));
            }
        }

        /**
         * 开屏广告成功展示
         */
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
                // The skip view is shown only once the fallback ad is presented.
                skipContainer.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 倒计时回调，返回广告剩余展示时间。
         *
         * @param l timer millis
         */
        @Override
        public final void onADTick(long l) {
            if (listener != null && splashAd != null) {
                listener.onTick(l);
            }
        }

        /**
         * 广告加载失败回调
         *
         * @param adError error
         */
        @Override
        public final void onNoAD(AdError adError) {
            // Code and message are joined for the log, so code 12 with message "x" is logged as
            // "12,x".
            AdLog.error("ad", "adsplash.onNoAD", new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
            //失败上报
            if (isReport) {
                AdReporter.reportFailure(activity, 1, 2, resolveSplashPosId(activity), adError.getErrorMsg());
            }
            if (listener != null) {
                // This is the last step of the chain: the SDK's code and message go to the caller,
                // and no further ad is tried.
                listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
            }
        }
    }

    /**
     * 检查 activity 与广告容器，不满足时通知监听并抛出异常
     */
    private void checkPreconditions() {
        // The thrown checked Exception is caught and rethrown through sneakyThrow, so no throws
        // clause is needed and callers receive the original exception.
        try {
            String msg;
            Exception missingArg;
            // Activity state is checked before the container, so only one error is reported even
            // if both checks fail.
            if (!CheckUtils.isActivityRunning(activity)) {
                msg = "Activity is not running";
                if (listener != null) {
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
        // The unchecked cast to an inferred T lets the original Throwable escape unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
