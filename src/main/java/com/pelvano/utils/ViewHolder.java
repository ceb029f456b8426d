package com.pelvano.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * findViewById with a cache kept in the parent's tag (so the parent's tag must be free).
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View parent, int id) {
        SparseArray<View> views = (SparseArray<View>) parent.getTag();
        if (views == null) {
            views = new SparseArray<View>();
            parent.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            child = parent.findViewById(id);
            views.put(id, child);
        }
        return (T) child;
    }
}
