/*
 * Reads ad settings once from the app's assets and uses them to build two ad units. One is a
 * native-ad banner that renders into a caller's container and can refresh itself on a timer; the
 * other is a rewarded video. Both look up their app and position IDs through getAppId and
 * getPOSID, whose keys are platform.type.target followed by .app or .pos. Both also turn SDK
 * errors into ADError before handing them to the caller's listener. The singleton holds the loaded
 * Properties, so every caller, AdReporter included, shares one mutable settings object.
 */
package com.calvoria.ij.h;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.v.view.AdNativeSplash;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * 广告入口：读取广告配置（assets/ad_settings.properties），创建 Banner 与激励视频
 */
public final class ADShow {
    private static final String SETTINGS = "ad_settings.properties";
    /**
     * PLATFORM and the TYPE_ constants are the first two parts of every ID key; with BANNER_TARGET
     * a banner reads 1.3.banner.app and 1.3.banner.pos.
     */
    private static final int PLATFORM = 1;
    private static final int TYPE_BANNER = 3;
    private static final int TYPE_REWARD = 4;
    private static final String BANNER_TARGET = "banner";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final ADShow INSTANCE = new ADShow();

    /**
     * Null until the first settings call, then the one shared instance for the life of the
     * process.
     */
    private Properties settings;

    private ADShow() {
    }

    public static ADShow getInstance() {
        return INSTANCE;
    }

    /**
     * 上报开关
     */
    public static boolean isRt(Context context) {
        // parseBoolean is true only for the text true in any letter case, so a missing rt key or
        // an unreadable settings file means reporting is off.
        return Boolean.parseBoolean(getInstance().settings(context).getProperty("rt"));
    }

    /**
     * The AdLog flag is static, so this switches logging for every ad class at once.
     */
    public static void setDebug(boolean debug) {
        AdLog.setDebug(debug);
    }

    /**
     * 广告配置，第一次使用时从 assets 读取
     */
    public synchronized Properties settings(Context context) {
        // Loads lazily under the instance lock, so concurrent first callers read the asset only
        // once.
        if (settings == null) {
            Properties loaded = new Properties();
            try (InputStream in = context.getAssets().open(SETTINGS)) {
                loaded.load(in);
            } catch (IOException e) {
                AdLog.error("ad", "read " + SETTINGS, e);
            }
            // Stored even when the read failed, so the read is never retried and every lookup
            // falls back to its default.
            settings = loaded;
        }
        return settings;
    }

    public String getAppId(Context context, int type, String target, int platform) {
        // A missing key gives an empty string, never null.
        return settings(context).getProperty(platform + "." + type + "." + target + ".app", "");
    }

    public String getPOSID(Context context, int type, String target, int platform) {
        // Example: platform 1, type 9, target splash reads the key 1.9.splash.pos.
        return settings(context).getProperty(platform + "." + type + "." + target + ".pos", "");
    }

    /**
     * @param isStretch 图片拉伸
     */
    public ADBanner addBanner(Activity activity, ViewGroup container, boolean isStretch, ADListener listener) {
        // Only builds the banner; nothing is requested until loadAd. The setters take effect for
        // any ad shown after they are called, because show reads the fields at render time.
        return new ADBanner(activity, container, isStretch, listener);
    }

    /**
     * @param volumeOn 视频声音
     */
    public ADReward addRewardVideo(Activity activity, boolean volumeOn, String target, ADRewardListener listener) {
        // Builds the loader only; loadAd makes the request.
        return new ADReward(activity, volumeOn, target, listener);
    }

    /**
     * Banner：原生广告的图片、标题和描述，按刷新间隔换新广告
     */
    public static final class ADBanner {
        private final Activity activity;
        private final ViewGroup container;
        private final boolean isStretch;
        private final ADListener listener;
        /**
         * Main-looper handler, so refreshes and the view work they trigger run on the UI thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Re-runs loadAd, which posts this same runnable again, so one post keeps the refresh
         * cycle going until removeBanner.
         */
        private final Runnable refreshTask = this::loadAd;
        /**
         * Zero or less means no automatic refresh.
         */
        private int refreshSeconds = 0;
        private boolean showClose = false;
        private float titleFontSize = 16f;
        private float subtitleFontSize = 14f;
        private int backgroundColor = Color.TRANSPARENT;
        /**
         * Set by removeBanner; the asynchronous SDK callbacks check it, so a removed banner is
         * neither redrawn nor reported.
         */
        private boolean removed = false;

        ADBanner(Activity activity, ViewGroup container, boolean isStretch, ADListener listener) {
            this.activity = activity;
            this.container = container;
            this.isStretch = isStretch;
            this.listener = listener;
        }

        public void setRefresh(int seconds) {
            refreshSeconds = seconds;
        }

        public void setShowClose(boolean showClose) {
            this.showClose = showClose;
        }

        public void setTitleFontSize(float size) {
            titleFontSize = size;
        }

        public void setSubtitleFontSize(float size) {
            subtitleFontSize = size;
        }

        public void setBackgroupColor(String color) {
            // Color.parseColor throws IllegalArgumentException for text it cannot parse, such as a
            // hex value without a leading #.
            backgroundColor = Color.parseColor(color);
        }

