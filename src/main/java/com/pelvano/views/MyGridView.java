package com.pelvano.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that shows all its cells when its parent leaves the height open (inside a ScrollView
 * or a list row).
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under UNSPECIFIED a GridView sizes itself to about one row. A huge AT_MOST bound makes
        // it measure every row and take their full height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // The shift keeps the size inside the 30 bits a MeasureSpec leaves beside the mode:
            // 0x7FFFFFFF >> 2 = 0x1FFFFFFF (536870911).
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
