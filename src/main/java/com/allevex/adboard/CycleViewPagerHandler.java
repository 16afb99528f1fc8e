/*
 * Handler that adds no message handling, only a public Context passed in at construction.
 */
package com.allevex.adboard;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {

	//上下文
	public Context context;
	
	public CycleViewPagerHandler(Context context) {

		this.context = context;
	}
}
