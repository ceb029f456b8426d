/*
 * A Builder collects the title, message, button labels and listeners, and create() puts them into
 * a new dialog. create() inflates the dialog_custom layout, fills its four text views and wires
 * each button view to its listener. The Builder can be reused, since every create() builds a fresh
 * dialog from the current field values.
 */
package com.pelvano.expertfavor.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelvano.expertfavor.R;
import com.pelvano.utils.ViewHolder;

/**
 * 提示对话框：标题、内容与确定、取消两个按钮，由 Builder 构建
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Setters only store values and return the builder so calls can be chained. Nothing touches a
     * view until create().
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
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
         * The label and the listener are stored together. The listener is called later from the
         * positive view's click handler.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * 每次调用都新建一个对话框；按钮回调收到该对话框，由回调自行 dismiss
         */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Must run before setContentView, because Android only accepts window features before
            // content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated with no parent, so the root's layout params are not applied until
            // setContentView attaches it.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
            TextView titleText = ViewHolder.get(layout, R.id.dialog_title);
            TextView messageText = ViewHolder.get(layout, R.id.dialog_message);
            TextView positive = ViewHolder.get(layout, R.id.dialog_positive);
            TextView negative = ViewHolder.get(layout, R.id.dialog_negative);
            titleText.setText(title);
            messageText.setText(message);
            positive.setText(positiveText);
            negative.setText(negativeText);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives this dialog and DialogInterface.BUTTON_POSITIVE, in
                    // the same way as a standard dialog button callback.
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            // The content is attached only after all text and click handlers are set, so the
            // dialog is complete when returned.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
