/*
 * Hosts the Unity player as the whole content view and forwards lifecycle, focus, configuration,
 * key and touch events to it, with Umeng analytics paused and resumed alongside. The public
 * methods are entry points that move UI work onto the UI thread where they need it. _StartMain
 * launches SplashActivity for a result once; onActivityResult then builds the banner container and
 * loads a banner ad for the current orientation. screenOrientation and bannerONOFF are shared by
 * onConfigurationChanged, _HideBanner and ShowBanner, and reward videos report back to Unity with
 * the name saved by _MovieAdShow.
 */
package com.obriren.android.eggplant;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADListener;
import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.ADShow;
import com.umeng.analytics.game.UMGameAgent;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity
{

    protected UnityPlayer mUnityPlayer;
    private FrameLayout rootLayout;
    private ViewGroup bannerLayout;
    private FrameLayout.LayoutParams rootParams,bannerParams;

    /**
     * 1 means landscape and 0 portrait, as set in onConfigurationChanged; ShowBanner uses the same
     * values to pick its layout. It starts at 1 before any configuration change arrives.
     */
    public int screenOrientation = 1;
    /**
     * Set to false by _HideBanner("true"). Because ShowBanner always builds a new visible
     * container, the landscape rebuild re-applies the hidden state from this flag.
     */
    public boolean bannerONOFF = true;
    /**
     * Written by _MovieAdShow before the video is posted; onReward sends whatever value it holds
     * at that moment, so a second call before the reward overwrites the name.
     */
    private String VideoName;
    /**
     * One-shot guard: ShowSplash clears it, so the splash launches at most once per activity
     * instance.
     */
    public boolean splashONOFF = true;
    /**
     * Window size captured once in onCreate from getMetrics; the landscape banner is sized from
     * it, and it is not refreshed on rotation.
     */
    public int mHeight;
    public int mWidth;
    /**
     * Request code matched in onActivityResult to recognise the splash result.
     */
    public int SPLASH_REQ_CODE = 7658900;

    private ADRewardListener mADRewardListener;
    private ADShow.ADReward mRewardVideoAD;

    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {

        // requestWindowFeature has to run before any content is set, so it comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        //友盟统计SDK初始化
        UMGameAgent.init(this);

        //获取每个设备的屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics reports the usable display area, unlike the getRealMetrics calls in
        // getWidthPixels and getHeightPixels.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;

        //广告SDK调试开关
        ADShow.setDebug(BuildConfig.DEBUG);

    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Replacing the stored intent makes later getIntent calls see the newest one.
        setIntent(intent);
    }


    @Override protected void onDestroy ()
    {
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
        UMGameAgent.onPause(this);
    }

    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
        UMGameAgent.onResume(this);
    }

    @Override protected void onStart()
    {
        super.onStart();
        mUnityPlayer.start();
    }

    @Override protected void onStop()
    {
        super.onStop();
        mUnityPlayer.stop();
    }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the most severe running trim level is passed to Unity as low memory.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // The banner is rebuilt on rotation. The landscape branch hides it again when bannerONOFF
        // is false; the portrait branch does not check bannerONOFF.
        mUnityPlayer.configurationChanged(newConfig);

        // 方向改变时重新设置Banner
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            screenOrientation = 1;
            if (bannerLayout != null) {
                ShowBanner(1);
                //如果Banner为关闭状态则隐藏
                if (!bannerONOFF) {
                    SetViewDisplay(rootLayout, View.GONE);
                }
            }
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            screenOrientation = 0;
            if (bannerLayout != null) {
                ShowBanner(0);
            }
        }
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events go straight to Unity; other keys take normal dispatch, which
        // reaches onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Returning Unity's result lets Unity handle keys such as back instead of the activity's
        // default handling.
        return mUnityPlayer.injectEvent(event);
    }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }
    @Override public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    //获取移动设备手势移动
    /*API18 Above GenericMotionEvent */
    @Override public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    // 以下为SDK接口

    /** 激励视频广告播放
     * @param Video_Name 广告名字
     */
    public void _MovieAdShow(String Video_Name)
    {
        // The name is stored before posting so the reward listener can send it back later.
        VideoName = Video_Name;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowRewardVideo();
            }
        });
    }

    /**
     * 模拟跳转OPPO超休闲
     */
    public void _JumpToWeb()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.w("_JumpToWeb", "跳转到OPPO超休闲=========");
                Toast.makeText(UnityPlayerActivity.this, "模拟跳转OPPO超休闲", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 自定义游戏开始时需要的操作
     */
    public void _StartMain()
    {
        //开屏广告启动后停止Unity发送控制Logo显示或隐藏
        UnityPlayer.UnitySendMessage("AndroidManager", "ShowJumpButton", "false");
        ShowSplash();
    }
    /**
     * 控制banner显示或者隐藏
     * @param isBannerON true Banner隐藏 / false Banner显示
     */
    public void _HideBanner(String isBannerON)
    {
        // In portrait the request is ignored and bannerONOFF stays unchanged; strings other than
        // "true" or "false" also change nothing.
        if (screenOrientation == 0) {
            return;
        }
        if (isBannerON.equals("true"))
        {
            bannerONOFF = false;
            SetViewDisplay(rootLayout, View.GONE);
        }
        else if (isBannerON.equals("false"))
        {
            bannerONOFF = true;
            SetViewDisplay(rootLayout, View.VISIBLE);
        }
    }

    /**
     * @return 返回手机真实横向分辨率
     */
    public float getWidthPixels()
    {
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics include system bars, so the value can exceed mWidth; the pixel count is
        // returned as a float.
        this.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * @return 返回手机真实纵向分辨率
     */
    public float getHeightPixels()
    {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 强制设置竖屏
     */
    public void forceOrientationPortrait()
    {
        this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 强制设置横屏
     */
    public void forceOrientationLandscape()
    {
        this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * 获取开机到现在毫秒数
     * @return 开机到现在毫秒数(long)
     */
    public long elapsedRealtime()
    {
        return SystemClock.elapsedRealtime();
    }

    //开屏广告逻辑
    private void ShowSplash()
    {
        if (!splashONOFF) {
            return;
        }
        splashONOFF = false;
        Intent i = new Intent();
        i.setClass(UnityPlayerActivity.this, SplashActivity.class);
        // The result comes back to onActivityResult with the code SplashActivity sets.
        startActivityForResult(i, SPLASH_REQ_CODE);


    }

    public void ShowBanner(int videoType)
    {
        if (rootLayout != null) {
            // Empties the previous containers before new ones are created.
            rootLayout.removeAllViews();
        }
        if (bannerLayout != null) {
            bannerLayout.removeAllViews();
        }

        rootLayout = new FrameLayout(this);
        bannerLayout= new FrameLayout(this);
        if (videoType==0){
            // Portrait uses a 150 px tall, content-wide strip at the bottom centre.
            rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 150);
            rootParams.gravity = Gravity.CENTER_HORIZONTAL| Gravity.BOTTOM ;
            addContentView(rootLayout, rootParams);
            bannerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 150);
            bannerParams.gravity = Gravity.CENTER;
            rootLayout.addView(bannerLayout, bannerParams);
        }else {
            // Landscape sizes the box from the onCreate metrics with integer division, e.g.
            // 1920x1080 gives 320 by 154 px at the bottom left.
            rootParams = new FrameLayout.LayoutParams(mWidth/6, mHeight/7);
            rootParams.gravity = Gravity.LEFT| Gravity.BOTTOM;
            addContentView(rootLayout, rootParams);
            bannerParams = new FrameLayout.LayoutParams(mWidth/6, mHeight/7);
            bannerParams.gravity = Gravity.CENTER;
            rootLayout.addView(bannerLayout, bannerParams);
        }

        try {
            // Any exception from creating or loading the banner is only logged, which leaves the
            // container empty.
            ADShow.ADBanner bannerAD = getBanner(bannerLayout);
            bannerAD.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ADShow.ADBanner mBannerAD;
    private ADShow.ADBanner getBanner(ViewGroup container) throws Exception {
        ADListener banneradListener = new ADListener() {
            @Override
            public void onError(ADError adError) {
                Log.w("Banner", "BannerAD onError============="+adError);
            }

            @Override
            public void onSuccess() {
                Log.w("Banner", "BannerAD onSuccess=============");

            }

            @Override
            public void onClose() {
                Log.w("Banner", "BannerAD onClose=============");
            }
        };

        // The previous banner is removed first so only one banner object is held; a failed removal
        // is logged and ignored.
        if (mBannerAD != null) {
            try {
                mBannerAD.removeBanner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mBannerAD = ADShow.getInstance().addBanner(UnityPlayerActivity.this, container, true,banneradListener);
        mBannerAD.setRefresh(30);
        mBannerAD.setShowClose(false);
        mBannerAD.setTitleFontSize(16f);
        mBannerAD.setSubtitleFontSize(14f);
        mBannerAD.setBackgroupColor("#00000000");

        return mBannerAD;
    }

    public void ShowRewardVideo() {
        // The listener is created once and reused, but each call builds and loads a new reward
        // video object.
        if (mADRewardListener == null) {
            mADRewardListener = new ADRewardListener() {
                @Override
                public void onSuccess() {
                    Log.w("RewardVideoAD", "onSuccess================");
                }

                @Override
                public void onReward() {
                    // Only this callback notifies Unity, sending CY_MovieAdOK with the stored name
                    // to AndroidManager; errors and close are only logged.
                    Log.w("RewardVideoAD", "onReward================");
                    //通知Unity发放奖励
                    UnityPlayer.UnitySendMessage("AndroidManager","CY_MovieAdOK",VideoName);

                }

                @Override
                public void onError(ADError adError) {
                    Log.w("RewardVideoAD", "onError================"+adError);
                }

                @Override
                public void onClose() {
                    Log.w("RewardVideoAD", "onClose================");
                }
            };
        }

        mRewardVideoAD = ADShow.getInstance().addRewardVideo(UnityPlayerActivity.this, false, "shipin", mADRewardListener);
        mRewardVideoAD.loadAd(true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Extras are read null-safely, and only "splashFinish" creates the banner, so a splash
        // that closes without that result leaves no banner.
        if (requestCode == SPLASH_REQ_CODE) {
            // 开屏页未设置结果返回时 data 为空
            Bundle bundle = data != null ? data.getExtras() : null;
            String result = bundle != null ? bundle.getString("result") : null;
            if (result != null && result.equals("splashFinish")) {
                ShowBanner(screenOrientation);
            }
        }

    }

    /**
     * 设置某个view的显示或隐藏
     * @param view
     * @param vis
     */
    public void SetViewDisplay(final FrameLayout view, final int vis)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Visibility changes are posted to the UI thread so callers on other threads can
                // use this. Before the splash result there is no banner container to change.
                if (view != null) {
                    view.setVisibility(vis);
                }
            }
        });
    }
}
