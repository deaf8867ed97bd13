/*
 * Screen width classes with an int value each; WIDE and PHONE share the value 1.
 */
package com.bratetix.player.view;

public enum ScreenSize {
    NARROW(0),
    WIDE(1),
    PHONE(1);

    private final int value;

    ScreenSize(final int value) {
        this.value = value;
    }
}
