/*
 * An image span that loads its drawable the first time it is needed and then reuses it. The image
 * is set to a size-by-size pixel square.
 */
package com.pelvano.expertfavor.emojj;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.style.DynamicDrawableSpan;

/**
 * 表情图片，宽高均为 size 像素
 */
public class EmojiSpan extends DynamicDrawableSpan {
    private Context context;
    private int resourceId;
    private int size;
    /**
     * A cache filled by getDrawable. It stays null until the span is first measured or drawn.
     */
    private Drawable drawable;

    public EmojiSpan(Context context, int resourceId, int size) {
        this.context = context;
        this.resourceId = resourceId;
        this.size = size;
    }

    @Override
    public Drawable getDrawable() {
        // Bounds are set only once, when the image is loaded. Every later call returns the same
        // drawable with the same size.
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(context, resourceId);
            drawable.setBounds(0, 0, size, size);
        }
        return drawable;
    }
}