        public void loadAd() {
            ADShow ads = getInstance();
            // A new NativeUnifiedAD is made per load, so each refresh asks for a fresh ad.
            new NativeUnifiedAD(activity, ads.getAppId(activity, TYPE_BANNER, BANNER_TARGET, PLATFORM),
                    ads.getPOSID(activity, TYPE_BANNER, BANNER_TARGET, PLATFORM), new NativeADUnifiedListener() {
                @Override
                public void onADLoaded(List<NativeUnifiedADData> list) {
                    // Only the first ad is used, and loadData(1) asks for one; a null or empty
                    // list calls neither onSuccess nor onError.
                    if (!removed && list != null && list.size() > 0) {
                        show(list.get(0));
                    }
                }

                @Override
                public void onNoAD(AdError adError) {
                    if (!removed && listener != null) {
                        listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
                    }
                }
            }).loadData(1);
            // Cancels any pending refresh first, so calling loadAd by hand never leaves two
            // timers. The next refresh is timed from this request, not from when the ad arrives.
            handler.removeCallbacks(refreshTask);
            if (refreshSeconds > 0) {
                // Multiplied as a long so large values cannot overflow int; setRefresh(30) gives
                // 30000 ms.
                handler.postDelayed(refreshTask, refreshSeconds * 1000L);
            }
        }

        public void removeBanner() {
            // The flag is set first so callbacks already in flight are ignored; then the timer
            // stops and the shown ad is cleared.
            removed = true;
            handler.removeCallbacks(refreshTask);
            container.removeAllViews();
        }

        private void show(NativeUnifiedADData ad) {
            // NativeAdContainer wraps the row because bindAdToView binds the ad to a container of
            // that type.
            NativeAdContainer adView = new NativeAdContainer(activity);
            LinearLayout row = new LinearLayout(activity);
            row.setBackgroundColor(backgroundColor);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView image = new ImageView(activity);
            // Stretch fills the image slot and may distort the picture; otherwise the whole image
            // is fitted and centred.
            image.setScaleType(isStretch ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
            AdNativeSplash.loadImage(image, ad.getImgUrl());
            // Zero widths with weights 1 and 2 split the space left after the close text: one
            // third to the image and two thirds to the texts.
            row.addView(image, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(text(ad.getTitle(), titleFontSize));
            texts.addView(text(ad.getDesc(), subtitleFontSize));
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
            if (showClose) {
                TextView close = text("关闭", subtitleFontSize);
                close.setOnClickListener(v -> {
                    // removeBanner runs before onClose, so the listener sees an empty container
                    // and no pending refresh.
                    removeBanner();
                    if (listener != null) {
                        listener.onClose();
                    }
                });
                row.addView(close);
            }
            adView.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Replaces the previous ad on each refresh instead of stacking them.
            container.removeAllViews();
            container.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Bound after the view is in the container, with the row as the only view in the list
            // given to the SDK.
            ad.bindAdToView(activity, adView, null, Collections.singletonList(row));
            // Fires once per shown ad, so a refreshing banner reports success on every refresh.
            if (listener != null) {
                listener.onSuccess();
            }
        }

        /**
         * setTextSize(float) uses scaled pixels, so title and subtitle sizes follow the user's
         * font scale.
         */
        private TextView text(String value, float size) {
            TextView view = new TextView(activity);
            view.setText(value);
            view.setTextSize(size);
            view.setTextColor(Color.WHITE);
            view.setSingleLine(true);
            return view;
        }
    }

    /**
     * 激励视频
     */
    public static final class ADReward {
        private final Activity activity;
        private final boolean volumeOn;
        private final String target;
        private final ADRewardListener listener;
        /**
         * Replaced on every loadAd; the listener shows whichever instance the field holds when
         * onADLoad fires.
         */
        private RewardVideoAD rewardVideoAD;

        ADReward(Activity activity, boolean volumeOn, String target, ADRewardListener listener) {
            this.activity = activity;
            this.volumeOn = volumeOn;
            this.target = target;
            this.listener = listener;
        }

        /**
         * @param show 加载完成后立即播放
         */
        public void loadAd(final boolean show) {
            ADShow ads = getInstance();
            // Keys use type 4 and the caller's target; target video, for example, reads
            // 1.4.video.app and 1.4.video.pos.
            rewardVideoAD = new RewardVideoAD(activity, ads.getAppId(activity, TYPE_REWARD, target, PLATFORM),
                    ads.getPOSID(activity, TYPE_REWARD, target, PLATFORM), new RewardVideoADListener() {
                @Override
                public void onADLoad() {
                    // onSuccess comes before showAD, so the caller hears of the load before
                    // playback starts.
                    listener.onSuccess();
                    if (show) {
                        // The field is assigned before loadAD is called below, so it is already
                        // set when this callback runs.
                        rewardVideoAD.showAD();
                    }
                }

                @Override
                public void onReward() {
                    listener.onReward();
                }

                @Override
                public void onADClose() {
                    listener.onClose();
                }

                @Override
                public void onError(AdError adError) {
                    listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
                }
            }, volumeOn);
            // Starts the request; every result arrives through the listener above.
            rewardVideoAD.loadAD();
        }
    }
}
