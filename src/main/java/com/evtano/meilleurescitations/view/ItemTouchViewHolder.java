/*
 * Lets a view holder react when a drag or swipe starts and ends.
 */
package com.evtano.meilleurescitations.view;

public interface ItemTouchViewHolder {
    void onItemSelected();

    void onItemClear();
}
