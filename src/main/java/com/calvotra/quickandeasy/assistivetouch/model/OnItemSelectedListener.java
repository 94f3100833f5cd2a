package com.calvotra.quickandeasy.assistivetouch.model;

/**
 * Interface definition for a callback to be invoked when an item is
 * selected in a list.
 * 
 */
public interface OnItemSelectedListener {
	/**
	 * Called when an item is selected in the list.
	 * 
	 * @param position
	 *            The position of the item.
	 */
	void onSelect(int position);
}
