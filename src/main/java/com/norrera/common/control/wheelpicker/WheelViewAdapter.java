package com.norrera.common.control.wheelpicker;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the item views of a WheelView, with indices from 0 to getItemsCount() - 1. getEmptyItem
 * fills slots beyond either end. A convertView may be a recycled view, so an implementation must
 * set every field it shows. Registered observers let the wheel learn that the data changed.
 */
public interface WheelViewAdapter {
	
	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set
	 * 
	 * @param index
	 *            the item index
	 * @param convertView
	 *            the old view to reuse if possible
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the wheel item View
	 */
	public View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Gets empty items view. Used in case of cyclic wheeland used for the wheel
	 * items which are at the before the first or after the last one
	 * 
	 * @param convertView
	 *            the old view to reuse if possible
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the empty item View
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);
	
	/**
	 * Register an observer that is called when changes happen to the data a
	 * ViewAdapter.
	 * 
	 * @param observer
	 *            the object that gets notified when the data set changes.
	 */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that was previously registered with this
     * ViewAdapter.
     * 
     * @param observer
     *            the object that was previously registered.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
 
}
