/*
 * A Toolbar that hides its built-in title and shows its own inflated layout instead: a left area
 * with an icon and text, a title text, and a right area with an icon, text and a second image.
 * Every constructor calls initViews, which finds those child views and keeps them in fields, then
 * hides every part of the right area. The setters then fill the parts and make each one visible as
 * it gets content or a listener. The right-area setters call setRightTitleVisibility, so the
 * container is shown before the child that has just been filled.
 */
package com.allevex.customcontrols;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevex.busimobile.R;

public class AppToolBar extends Toolbar {
    private LinearLayout myIconLayout; //左边部分布局
    private ImageView myIconImage; //左边部分图标
    private TextView myIconText;  //左边部分文字

    private TextView titleText;

    private LinearLayout rightLayout; //右边部分布局
    private ImageView rightImage;  //右边部分图标
    private TextView rightText;  //右边部分文字
    private ImageView rightSecondImage;

    /**
     * Each constructor calls initViews right after super, so the cached child fields are set
     * before any setter can be called; a setter that runs with those fields still null throws a
     * NullPointerException.
     */
    public AppToolBar(Context context) {
        super(context);
        initViews(context);
    }

    public AppToolBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AppToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // An empty title stops the Toolbar from drawing its own title next to textViewTitle.
        setTitle("");//禁用自带标题
        // Inflating with this as the root attaches the layout's views as children of the toolbar,
        // which is why the findViewById calls below are made on this.
        LayoutInflater.from(context).inflate(R.layout.layout_toolbar, this);
        this.myIconLayout = (LinearLayout) this.findViewById(R.id.linearLayoutMyIcon);
        this.myIconImage = (ImageView) this.findViewById(R.id.imageViewMyIcon);
        this.myIconText = (TextView) this.findViewById(R.id.textViewMyIcon);
        this.titleText = (TextView) this.findViewById(R.id.textViewTitle);
        this.rightLayout = (LinearLayout) this.findViewById(R.id.linearLayoutRight);
        this.rightImage = (ImageView) this.findViewById(R.id.imageViewRight);
        this.rightText = (TextView) this.findViewById(R.id.textViewRight);
        this.rightSecondImage = (ImageView) this.findViewById(R.id.imageViewRightSecond);
        // The right area starts fully hidden. It only appears once setRightTitleClickListener,
        // setRightTitleDrawable or setRightTitleText, or setRightTitleVisibility(VISIBLE), makes
        // the container visible.
        rightLayout.setVisibility(GONE);
        rightImage.setVisibility(GONE);
        rightText.setVisibility(GONE);
        rightSecondImage.setVisibility(GONE);
    }

    /**
     * 设置左边区域的点击事件
     *
     * @param listener
     */
    public void setLeftTitleClickListener(OnClickListener listener) {
        // Attaching a listener also makes the left container visible, so the click target can be
        // seen.
        this.myIconLayout.setOnClickListener(listener);
        this.myIconLayout.setVisibility(VISIBLE);
    }

    /**
     * 设置左边区域文字颜色
     *
     * @param color
     */
    public void setLeftTitleColor(int color) {
        this.myIconText.setTextColor(color);
    }

    /**
     * 设置左边区域图标
     *
     * @param drawableRes
     */
    public void setLeftTitleDrawable(int drawableRes) {
        // Unlike setRightTitleDrawable, there is no check for ids of 0 or below here, and
        // ContextCompat.getDrawable throws Resources.NotFoundException for an id it cannot
        // resolve.
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableRes);
        this.myIconImage.setImageDrawable(drawable);
        this.myIconImage.setVisibility(VISIBLE);
    }

    /**
     * 设置标题区域的图标的可见性
     * @param visibility
     */
    public void setLeftTitleDrawableVisibility(int visibility){
    	// Only VISIBLE and GONE are acted on. INVISIBLE, or any other value, leaves the icon as it
    	// was.
    	if (visibility == VISIBLE){
    		myIconImage.setVisibility(VISIBLE);
    	} else if (visibility == GONE){
    		myIconImage.setVisibility(GONE);
    	}
    }

    /**
     * 设置左边区域文字信息
     *
     * @param text
     */
    public void setLeftTitleText(String text) {
        // The text view is shown even for null or empty text, so it may take up space in the
        // layout with nothing in it.
        this.myIconText.setVisibility(VISIBLE);
        this.myIconText.setText(text);
    }

    /**
     * 为toolbar设置标题信息
     *
     * @param text
     */
    public void setMainTitle(String text) {
        this.titleText.setText(text);
        this.titleText.setVisibility(VISIBLE);
    }


    /**
     * 设置标题文字颜色
     *
     * @param color
     */
    public void setMainTitleColor(int color) {
        this.titleText.setTextColor(color);
    }

    /**
     * 设置右侧区域的点击事件
     *
     * @param listener
     */
    public void setRightTitleClickListener(OnClickListener listener) {
        this.rightLayout.setOnClickListener(listener);
        this.rightLayout.setVisibility(VISIBLE);
    }

    /**
     * 设置右侧标题文字颜色
     *
     * @param color
     */
    public void setRightTitleColor(int color) {
        this.rightText.setTextColor(color);
    }

    /**
     * 设置右侧区域的图标
     * @param drawableRes
     */
    public void setRightTitleDrawable(int drawableRes) {
        // Valid resource ids are positive, so 0 or a negative value works as a clear request. It
        // hides only the icon and leaves the container and any text as they were, e.g.
        // setRightTitleText("保存") followed by setRightTitleDrawable(0) still shows the text.
        if (drawableRes <= 0) {
            this.rightImage.setVisibility(GONE);
            return;
        }
        // The container must be visible first, because a visible child inside a GONE parent is not
        // drawn.
        setRightTitleVisibility(VISIBLE);
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableRes);
        this.rightImage.setImageDrawable(drawable);
        this.rightImage.setVisibility(VISIBLE);
    }

    /**
     * 设置右侧区域的文字
     *
     * @param text
     */
    public void setRightTitleText(String text) {
        // Only null hides the text. An empty string "" still makes the container and the text view
        // visible, with no text in them.
        if (text == null) {
            this.rightText.setVisibility(GONE);
            return;
        }
        setRightTitleVisibility(VISIBLE);
        this.rightText.setVisibility(VISIBLE);
        this.rightText.setText(text);
    }

    /**
     * 设置右侧区域的可见性
     * @param visibility
     */
    public void setRightTitleVisibility(int visibility){
        // Any value other than VISIBLE, INVISIBLE included, becomes GONE, so a hidden right area
        // never keeps its space in the bar.
        if (visibility == VISIBLE){
            this.rightLayout.setVisibility(VISIBLE);
        } else {
            this.rightLayout.setVisibility(GONE);
        }
    }
    /**
     * 设置toolbar的背景色
     *
     * @param colorRes
     */
    public void setToolBarBackground(int colorRes) {
        // The value is passed straight to setBackgroundColor, which reads it as a packed ARGB
        // color. A caller holding a color resource id must resolve it to a color first.
        this.setBackgroundColor(colorRes);
    }

}
