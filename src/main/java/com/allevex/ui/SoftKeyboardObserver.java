/*
 * Detects the soft keyboard showing or hiding by measuring the visible display frame of the
 * activity's decor view on every global layout pass. The first measurement only sets the reference
 * height. Later drops or rises of more than 200 pixels are reported as the keyboard shown or
 * hidden. observe registers the layout listener in the constructor and then attaches the callback,
 * and the layout listener is never removed.
 */
package com.allevex.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

public class SoftKeyboardObserver {
    private SoftKeyboardListener listener;
    /**
     * Visible height at the last accepted layout; zero means nothing has been measured yet.
     */
    int lastHeight;
    private View decorView;

    public SoftKeyboardObserver(Activity activity) {
        Window window = activity.getWindow();
        decorView = window.getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int currHeight = rect.height();
                System.out.println("" + currHeight);
                if (lastHeight != 0) {
                    if (lastHeight == currHeight) return;
                    // A change of more than 200 pixels in visible height is taken as the keyboard showing or hiding.
                    if (lastHeight - currHeight > 200) {
                        if (listener != null) {
                            listener.onKeyboardShown(lastHeight - currHeight);
                        }
                    } else if (currHeight - lastHeight > 200) {
                        if (listener != null) {
                            listener.onKeyboardHidden(currHeight - lastHeight);
                        }
                    } else return;
                }
                // Reached on the first pass or after a reported change. A change of 200 pixels or
                // less returns earlier and leaves this value alone: from 1800, a drop to 1700
                // keeps 1800, while a drop to 1000 reports 800 as shown and stores 1000.
                lastHeight = currHeight;
            }
        });
    }

    public interface SoftKeyboardListener {
        void onKeyboardShown(int heightDelta);
        void onKeyboardHidden(int heightDelta);
    }

    public static void observe(Activity activity, SoftKeyboardListener listener) {
        new SoftKeyboardObserver(activity).setListener(listener);
    }

    private void setListener(SoftKeyboardListener listener) {
        this.listener = listener;
    }
}
