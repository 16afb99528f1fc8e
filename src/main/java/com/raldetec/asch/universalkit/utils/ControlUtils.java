/*
 * Static helpers for Android views and windows: enlarging an activity's font scale, restyling the
 * hint of an EditText or TextView with a fixed size and colour, filling text through
 * String.format, and making the status bar transparent with content laid out beneath it. Each
 * helper acts directly on the view or activity passed in and keeps no state of its own. The two
 * ImmersiveForm methods are instance methods, so they need a ControlUtils object.
 */
package com.raldetec.asch.universalkit.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

public class ControlUtils {
    private static final String TAG="ControlUtils";

    /**
     * 屏显比例调整
     * @param activity
     * @param isLargeFontSize  true放大,   false正常
     */
    public static void scaleTextSize(Activity activity, boolean isLargeFontSize) {
        // Large mode gives 1.5. With a display density of 2.0, the scaledDensity set below becomes
        // 1.5 × 2.0 = 3.0, so sp text renders at three pixels per sp.
        float activityTextScale = isLargeFontSize ? 1.5f : 1f;//fontScale为1即为正常设置字体的字号，2位双倍字体，0.5为一半字号字体
        Configuration configuration = activity.getResources().getConfiguration();//获取设置对象
        configuration.fontScale=activityTextScale;//设置字体

        DisplayMetrics metrics = new DisplayMetrics();//定义与屏幕有关的变量

        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity=configuration.fontScale*metrics.density;//设置字体
        // The Configuration read above is changed in place and then pushed to the base context's
        // resources together with the recomputed metrics.
        activity.getBaseContext().getResources().updateConfiguration(configuration,metrics);//将配置文件更新到metrics变量，在将metrics应用的屏幕获取的值中，最终起作用
    }

    /**
     * 设置提示字符的大小，颜色
     * @param editText
     * @param textSizeInSp
     * @param hint_color
     */
    public static void setHintSize(EditText editText, int textSizeInSp, String hint_color) {
        if(editText==null){
            return;
        }
        // A missing hint is replaced with an empty one so the toString call below has text to work
        // on; the size span then covers zero characters.
        if (editText.getHint()==null){
            editText.setHint(new SpannedString(""));
        }
        // Converting to String drops any spans already on the hint, so only the new size span
        // remains.
        SpannableString ss = new SpannableString(editText.getHint().toString());
        // The true flag makes the size count in device-independent pixels.
        AbsoluteSizeSpan assp = new AbsoluteSizeSpan(textSizeInSp, true);
        ss.setSpan(assp, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(ss));

        String backcolor="#C0C0C0";
        // Falls back to light grey when no colour is given; a non-empty string that
        // Color.parseColor cannot read throws IllegalArgumentException.
        if(hint_color!=null && !TextUtils.isEmpty(hint_color)){
            backcolor=hint_color;
        }
        editText.setHintTextColor(Color.parseColor(backcolor));
    }

    /**
     * Works like the EditText version, but textView must be non-null and the default colour is a
     * slightly different grey.
     */
    public static void setHintSize(TextView textView, int textSizeInSp, String hintColor) {
        SpannableString ss = new SpannableString(textView.getHint() == null ? "" : textView.getHint().toString());
        AbsoluteSizeSpan assp = new AbsoluteSizeSpan(textSizeInSp, true);
        ss.setSpan(assp, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setHint(new SpannedString(ss));

        if(hintColor==null || TextUtils.isEmpty(hintColor)){
            hintColor="#CBCBCB";
        }
        textView.setHintTextColor(Color.parseColor(hintColor));
    }

    /**
     * Formats with String.format in the default locale; for example, format "%d items" with the
     * argument 3 sets "3 items".
     */
    public static <T> void setText(EditText editText, String format, T... args){
        editText.setText(String.format(format, args));
    }
    public static <T> void append(EditText editText, String format, T... args){
        editText.append(String.format(format, args));
    }
    public static <T> void setText(TextView textView, String format, T... args){
        textView.setText(String.format(format, args));
    }
    public static <T> void append(TextView textView, String format, T... args){
        textView.append(String.format(format, args));
    }

    /**
     * 沉浸式界面 状态栏透明，布局延伸到状态栏
     */
    public  void ImmersiveForm(Activity activity) {
        // Below API 21 the call does nothing. LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content
        // extend under the status bar, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for
        // setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // requestWindowFeature must run before the activity's content is set or the platform
            // throws, so this method belongs early in onCreate.
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 沉浸式界面 AppCompatActivity的用法
     */
    public  void ImmersiveForm(AppCompatActivity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // AppCompat activities hide the support action bar here instead of requesting a
            // no-title window feature.
            if (activity.getSupportActionBar() != null) activity.getSupportActionBar().hide();
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
