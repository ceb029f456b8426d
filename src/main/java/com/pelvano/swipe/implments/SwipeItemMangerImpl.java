package com.pelvano.swipe.implments;

/**
 * Holds the open-item Mode named by SwipeItemMangerInterface.
 */
public class SwipeItemMangerImpl {

    public enum Mode {
        Single, Multiple
    }
}
