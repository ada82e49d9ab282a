/*
 * Mutable holder for one int, read and written through its public field.
 */
package com.evtano.meilleurescitations.util;

public class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
