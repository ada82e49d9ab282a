/*
 * Receives drag moves and swipe dismissals, by adapter position, from ItemTouchCallback.
 */
package com.evtano.meilleurescitations.view;

public interface ItemTouchListener {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
