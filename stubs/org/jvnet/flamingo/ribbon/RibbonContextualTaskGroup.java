// Stand-in for Flamingo 4.x org.jvnet.flamingo.ribbon.RibbonContextualTaskGroup (plain Swing ribbon stand-in).
package org.jvnet.flamingo.ribbon;

import java.awt.Color;

/**
 * Tasks that the ribbon shows only while their group is made visible, marked by the group's hue.
 */
public class RibbonContextualTaskGroup {

    private final String title;
    private final Color hueColor;
    private final RibbonTask[] tasks;

    public RibbonContextualTaskGroup(String title, Color hueColor, RibbonTask... tasks) {
        this.title = title;
        this.hueColor = hueColor;
        this.tasks = tasks;
    }

    public String getTitle() {
        return title;
    }

    public Color getHueColor() {
        return hueColor;
    }

    public int getTaskCount() {
        return tasks.length;
    }

    public RibbonTask getTask(int index) {
        return tasks[index];
    }
}
