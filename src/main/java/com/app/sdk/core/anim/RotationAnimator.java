/*
 * Collects rotation animations for views and plays them all at once through a single AnimatorSet.
 * Callers add rotations, then call start(). The set is built lazily from the current list. clear()
 * cancels and drops the set along with the list, so a new batch can be built.
 */
package com.app.sdk.core.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class RotationAnimator {

    private Context context;
    private float startAngle = 0.0F;
    private float endAngle = 0.0F;
    private List<Animator> animators;
    private AnimatorSet animatorSet;

    public RotationAnimator(Context context){
        animators = new ArrayList<>();
        this.context = context;
        // At construction the set is still null, so this only empties the list.
        clear();
    }

    public void clear(){
        animators.clear();
        if(animatorSet != null){
            // Cancels a running set before dropping it, so its animations do not keep running
            // unreferenced.
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    public void addRotation(View v, int duration, int repeatCount, float startAngle, float endAngle){
        // Example: startAngle 0, endAngle 360, duration 1000 and repeatCount 2 give three linear
        // one-second turns. The linear interpolator keeps the speed constant.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "rotation", new float[]{startAngle, endAngle});
        objectAnimator.setRepeatCount(repeatCount);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration(duration);
        animators.add(objectAnimator);
    }

    public void start(){
        // With nothing added, no set is created and start is a no-op.
        if(animators.size() <= 0)
            return;
        // The set is built at the first start() after construction or clear(). Rotations added
        // afterwards are not played by it.
        if(animatorSet == null){
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
        }
        animatorSet.start();
    }

    public void cancel(){
        if(animatorSet != null){
            // Cancel keeps the set, so a later start() replays the same animations.
            animatorSet.cancel();
        }
    }
}
