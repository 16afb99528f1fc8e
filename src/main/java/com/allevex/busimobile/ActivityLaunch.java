/*
 * Shows the splash screen: an image keeps rotating while a text counts down from 3 seconds, one
 * tick per second. When the countdown ends, the rotation is cancelled, the login page opens and
 * the splash closes. Destroying the page removes the pending tick, and the back key ends the
 * process.
 */
package com.allevex.busimobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.sdk.core.anim.RotationAnimator;
import com.allevex.json.ScreenUtils;

/**
 * 启动界面逻辑
 */
public class ActivityLaunch extends Activity {
    private RotationAnimator animHelper;
    private ImageView processImage;
    private Handler handler = new Handler();

    /**
     * The countdown runs from this value; the Runnable counts ticks in elapsed.
     */
    private int countDownSeconds = 3;
    private Runnable countDownTask = new Runnable() {
        int elapsed = 0;
        @Override
        @SuppressLint("DefaultLocale")
        public void run() {
            // Ticks come at 1 s, 2 s and 3 s, showing "2秒", then "1秒", then "0秒", which is
            // immediately replaced by an empty text before navigation.
            elapsed++;
            TextView countDownText = (TextView) findViewById(R.id.textViewCountDown);
            countDownText.setText(String.format("%d秒", countDownSeconds - elapsed));
            if (elapsed >= countDownSeconds) {
                TextView countDownText2 = (TextView) findViewById(R.id.textViewCountDown);
                countDownText2.setText("");
                // Message 0 tells resultHandler to cancel the rotation before this page hands over
                // to login.
                resultHandler.sendEmptyMessage(0);
                // 打开登录页面
                Intent intent = new Intent();
                intent.setClass(ActivityLaunch.this, MobileAccountLoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                // The task reposts itself until elapsed reaches countDownSeconds.
                handler.postDelayed(this, 1000);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                animHelper.start();
            } else {
                animHelper.cancel();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 不自动旋转屏幕
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 处理沉浸模式
        ScreenUtils.applyImmersiveMode(this);

        setContentView(R.layout.activity_launch);
        // 显示状态栏与底部导航栏
        ScreenUtils.showSystemBars(this);

        // 初始化旋转动画逻辑
        processImage = (ImageView) findViewById(R.id.imageViewProcess);
        this.animHelper = new RotationAnimator(this);
        this.animHelper.addRotation(processImage, 1500, -1, 0.0f, 359.0f);
        // The rotation is registered on the image first, and only then is the start message sent
        // to resultHandler.
        resultHandler.sendEmptyMessage(1);

        // 开始执行倒计时
        handler.postDelayed(countDownTask, 1000);
    }

    @Override
    protected void onDestroy() {
        // The pending tick is removed, so a destroyed splash never opens the login page.
        handler.removeCallbacks(countDownTask);
        super.onDestroy();
    }

    /**
     * 接收按键逻辑
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key exits the whole process, and other keys are not consumed.
            System.exit(0);// 正常退出App
        }
        return false;
    }
}
