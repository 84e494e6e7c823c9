// Stand-in for Flamingo 4.x org.jvnet.flamingo.ribbon.RibbonElementPriority (plain Swing ribbon stand-in).
package org.jvnet.flamingo.ribbon;

/**
 * How large a band shows a button: TOP as a big button, MEDIUM as a small one.
 */
public enum RibbonElementPriority {
    TOP, MEDIUM
}
