/*
 * Declares a contract for tracking open swipe items: opening or closing by position, closing all
 * but one layout, querying open positions and layouts, and getting or setting the mode.
 */
package com.pelvano.swipe.interfaces;

import com.pelvano.swipe.SwipeLayout;
import com.pelvano.swipe.implments.SwipeItemMangerImpl;

import java.util.List;

public interface SwipeItemMangerInterface {
	void openItem(int position);

	void closeItem(int position);

	void closeAllExcept(SwipeLayout layout);

	List<Integer> getOpenItems();

	List<SwipeLayout> getOpenLayouts();

	void removeShownLayouts(SwipeLayout layout);

	boolean isOpen(int position);

	SwipeItemMangerImpl.Mode getMode();

	void setMode(SwipeItemMangerImpl.Mode mode);
}
