// Stand-in for Flamingo 4.x org.jvnet.flamingo.ribbon.RibbonApplicationMenu (plain Swing ribbon stand-in).
package org.jvnet.flamingo.ribbon;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of the application menu: primary entries, footer entries and the default rollover callback.
 */
public class RibbonApplicationMenu {

    private final List<RibbonApplicationMenuEntryPrimary> primaryEntries = new ArrayList<RibbonApplicationMenuEntryPrimary>();
    private final List<RibbonApplicationMenuEntryFooter> footerEntries = new ArrayList<RibbonApplicationMenuEntryFooter>();
    private RibbonApplicationMenuEntryPrimary.PrimaryRolloverCallback defaultCallback;

    public void addMenuEntry(RibbonApplicationMenuEntryPrimary entry) {
        primaryEntries.add(entry);
    }

    public List<RibbonApplicationMenuEntryPrimary> getPrimaryEntries() {
        return primaryEntries;
    }

    public void addFooterEntry(RibbonApplicationMenuEntryFooter entry) {
        footerEntries.add(entry);
    }

    public List<RibbonApplicationMenuEntryFooter> getFooterEntries() {
        return footerEntries;
    }

    public RibbonApplicationMenuEntryPrimary.PrimaryRolloverCallback getDefaultCallback() {
        return defaultCallback;
    }

    public void setDefaultCallback(RibbonApplicationMenuEntryPrimary.PrimaryRolloverCallback defaultCallback) {
        this.defaultCallback = defaultCallback;
    }
}
