/*
 * Shows a launch screen, waits a fixed delay, then hands off to the game activity. On API 23 and
 * above it first checks the phone-state and external-storage permissions and asks for any that are
 * missing; below API 23 it skips the check. Every path ends in GoNextActivity, which starts
 * UnityPlayerActivity with a fade and finishes this screen, so the game starts whether or not the
 * permissions were granted. The delayed step is posted on mHandler and cleared in onDestroy, so
 * leaving early cancels the hand-off.
 */
package com.obriren.android.eggplant;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class RequestPermissions extends Activity
{
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    private static int REQ_PERMISSION_CODE = 1001; //请求码

    /**
     * Both permissions are requested together even when one is already granted. The grant checks
     * below name the same two permissions one by one, so adding an entry here also means updating
     * those checks.
     */
    private static final String[] PERMISSIONS = { //要' 自定义 '申请的权限列表  (也可以直接声明为 全局变量);
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Build flavor compared in onCreate to choose between the overlay path with a 4000 ms delay
     * and the plain path with a 2000 ms delay.
     */
    private String ChannelName = BuildConfig.FLAVOR;

    // Holds the delayed start so that leaving this screen before it runs cancels it.
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        //启动时黑屏解决方案
        if (ChannelName=="bili")
        {
            //bilibili启动解决方案
            CreateSplash();
            // CreateSplash removes its overlay after 2000 ms, so on this path the overlay is
            // already gone about 2 seconds before the permission step runs.
            mHandler.postDelayed(() -> {
                //延迟执行的代码
                // 6.0及以上要请求权限
                if (Build.VERSION.SDK_INT >= 23)
                {
                    CheckAndRequestPermissions();
                }
                else
                {
                    //小于 6.0 直接启动游戏
                    GoNextActivity();
                }
            }, 4000); // 延迟X秒后跳转启动权限申请界面
        }
        else
        {
            mHandler.postDelayed(() -> {
                //延迟执行的代码
                // 6.0及以上要请求权限
                if (Build.VERSION.SDK_INT >= 23)
                {
                    CheckAndRequestPermissions();
                }
                else
                {
                    //小于 6.0 直接启动游戏
                    GoNextActivity();
                }
            }, 2000); // 延迟X秒后跳转启动权限申请界面
        }
    }

    @Override
    protected void onDestroy()
    {
        // Dropping every pending callback keeps a delayed GoNextActivity from starting the game
        // after this activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //检查 & 申请 所有权限
    private void CheckAndRequestPermissions()
    {
        //已 逐个 判断是否还有 未通过的 权限申请
        if (HasPermission(Manifest.permission.READ_PHONE_STATE) && HasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            // Nothing is missing, so no dialog is shown and the game starts at once.
            GoNextActivity();
        }
        else
        {
            //有权限 没有通过，需要申请
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQ_PERMISSION_CODE);
        }
    }
    //请求权限 结果回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_PERMISSION_CODE)
        {
            // Re-queries the real grant state instead of reading grantResults, so the outcome does
            // not depend on the order or length of the returned arrays.
            if (HasPermission(Manifest.permission.READ_PHONE_STATE) && HasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                GoNextActivity();
            }
            else
            {
                // A denial only shows a short notice; the next line still starts the game.
                Toast.makeText(RequestPermissions.this, "部分权限未开启游戏可能无法正常启动", Toast.LENGTH_SHORT).show();
                GoNextActivity();
            }
        }
    }

    /**
     * 判断是否有某项权限
     * @param string_permission 权限
     * @return 是否有权限
     */
    private boolean HasPermission(String string_permission)
    {
        return ActivityCompat.checkSelfPermission(this, string_permission) == PackageManager.PERMISSION_GRANTED;
    }

    //跳转到游戏界面
    private void GoNextActivity()
    {
        startActivity(new Intent(this, UnityPlayerActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Finishing removes this screen from the back stack, so pressing back in the game does not
        // return here.
        finish();
    }

    private ViewManager mWindowManager;
    private RelativeLayout mSplashView = null;

    private void CreateSplash()
    {
        // The overlay is added through the window manager rather than the layout, so it sits above
        // this activity's own content.
        mSplashView = new RelativeLayout(this);
        mSplashView.setBackgroundResource(R.drawable.landscape_bili);
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // FLAG_NOT_FOCUSABLE leaves key input with the activity while the overlay is shown.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(mSplashView, mLayoutParams);
        if (mSplashView != null) {
            mSplashView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Removes the overlay 2000 ms after it was added.
                    mWindowManager.removeView(mSplashView);
                }
            }, 2000);
        }
    }
}
