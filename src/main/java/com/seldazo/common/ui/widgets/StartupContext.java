package com.seldazo.common.ui.widgets;

/**
 * What the launcher hands to the main frame: the window title and the command line arguments.
 */
public class StartupContext {

    private final String title;

    public StartupContext(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
