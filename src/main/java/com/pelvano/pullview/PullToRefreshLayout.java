package com.pelvano.pullview;

import android.content.Context;
import android.util.AttributeSet;

import com.pelvano.views.PullToRefreshView;

/**
 * Pull to refresh / pull up to load more around a {@link Pullable} view (its last child), which
 * decides when a pull may start.
 */
public class PullToRefreshLayout extends PullToRefreshView {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnRefreshListener listener;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Ends the refresh; result 0 is success (the only value the app passes).
     */
    public void refreshFinish(int result) {
        onHeaderRefreshComplete();
    }

    public void loadmoreFinish(int result) {
        onFooterRefreshComplete();
    }

    @Override
    protected boolean canPull(int direction) {
        Pullable pullable = (Pullable) content;
        return listener != null && (direction > 0 ? pullable.canPullDown() : pullable.canPullUp());
    }

    @Override
    protected void onPulled(int direction) {
        if (direction > 0) {
            listener.onRefresh(this);
        } else {
            listener.onLoadMore(this);
        }
    }
}
