/*
 * A text view that runs emoji replacement on its full text after each setText and each append. To
 * allow this, the text is always stored in a buffer that can hold spans.
 */
package com.pelvano.expertfavor.emojj;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示文字时把 {f:n} 表情代码换成表情图（setText 与 append 都会处理）
 */
public class EmojiTextView extends TextView {

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // 以可加 span 的形式保存文字，append 时 TextView 会改用 EDITABLE
        super.setText(text, type == BufferType.EDITABLE ? type : BufferType.SPANNABLE);
        // The cast to Spannable holds because the buffer type was just forced to SPANNABLE or
        // EDITABLE. Emoji size is the text size in pixels, truncated.
        EmojiHandler.addEmojis(getContext(), (Spannable) getText(), (int) getTextSize());
    }

    @Override
    public void append(CharSequence text, int start, int end) {
        super.append(text, start, end);
        // Append only adds text, but the scan covers the whole buffer again.
        EmojiHandler.addEmojis(getContext(), (Spannable) getText(), (int) getTextSize());
    }
}
