/*
 * Maps each adapter position to the resource id of its swipe layout.
 */
package com.pelvano.swipe.interfaces;

public interface SwipeAdapterInterface{
	public abstract int getSwipeLayoutResourceId(int position);
}
