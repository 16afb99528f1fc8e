/*
 * A Toolbar with the same left, title and right parts as AppToolBar, filled from the home page
 * layout instead. initViews hides only the second right-hand image, so the other parts start with
 * whatever visibility the layout gives them. The setters fill a part and make it visible. The
 * right-area setters show only the child they fill and never touch the container's visibility, and
 * none of them has a null or zero guard.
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

public class HomePageToolBar extends Toolbar {
    private LinearLayout myIconLayout;
    private ImageView myIconImage;
    private TextView myIconText;

    private TextView titleText;

    private LinearLayout rightLayout;
    private ImageView rightImage;
    private TextView rightText;
    private ImageView rightSecondImage;

    public HomePageToolBar(Context context) {
        super(context);
        initViews(context);
    }

    public HomePageToolBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HomePageToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // An empty title stops the Toolbar from drawing its own title next to textViewTitle.
        setTitle("");//禁用自带标题
        // Inflating with this as the root makes the layout's views children of the toolbar, so the
        // lookups on this below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_toolbar_homepage, this);
        this.myIconLayout = (LinearLayout) this.findViewById(R.id.linearLayoutMyIcon);
        this.myIconImage = (ImageView) this.findViewById(R.id.imageViewMyIcon);
        this.myIconText = (TextView) this.findViewById(R.id.textViewMyIcon);
        this.titleText = (TextView) this.findViewById(R.id.textViewTitle);
        this.rightLayout = (LinearLayout) this.findViewById(R.id.linearLayoutRight);
        this.rightImage = (ImageView) this.findViewById(R.id.imageViewRight);
        this.rightText = (TextView) this.findViewById(R.id.textViewRight);
        this.rightSecondImage = (ImageView) this.findViewById(R.id.imageViewRightSecond);
        // This is the only part initViews hides. Everything else keeps the visibility set in the
        // layout file.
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
        // There is no check for invalid ids, and ContextCompat.getDrawable throws
        // Resources.NotFoundException for an id it cannot resolve.
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableRes);
        this.myIconImage.setImageDrawable(drawable);
        this.myIconImage.setVisibility(VISIBLE);
    }

    /**
     * 设置左边区域文字信息
     *
     * @param text
     */
    public void setLeftTitleText(String text) {
        // The text view is made visible even when the text is null or empty.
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
        // Of the right-area setters, only this one changes the container's visibility.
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
        // Unlike AppToolBar, ids of 0 or below are not handled, and the container is not shown
        // here. The icon is only drawn if the layout or setRightTitleClickListener has made
        // linearLayoutRight visible.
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
        // Null is not treated specially. The text view becomes visible either way, inside whatever
        // visibility the container has.
        this.rightText.setVisibility(VISIBLE);
        this.rightText.setText(text);
    }

    /**
     * 设置toolbar的背景色
     *
     * @param colorRes
     */
    public void setToolBarBackground(int colorRes) {
        // setBackgroundColor reads the value as a packed ARGB color, so a color resource id must
        // be resolved by the caller first.
        this.setBackgroundColor(colorRes);
    }

}
