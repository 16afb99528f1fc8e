/*
 * Handler subclass carrying a public Context for message-handling code; the no-argument Handler
 * constructor binds it to the creating thread's Looper.
 */
package com.allevex.adboard;

import android.content.Context;
import android.os.Handler;

/**
 * Handler带有Context
 */
public class ContextHandler extends Handler {

    public Context context;

    /**
     * 带Context构造函数
     *
     * @param context 本类需要用到的Context
     */
    public ContextHandler(Context context) {
        this.context = context;
    }

}
