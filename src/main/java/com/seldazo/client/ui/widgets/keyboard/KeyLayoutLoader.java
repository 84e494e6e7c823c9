/*
 * Builds the key table of the on-screen keyboard from a properties resource, pairing each name
 * ending in U with the same name ending in L. A missing resource gives an empty table. A read
 * error is logged, and the loop still runs over whatever the Properties object holds.
 */
package com.seldazo.client.ui.widgets.keyboard;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Reads the on-screen keyboard layout, {@value #LAYOUT_RESOURCE} on the class path. Each key is a pair
 * of lines <code>B0101U=&lt;upper text&gt;</code> and <code>B0101L=&lt;lower text&gt;</code> (row, column),
 * delivered under the name <code>B0101char</code>.
 */
public class KeyLayoutLoader {

    private static final Logger logger = Logger.getLogger(KeyLayoutLoader.class);

    public static final String LAYOUT_RESOURCE = "/keyboard.properties";

    public static Hashtable<String, KeyDefinition> loadKeyDefinitions() {
        Hashtable<String, KeyDefinition> keys = new Hashtable<String, KeyDefinition>();
        Properties layout = new Properties();
        InputStream in = KeyLayoutLoader.class.getResourceAsStream(LAYOUT_RESOURCE);
        // getResourceAsStream answers null rather than throwing when the resource is absent.
        if (in == null) {
            logger.error("KeyLayoutLoader.loadKeyDefinitions - " + LAYOUT_RESOURCE + " not found on the class path");
            return keys;
        }
        try {
            layout.load(in);
        } catch (IOException e) {
            logger.error("KeyLayoutLoader.loadKeyDefinitions - cannot read " + LAYOUT_RESOURCE, e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                logger.warn("KeyLayoutLoader.loadKeyDefinitions - close failed", e);
            }
        }
        // Only U names start an entry, so an L line without its U partner is ignored, while a U
        // line without an L gets a null lower text. For example, B0101U and B0101L become one
        // entry under B0101char.
        for (String name : layout.stringPropertyNames()) {
            if (name.endsWith("U")) {
                String key = name.substring(0, name.length() - 1);
                keys.put(key + "char", new KeyDefinition(layout.getProperty(name), layout.getProperty(key + "L")));
            }
        }
        return keys;
    }
}
