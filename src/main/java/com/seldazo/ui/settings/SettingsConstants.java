package com.seldazo.ui.settings;

/**
 * Settings constants shared by the settings classes; UpdaterSettings declares its own.
 */
public interface SettingsConstants {
}
