package com.seldazo.client.ui;

/**
 * The parts of the main frame that {@link MainFrame#refresh(RefreshTarget)} can reload.
 */
public enum RefreshTarget {
    ALL
}
