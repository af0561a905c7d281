package com.dorlanor.main.view.wheel;

/**
 * Wheel changed listener interface.
 * <p>The currentItem(getCurrentItem) changes while scrolling is finished or
 * new item is selected.</p>
 * <p>Also <code>onChanged</code> callback is called when the data set over
 * wheel was changed (<code>setAdapter</code> is called)</p>
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
