package com.seldazo.resources.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * The user interface texts (and the on-screen keyboard's geometry), from the bundle
 * com/seldazo/resources/i18n/UIResources.properties.
 */
public class UIResources {

    private static Logger logger = Logger.getLogger(UIResources.class);

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.seldazo.resources.i18n.UIResources");

    private UIResources() {
    }

    /** The text for the key; the key itself where the bundle has no such entry. */
    public static String getString(String key) {
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            logger.error("UIResources.getString() - no text for key [" + key + "]");
            return key;
        }
    }
}
