package com.raldetec.asch.universalkit.animotorutils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Path;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects property animators in animatorList, and startTogether plays them as one set. The
 * View-based rotate and shadeBackgroundColor start at once and never join the list.
 */
public class AnimatorUtils {

    private static final String TAG = "AnimatorUtils";

    private Context context;
    private View view;

    private float beginDegree = 0;
    private float endDegree = 0;

    private List<Animator> animatorList = new ArrayList<>();

    private AnimatorSet animatorSet;

    public AnimatorUtils(Context context) {
        this.context = context;
        clear();
    }

    //清空
    public void clear(){
        animatorList.clear();
        if(animatorSet != null){
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    //同时启动所有动画
    public void startTogether(){
        // Nothing starts if no animator has been added.
        if(animatorList.size() <= 0)
            return;
        // The set is built from the list on the first start after construction or clear(). Later
        // calls replay that same set, so animators added afterwards do not change it.
        if(animatorSet == null){
            //合并动画
            animatorSet = new AnimatorSet();
            //同时执行动画
            animatorSet.playTogether(animatorList);
        }
        //启动
        animatorSet.start();
    }

    //取消
    public void cancel(){
        if(animatorSet != null)
            animatorSet.cancel();
    }

    //停止
    public void stop(){
        if(animatorSet != null)
            animatorSet.end();
    }

    /**
     * 旋转动画
     * @param view
     * @param duration 动画时长
     * @param degree 目标角度，默认以循序旋转，如逆时针，先将图片翻转180度再调用本函数，设置degree为-90。 eg:0 -- -90
     */
    public void rotate(View view,int duration,float degree){
        //目标角度
        endDegree = beginDegree + degree;
        // Tweens from the current angle to the target. Java % keeps the sign: begin 300 plus 90
        // gives 390, stored as 30 for the next call, while begin 0 plus -90 stays -90.
        Animation rotate = new RotateAnimation(beginDegree, endDegree,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(duration);
        // Without fill-after the view would snap back to 0 degrees when the animation ends.
        rotate.setFillAfter(true);
        view.startAnimation(rotate);
        //结束角度标准化
        beginDegree = endDegree % 360;
    }

    /**
     *  属性动画-旋转
     * @param view 目标view
     * @param duration 动画时间（ms）
     * @param repeatCount 循环次数 -1：无限次
     * @param from 起始旋转度数
     * @param to 终止旋转度数
     */
    public void rotate(final View view,int duration,int repeatCount,float from,float to){
        // A repeatCount of -1 is ValueAnimator.INFINITE. Linear timing keeps repeated turns at a
        // steady speed.
        ObjectAnimator animatorRotate = ObjectAnimator.ofFloat(view, "rotation", from, to);
        animatorRotate.setRepeatCount(repeatCount);
        animatorRotate.setInterpolator(new LinearInterpolator());
        animatorRotate.setDuration(duration);
        animatorList.add(animatorRotate);
    }

    /**
     * 透明度
     * @param view
     * @param duration
     * @param value 任意数量顺序的值
     *              eg:从透明到显示 0,1  从显示到隐藏 1,0
     */
    public void alpha(final View view,int duration,int repeatCount,float... value){
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(view,"alpha",value);
        animatorAlpha.setRepeatCount(repeatCount);
        animatorAlpha.setInterpolator(new LinearInterpolator());
        animatorAlpha.setDuration(duration);
        // Both end and cancel restore alpha to 1, so a fade such as 1,0 leaves the view fully
        // visible afterwards.
        animatorAlpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                view.setAlpha(1f);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorList.add(animatorAlpha);
    }


    //属性动画-path曲线
    public void curve(View view,float x1,float y1,float x2,float y2,int duration){
        Path path = new Path();
        //参数：控制点，结束点
        path.quadTo(800,200,800,800);
    }

    /**
     * 渐变色背景
     * @param view
     * @param duration 动画时长
     * @param color 任意个颜色  eg:从白色过度到深灰：0xFFFFFFFF，0xFF888888
     */
    public void shadeBackgroundColor(View view,int duration,int ...color){
        ObjectAnimator animator = ObjectAnimator.ofInt(view, "backgroundColor", color);
        // Interpolating packed ARGB ints as plain ints would mix the channels, so ArgbEvaluator
        // blends each channel separately.
        animator.setEvaluator(new ArgbEvaluator());
        animator.setDuration(duration);
        animator.start();
    }

    //这个类用于保存一个View不同的属性对应的动画
    public class ViewAnimSet{
        public View view;
    }

    //属性动画-PropertyValuesHolder
    public void propertyHolder(View view){
        // All four holders share the 3500 ms duration and the accelerating curve, and each value
        // list is spread evenly over that time.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("Rotation",90f,-90f,45f,-45f,60f,-60f),
                PropertyValuesHolder.ofInt("BackgroundColor",0xff55AA11,0xff115633,0xff123344,0xffAABBCC),
                PropertyValuesHolder.ofFloat("ScaleX",1f,1.1f,1.2f,1.5f,1.8f,1.5f,1.2f,1.1f,1f),
                PropertyValuesHolder.ofFloat("ScaleY",1f,1.1f,1.2f,1.5f,1.8f,1.5f,1.2f,1.1f,1f));
        animator.setDuration(3500);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }
}
