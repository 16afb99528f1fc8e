/*
 * Builds a themed message dialog with up to three text buttons: positive, negative and neutral.
 * The Builder stores the title, the message and, for each button, its text and listener. create()
 * inflates the layout, hides buttons whose text is empty, wires listeners to the rest and shows or
 * hides the divider views between buttons. Each listener receives the dialog and the matching
 * DialogInterface button constant.
 */
package com.allevex.customcontrols;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevex.busimobile.R;

public class ThreeButtonDialog extends Dialog {
    public ThreeButtonDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title = "";
        private String message;
        boolean cancelable = true;

        private LayoutInflater inflater;
        private ThreeButtonDialog dialog;
        private View contentView;
        private TextView titleView;
        private TextView messageView;
        private String positiveText = "";
        private String negativeText = "";
        private String neutralText = "";
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener neutralListener;

        /**
         * The constructor presets a default message, so a dialog without setMessage still shows
         * text. A null Boolean fails here on unboxing.
         */
        public Builder(Context context, Boolean cancelable) {
            this.context = context;
            this.cancelable = cancelable;
            this.setMessage("想了解点什么");
        }

        public Builder setCancelListener(DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * An empty text hides this button in create(). A non-empty text with a null listener shows
         * the button with no click handler.
         */
        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(String neutralText, DialogInterface.OnClickListener listener) {
            this.neutralText = neutralText;
            this.neutralListener = listener;
            return this;
        }

        public ThreeButtonDialog create() {
            // Becomes true as soon as any of the three buttons has non-empty text.
            boolean hasButton = false;   // 是否有任何按钮
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // instantiate the dialog with the custom Theme
            dialog = new ThreeButtonDialog(context, R.style.SelfDialog);
            contentView = inflater.inflate(R.layout.dialog_three_button, null);
            dialog.addContentView(contentView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            titleView = (TextView)contentView.findViewById(R.id.textView_Title);
            messageView = (TextView)contentView.findViewById(R.id.textView_Content);

            // Each button follows the same rule: non-empty text shows it with that text and wires
            // any listener, and empty text hides it.
            if (positiveText.length() >0) {
                hasButton = true;
                ((TextView)contentView.findViewById(R.id.textView_Positive)).setText(positiveText);
                if (positiveListener != null) {
                    contentView.findViewById(R.id.textView_Positive).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else { //不显示
                contentView.findViewById(R.id.textView_Positive).setVisibility(View.GONE);
            }
            if (negativeText.length() >0) {
                hasButton = true;
                ((TextView)contentView.findViewById(R.id.textView_Negative)).setText(negativeText);
                if (negativeListener != null)
                    contentView.findViewById(R.id.textView_Negative).setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                 }
            }); }
            else { //不显示
                contentView.findViewById(R.id.textView_Negative).setVisibility(View.GONE);
            }
            if (neutralText.length() >0) {
                hasButton = true;
                ((TextView)contentView.findViewById(R.id.textView_Neutral)).setText(neutralText);
                if (neutralListener != null)
                    contentView.findViewById(R.id.textView_Neutral).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                }
            }); }
            else { //不显示
                   contentView.findViewById(R.id.textView_Neutral).setVisibility(View.GONE);
            }

            // With no visible button, the button row's divider is hidden and the dialog is forced
            // cancelable, so Back can still close it.
            if (!hasButton) {
                // delete buttonView
                contentView.findViewById(R.id.view_Pad_0).setVisibility(View.GONE);
                cancelable = true; //主动触发退出窗口
            } else {
                contentView.findViewById(R.id.view_Pad_0).setVisibility(View.VISIBLE);
            }
            // The first divider depends on the listeners, not the texts: it shows only when there
            // is a positive listener plus a neutral or negative one. For example, positive and
            // negative listeners show it, while positive alone hides it.
            if (positiveListener == null || (neutralListener==null && negativeListener==null)) {
                // delete button pad line
                contentView.findViewById(R.id.view_Pad_1).setVisibility(View.GONE);
            } else {
                contentView.findViewById(R.id.view_Pad_1).setVisibility(View.VISIBLE);
            }
            // The second divider shows only when both neutral and negative listeners are set; it
            // is hidden if either one is missing, even when that button's text is visible.
            if (neutralListener==null || negativeListener==null) {
                // delete button pad line
                contentView.findViewById(R.id.view_Pad_2).setVisibility(View.GONE);
            }
            else{
                contentView.findViewById(R.id.view_Pad_2).setVisibility(View.VISIBLE);
            }

            // After this line title is non-null; it stays null only if setTitle(null) was called,
            // in which case the default text replaces it.
            if (title == null) {  setTitle("温馨提示"); }
            // A non-empty title is shown; an empty one hides the title view.
            if (title.length() >0) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
            else{ titleView.setVisibility(View.GONE); }

            // A null message keeps whatever text the layout defines; otherwise the text is set and
            // colored with the gray resource.
            if (message != null) {
                messageView.setText(message);
                messageView.setTextColor(context.getResources().getColor(R.color.gray));
            }

            dialog.setContentView(contentView);
            // cancelable may have been forced to true above when no button is visible.
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);

            return dialog;
        }
    }
}
