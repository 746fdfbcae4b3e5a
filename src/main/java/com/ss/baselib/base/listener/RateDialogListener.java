package com.ss.baselib.base.listener;

/**
 * Answer of the rate dialog: true when the player chose to rate.
 */
public interface RateDialogListener {
    void finish(boolean rate);
}
