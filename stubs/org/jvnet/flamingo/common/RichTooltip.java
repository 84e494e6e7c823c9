// Stand-in for Flamingo 4.x org.jvnet.flamingo.common.RichTooltip (plain Swing ribbon stand-in).
package org.jvnet.flamingo.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A tooltip of a title, description sections and footer sections.
 */
public class RichTooltip {

    private String title;
    private final List<String> descriptionSections = new ArrayList<String>();
    private final List<String> footerSections = new ArrayList<String>();

    public void setTitle(String title) {
        this.title = title;
    }

    public void addDescriptionSection(String section) {
        descriptionSections.add(section);
    }

    public void addFooterSection(String section) {
        footerSections.add(section);
    }
}
