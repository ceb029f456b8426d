/*
 * A loading dialog with no title bar and an optional text line. Everything is built in the
 * constructor, so the caller only needs to show and dismiss it.
 */
package com.pelvano.expertfavor.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelvano.expertfavor.R;
import com.pelvano.utils.ViewHolder;

/**
 * 加载中对话框：转圈与可选的提示文字（空串时不显示文字）
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, String message) {
        super(context);
        // This must come before setContentView; Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        TextView messageText = ViewHolder.get(layout, R.id.progress_message);
        messageText.setText(message);
        messageText.setVisibility(message.length() > 0 ? View.VISIBLE : View.GONE);
        setContentView(layout);
        // Touches outside the dialog do not close it. Cancelable is left at its default, so the
        // back key can still cancel it.
        setCanceledOnTouchOutside(false);
    }
}
