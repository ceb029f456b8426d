/*
 * Wraps the last inflated child between a header and a footer text bar, and turns vertical drags
 * the content cannot scroll into pulls. track is called from both onInterceptTouchEvent and
 * onTouchEvent; it records where the finger went down and fixes a direction once a move passes the
 * touch slop. From then on onTouchEvent owns the gesture: it changes the bar's text as the drag
 * crosses the threshold, and on release it either calls onPulled or hides the bar. The refreshing
 * flag blocks new pulls until a completion method clears it.
 */
package com.pelvano.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a list or scroll view (its last child). Pulling down at the top shows a header and, once
 * released far enough, calls the header listener; pulling up at the bottom does the same with a
 * footer. The header/footer stays until onHeaderRefreshComplete/onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    protected View content;
    private TextView header;
    private TextView footer;
    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;
    private final int touchSlop;
    private final int threshold;
    private float startY;
    /** 1 pulling down (header), -1 pulling up (footer), 0 none. */
    private int pull;
    private boolean refreshing;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels; at xhdpi (density 2) this is 120 px, and the bars' padding of threshold
        // / 4 is 30 px above and below.
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        // The bars are built only after threshold is set, because bar() reads it for their
        // padding.
        header = bar(context);
        footer = bar(context);
    }

    private TextView bar(Context context) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setPadding(0, threshold / 4, 0, threshold / 4);
        bar.setVisibility(GONE);
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This can only run after inflation, since only then do the children exist; height 0 with
        // weight 1 lets the content take whatever height the two bars leave.
        content = getChildAt(getChildCount() - 1);
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        lp.height = 0;
        lp.weight = 1;
        // The header goes in at index 0 and the footer at the end, so the order is header,
        // inflated children, footer.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerListener = listener;
    }

    /**
     * Either completion method clears refreshing, so either one allows pulls in both directions
     * again.
     */
    public void onHeaderRefreshComplete() {
        header.setVisibility(GONE);
        refreshing = false;
    }

    public void onFooterRefreshComplete() {
        footer.setVisibility(GONE);
        refreshing = false;
    }

    /**
     * Whether a pull in the direction (1 down, -1 up) may start now.
     */
    protected boolean canPull(int direction) {
        // Direction 1 needs a header listener and content that cannot scroll up, that is, content
        // at its top; -1 needs a footer listener and content at its bottom.
        return (direction > 0 ? headerListener : footerListener) != null
                && !content.canScrollVertically(-direction);
    }

    /**
     * A pull in the direction was released far enough.
     */
    protected void onPulled(int direction) {
        if (direction > 0) {
            headerListener.onHeaderRefresh(this);
        } else {
            footerListener.onFooterRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Once track reports a pull, intercepting takes the rest of the gesture away from the
        // content.
        return track(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!track(e)) {
            // Claiming the down keeps the later move events coming here when no child took the
            // touch.
            return e.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        TextView bar = pull > 0 ? header : footer;
        // Multiplying by pull makes one test serve both directions: pulling up with pull -1 and a
        // drag of -150 px gives 150, which is past a 120 px threshold.
        boolean ready = (e.getY() - startY) * pull > threshold;
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            bar.setVisibility(VISIBLE);
            bar.setText(ready ? "松开刷新" : pull > 0 ? "下拉刷新" : "上拉加载更多");
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int direction = pull;
            pull = 0;
            // A cancel never triggers, even when ready; refreshing is set before onPulled, so no
            // new pull starts while the listener works and the bar keeps its loading text.
            if (ready && action == MotionEvent.ACTION_UP) {
                refreshing = true;
                bar.setText("加载中...");
                onPulled(direction);
            } else {
                bar.setVisibility(GONE);
            }
        }
        return true;
    }

    /**
     * Follows the gesture; true once it has become a pull.
     */
    private boolean track(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = e.getY();
            pull = 0;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && pull == 0 && !refreshing) {
            float dy = e.getY() - startY;
            if (dy > touchSlop && canPull(1)) {
                pull = 1;
            } else if (dy < -touchSlop && canPull(-1)) {
                pull = -1;
            }
        }
        return pull != 0;
    }
}
