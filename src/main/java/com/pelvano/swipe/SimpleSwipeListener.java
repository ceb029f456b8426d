package com.pelvano.swipe;

/**
 * A SwipeListener that does nothing; override what you need.
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onOpen(SwipeLayout layout) {
    }
}
