/*
 * Inflates a banner layout whose root must be an ImageView and has the Universal Image Loader
 * singleton, which must be initialized first, load the URL into it asynchronously.
 */
package com.allevex.adboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.allevex.busimobile.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 广告视图
 */
public class AdBannerViews {

    public static ImageView createBannerView(Context context, String imgUrl) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ImageView imageView = (ImageView) inflater.inflate(R.layout.adboard_view_banner, null);
        //加载网络图片
        ImageLoader.getInstance().displayImage(imgUrl, imageView);
        return imageView;
    }
}
