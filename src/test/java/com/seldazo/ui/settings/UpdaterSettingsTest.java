/*
 * Checks that UpdaterSettings turns each flag on exactly when its key appears in the
 * application.properties beside the class, whatever the value. The first test compares the class
 * as the test loaded it with the shipped file. The other two write their own file and load a fresh
 * copy of the class through loadWithApplicationProperties, then read the flags by reflection.
 */
package com.seldazo.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.junit.Test;

public class UpdaterSettingsTest {

    @Test
    public void startsWithTheFlagsOfTheShippedApplicationProperties() throws IOException {
        Properties shipped = new Properties();
        // A relative resource name resolves against UpdaterSettings' package, so this reads
        // com/seldazo/ui/settings/application.properties.
        try (InputStream in = UpdaterSettings.class.getResourceAsStream("application.properties")) {
            assertNotNull("application.properties ships beside UpdaterSettings", in);
            shipped.load(in);
        }
        assertEquals(shipped.containsKey(UpdaterSettings.DEBUG_MODE_KEY), UpdaterSettings.isDebugMode());
        assertEquals(shipped.containsKey(UpdaterSettings.SHOW_APPWIZARD_ON_STARTUP_KEY),
                UpdaterSettings.isShowAppWizardOnStartup());
        // a normal start: no debug mode, no wizard
        assertFalse(UpdaterSettings.isDebugMode());
        assertFalse(UpdaterSettings.isShowAppWizardOnStartup());
    }

    @Test
    public void aFlagIsOnWhenItsKeyIsPresentWhateverItsValue() throws Exception {
        // An empty value and the value "no" both still count as on, since only the key's presence
        // is tested.
        Class<?> settings = loadWithApplicationProperties("debug.mode=\nshow.appwizard.on.startup=no\n");
        assertTrue((Boolean) settings.getMethod("isDebugMode").invoke(null));
        assertTrue((Boolean) settings.getMethod("isShowAppWizardOnStartup").invoke(null));
    }

    @Test
    public void aFlagIsOffWhenItsKeyIsAbsent() throws Exception {
        // application.version is an unrelated key, so the wizard key is absent and its flag must
        // read false.
        Class<?> settings = loadWithApplicationProperties("debug.mode=true\napplication.version=2.0\n");
        assertTrue((Boolean) settings.getMethod("isDebugMode").invoke(null));
        assertFalse((Boolean) settings.getMethod("isShowAppWizardOnStartup").invoke(null));
    }

    /** Loads UpdaterSettings afresh in its own class loader that finds the given application.properties. */
    private static Class<?> loadWithApplicationProperties(String content) throws Exception {
        File dir = Files.createTempDirectory("updater-settings").toFile();
        // The folder mirrors the package path so the class's relative lookup of
        // application.properties finds this file.
        File folder = new File(dir, "com/seldazo/ui/settings");
        folder.mkdirs();
        try (Writer out = new FileWriter(new File(folder, "application.properties"))) {
            out.write(content);
        }
        // The temp dir comes first so its application.properties is found ahead of any copy in
        // UpdaterSettings' own code location; log4j's location is added so its classes resolve in
        // the new loader.
        URL[] urls = {
            dir.toURI().toURL(),
            UpdaterSettings.class.getProtectionDomain().getCodeSource().getLocation(),
            Logger.class.getProtectionDomain().getCodeSource().getLocation()
        };
        // The platform loader cannot see the test class path, so UpdaterSettings is defined anew
        // by this loader and its static state starts fresh.
        ClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
        // With initialize set to true, static initialisation runs now. The class differs from the
        // test's own UpdaterSettings, so callers must use reflection, not casts.
        return Class.forName(UpdaterSettings.class.getName(), true, loader);
    }
}
