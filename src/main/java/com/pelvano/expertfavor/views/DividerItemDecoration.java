/*
 * Passes the context and orientation straight to the support library's decoration, where VERTICAL
 * has the value 1.
 */
package com.pelvano.expertfavor.views;

import android.content.Context;

/**
 * RecyclerView 行间分隔线；orientation 1 为纵向列表
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
