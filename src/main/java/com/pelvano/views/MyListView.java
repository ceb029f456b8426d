package com.pelvano.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.pelvano.pullview.Pullable;

/**
 * A ListView that shows all its rows when its parent leaves the height open (inside a ScrollView
 * or a list row); with a bounded height it scrolls as usual.
 */
public class MyListView extends ListView implements Pullable {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under UNSPECIFIED a ListView sizes itself to about one row. A huge AT_MOST bound makes
        // it measure every row and take their full height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // The shift keeps the size inside the 30 bits a MeasureSpec leaves beside the mode.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean canPullDown() {
        // A pull down is allowed only at the top, when the list cannot scroll up. A fully expanded
        // list allows both pulls.
        return !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        return !canScrollVertically(1);
    }
}
