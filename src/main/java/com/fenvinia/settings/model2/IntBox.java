/*
 * Holds one mutable int in an object, so several pieces of code can share and update the same
 * number through one reference.
 */
package com.fenvinia.settings.model2;

public class IntBox {
    public int value;

    public IntBox(int value) {
        this.value = value;
    }
}
