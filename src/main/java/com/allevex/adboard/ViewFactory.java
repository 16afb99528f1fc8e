/*
 * Builds one banner image view by inflating the banner layout, whose root must be an ImageView for
 * the cast, and then passing the URL to the shared Universal Image Loader instance, which fills
 * the view.
 */
package com.allevex.adboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.allevex.busimobile.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewFactory {

	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = (ImageView)LayoutInflater.from(context).inflate(R.layout.adboard_view_banner, null);//"layout/adboard_view_banner.xml"
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}
