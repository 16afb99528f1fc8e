/*
 * Adjusts text presentation: an app-wide font scale, and the size and colour of hint text on an
 * EditText or TextView. The hint methods wrap the current hint in a span that sets an absolute sp
 * size over the whole text. They then set the hint colour from a colour string, falling back to a
 * grey default.
 */
package com.allevex.json;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 界面风格
 *
 */
public class TextStyleUtils {
    /**
     * 调整字号
     * @param activity 当前Activity
     * @param isBig true为1.5倍字号，false为正常字号
     */
    public static void setFontScale(Activity activity,boolean isBig){
        Configuration configuration = activity.getResources().getConfiguration();
        configuration.fontScale = isBig ? 1.5f : 1f;
        DisplayMetrics metrics=new DisplayMetrics();
        WindowManager windowManager=(WindowManager) activity.getWindowManager();
        Display display=windowManager.getDefaultDisplay();
        display.getMetrics(metrics);
        // sp sizes are converted through scaledDensity. With density 2.0 and isBig true it becomes
        // 3.0, so 14sp text draws at 42px instead of 28px.
        metrics.scaledDensity =  configuration.fontScale * metrics.density;
        activity.getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }


    /**
     * 设置EditText的 HintStyle
     * @param editText 目标EditText
     * @param fontSize 字体大小(sp)
     * @param hintColor 提示文字颜色，为空时使用#C0C0C0
     */
    public static void setEditHintStyle(EditText editText, int fontSize, String hintColor){
        if (editText==null){
            return;
        }
        //提示文本      进行设置
        if (editText.getHint() == null) {
            // Without this, getHint().toString() below would fail on a field with no hint. With an
            // empty hint, the span covers zero characters.
            editText.setHint(new SpannedString(""));
        }
        // Only the hint's text is kept, so any spans already on it are replaced by the new size
        // span.
        SpannableString spannableString = new SpannableString(editText.getHint().toString());

        //设置字体大小 true表示单位是sp
        AbsoluteSizeSpan spnAbsoluteSizeSpan = new AbsoluteSizeSpan(fontSize, true);

        spannableString.setSpan(spnAbsoluteSizeSpan, 0, spannableString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        editText.setHint(new SpannedString(spannableString));
        //设置字体颜色
        hintColor = (hintColor == null || TextUtils.isEmpty(hintColor)) ? "#C0C0C0" : hintColor;
        // Color.parseColor throws IllegalArgumentException for strings it cannot read, such as
        // "C0C0C0" without the leading '#'.
        editText.setHintTextColor(Color.parseColor(hintColor));
    }


    /**
     * Requires a non-null TextView that already has a hint, because the hint is read before any
     * check. The default colour here is #CBCBCB, not the EditText default.
     */
    public static void setHintStyle(TextView textView,int fontSize,String hintColor){
        //提示文本      进行设置
        SpannableString spannableString = new SpannableString(textView.getHint().toString());

        //设置字体大小 true表示单位是sp
        AbsoluteSizeSpan spnAbsoluteSizeSpan = new AbsoluteSizeSpan(fontSize, true);

        spannableString.setSpan(spnAbsoluteSizeSpan, 0, spannableString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setHint(new SpannedString(spannableString));
        //设置字体颜色
        hintColor = (hintColor == null || TextUtils.isEmpty(hintColor)) ? "#CBCBCB" : hintColor;
        textView.setHintTextColor(Color.parseColor(hintColor));
    }



}
