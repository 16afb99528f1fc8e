/*
 * Shows a message as a centred toast inflated from a custom layout, using the application context
 * from appEnv. showToast uses the long duration.
 */
package com.allevex.ui;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.allevex.busimobile.R;
import com.allevex.busimobile.appEnv;

public class ToastUtil {
    public static void showToast(String message) {
        showToastFor(message, Toast.LENGTH_LONG);
    }

    public static void showToastFor(String message, int duration) {
        // Any failure, such as in inflation or view lookup, is printed and swallowed, so the
        // message is simply not shown.
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(appEnv.getInstance().getAppContext());
            @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.layout_toast, null);
            Toast toast = new Toast(appEnv.getInstance().getAppContext());
            toast.setView(view);
            TextView textViewMessage = (TextView) view.findViewById(R.id.textViewMessage);
            textViewMessage.setText(message);
            // Zero offsets keep the toast at the centre of the screen.
            toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
            // The duration is passed straight through, normally Toast.LENGTH_SHORT or
            // Toast.LENGTH_LONG.
            toast.setDuration(duration);
            toast.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
