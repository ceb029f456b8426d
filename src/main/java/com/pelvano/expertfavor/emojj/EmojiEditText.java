/*
 * An edit box that re-runs emoji replacement over its whole text after every change, at the
 * current text size.
 */
package com.pelvano.expertfavor.emojj;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框：文字变化后把 {f:n} 表情代码显示为表情图；退格整块删除一个表情
 */
public class EmojiEditText extends EditText {

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // This runs after the superclass has handled the change and scans the full Editable, not
        // just the changed range. Emoji size follows getTextSize in pixels, truncated to an int.
        EmojiHandler.addEmojis(getContext(), getText(), (int) getTextSize());
    }
}
