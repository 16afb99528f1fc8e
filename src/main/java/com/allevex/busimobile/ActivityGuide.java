/*
 * Shows a full-screen guide page in portrait mode. Its Enter button opens the login page and
 * closes the guide. A status image starts hidden; once it is visible, each tap switches between a
 * spinning loading icon and a static icon. The back key ends the whole process.
 */
package com.allevex.busimobile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.allevex.json.ScreenUtils;

/**
 * 引导界面
 */
public class ActivityGuide extends Activity {
    /**
     * This tracks whether the spin is running and is flipped after each tap.
     */
    private boolean animating = false;
    private ImageView processImage;

    private void startLoadingAnimation() {
        // 为图片添加动画效果
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate_360);
        // A linear interpolator keeps the rotation at a constant speed instead of easing in and
        // out.
        LinearInterpolator interpolator = new LinearInterpolator();
        // 动画的插值器
        anim.setInterpolator(interpolator);
        // 判断动画是否被加载进来
        if(anim != null){
            // The loading drawable is swapped in before the rotation starts, so the icon that
            // spins is the loading icon.
            processImage.setImageDrawable(getResources().getDrawable(R.drawable.verify_loading2x));
            processImage.startAnimation(anim);
        }
    }

    /**
     * Clears the running rotation and shows the correct-mark drawable in its place.
     */
    private void stopLoadingAnimation() {
        processImage.clearAnimation();
        processImage.setImageDrawable(getResources().getDrawable(R.drawable.verify_correct));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 不自动旋转屏幕
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 处理沉浸模式
        ScreenUtils.applyImmersiveMode(this);

        // requestWindowFeature above must be called before setContentView, or Android rejects the
        // feature request.
        setContentView(R.layout.activity_guide);
        // 显示状态栏与底部导航栏
        ScreenUtils.showSystemBars(this);
        // 进入
        View buttonEnter = findViewById(R.id.buttonEnter);
        buttonEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 打开登录页面
                Intent intent = new Intent();
                // Finishing the guide after starting login means the back key on the login page
                // does not return here.
                intent.setClass(ActivityGuide.this, MobileAccountLoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // 通过点击图片停止或重启动画
        processImage = (ImageView) findViewById(R.id.imageViewProcess);
        // The image starts hidden, so its click listener only takes effect once something makes it
        // visible.
        processImage.setVisibility(View.GONE);
        processImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (animating) {
                    stopLoadingAnimation();
                } else {
                    startLoadingAnimation();
                }
                // The flag is flipped after the action, so a first tap starts the spin and a
                // second tap stops it.
                animating = !animating;
            }
        });
    }

    /**
     * 按键逻辑处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key ends the whole process instead of just closing this page. For any other
            // key, false is returned, so the key is not consumed here.
            System.exit(0);// 正常退出App
        }
        return false;
    }

}
