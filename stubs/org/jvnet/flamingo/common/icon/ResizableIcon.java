// Stand-in for Flamingo 4.x org.jvnet.flamingo.common.icon.ResizableIcon (plain Swing ribbon stand-in).
package org.jvnet.flamingo.common.icon;

import java.awt.Dimension;

import javax.swing.Icon;

/**
 * An icon that can be drawn at another size.
 */
public interface ResizableIcon extends Icon {

    void setDimension(Dimension newDimension);
}
