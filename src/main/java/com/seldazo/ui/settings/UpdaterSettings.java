/*
 * Holds the program's settings as static state and constants: property keys, directory and file
 * names, installation paths and embedded Derby connection parts. Loading the class runs a static
 * initializer that reads application.properties from beside the class on the classpath. It sets
 * the wizard and debug flags from whether their keys are present. The colour and font setup reads
 * color.properties and font.properties, writes every parsed entry into UIManager, then copies the
 * Default.* entries onto many Swing component keys; the base font size must be read before any
 * font entry is parsed. Separately, local.properties under the application.home system property
 * can be loaded and written back as a whole.
 */
package com.seldazo.ui.settings;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.UIManager;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Stores application settings and properties.
 */
public class UpdaterSettings implements FontConstants, SettingsConstants {

    /* LOGGER */
    private static Logger logger = Logger.getLogger(UpdaterSettings.class);

    /* SINGLETON INSTANCE */
    private static UpdaterSettings instance;

    /* PUBLIC GETTER */
    public static UpdaterSettings getInstance() {
        // Creates the singleton on the first call. All settings live in static fields and methods,
        // so the instance holds no state of its own. Calling this static method has already
        // triggered class initialisation, so the flags are set by then.
        if (instance == null) {
            instance = new UpdaterSettings();
        }
        return instance;
    }


    /* APPLICATION INFO CONSTANTS */
    public static final String BUILD_DATE_KEY = "application.build.date";
    /**
     * Each constant in these groups holds a key string to look up, not the value stored under it.
     */
    public static final String BUILD_NUMBER_KEY = "application.build.number";
    public static final String VERSION_KEY = "application.version";
    public static final String INIT_DATE_KEY = "application.init.date";
    public static final String DB_UPDATE_ISSUE_DATE_KEY = "db.update.issue.date";

    public static final String FULL_VERSION_KEY = "full.version";

	public static final String ENCODED_VALUE_1 = "1WWRDD.nt634.0021";
	public static final String ENCODED_VALUE_2 = "1QMKL.48typl.mn29";
	public static final String ENCODED_VALUE_3 = "AQQUT.9i34n.f31r2";
	public static final String ENCODED_VALUE_4 = "VMFOS.009u1t.c830m4n";

	/* USER PROPERTIES */
    public static final String CURRENT_USER_KEY = "current.user";
    public static final String CURRENT_USERNAME_KEY = "current.username";
    public static final String CURRENT_USER_LOGIN_KEY = "current.user.login";
	public static final String AUTO_USER_KEY = "auto.user";
	public static final String AUTO_PROJECT_KEY = "auto.project";
	public static final String AUTO_DEV_SERVER_KEY = "auto.dev.server";
    public static final String AUTO_SKIP_VERSION_CHECK_KEY = "auto.skip.version.check";

    /**
     * The application.home key is read as a system property by loadLocalProperties and
     * storeLocalProperties to locate local.properties.
     */
    public static final String APPLICATION_HOME_KEY = "application.home";
    public static final String DERBY_SYSTEM_HOME_KEY = "derby.system.home";
    public static final String TESTING_SANDBOX_HOME_KEY = "testing.sandbox.home";

    // INSTALLATION PATHS
    public static final String TEMP_DIR_PATH = "C:\\Program Files\\FASTTAC\\temp";
    /**
     * These are fixed absolute Windows paths written with escaped backslashes; they do not depend
     * on application.home.
     */
    public static final String BIN_DIR_PATH = "C:\\Program Files\\FASTTAC\\bin";
    public static final String UPDATE_DIR_PATH = "C:\\Program Files\\FASTTAC\\client\\system\\update";

    // APPLICATION NAME
    public static final String APP_NAME = "FastCat"; 

    // CONSTRUCTION
    public static final String CONSTRUCTION_DATABASE_NAME_KEY = "construction.database.name";
    public static final String CONSTRUCTION_LOG_HOME_KEY = "construction.log.home";
    public static final String SHOW_APPWIZARD_ON_STARTUP_KEY = "show.appwizard.on.startup";
    public static final String DEBUG_MODE_KEY = "debug.mode";

    // DIRECTORIES
    public static final String LOGS_DIR_NAME = "logs";
    /**
     * These are single directory names without separators, so each can serve as one path segment
     * under a base directory.
     */
    public static final String DATA_DIR_NAME = "data";
    public static final String PROJECTS_DIR_NAME = "projects";
    public static final String SYSTEM_DIR_NAME = "system";
    public static final String APP_DIR_NAME = "app";
    public static final String PROPERTIES_DIR_NAME = "properties";
    public static final String LIB_DIR_NAME = "lib";
    public static final String BIN_DIR_NAME = "bin";
    public static final String REV_DIR_NAME = "rev";
    public static final String NEW_DIR_NAME = "new";
    public static final String DELETE_DIR_NAME = "delete";
    public static final String EXE_DIR_NAME = "exe";
    public static final String JRE_DIR_NAME = "jre";

	/** Name of the update jar file */
	public static final String SELDAZO_UPDATE_JAR_NAME = "seldazo-update.jar";

    /** Name of the client executable */
	public static final String SELDAZO_EXE_NAME = "seldazo.exe";

	/** Name of the .exb copy of the client executable **/
	public static final String SELDAZO_EXB_NAME = "seldazo.exb";

	/** Name of the updater executable */
	public static final String SELDAZO_UPDATE_EXE_NAME = "seldazo-u.exe";

	/** Name of the update utility jar */
	public static final String UPDATE_UTIL_JAR_NAME = "updateUtil.jar";

	// OTHER PROPERTIES
	public static final String LOCAL_PROJECT_HOME_KEY = "local.project.home";
    /**
     * This file is resolved against the application.home system property rather than the
     * classpath, unlike the other properties files here.
     */
    public static final String LOCAL_PROPERTIES_FILE = "local.properties";
	public static final String BUILD_PROPERTIES_FILE = "build.properties";

    // DB INFO
    public static final String DERBY_URL_PREFIX = "jdbc:derby:";
    /**
     * The prefix, a database name and this suffix form an embedded Derby URL. For example, a name
     * of mydb gives jdbc:derby:mydb;create=true, which creates the database on first connect if it
     * is absent.
     */
    public static final String DERBY_CREATE_SUFFIX = ";create=true";
    /**
     * Derby's embedded driver runs the database inside this JVM instead of connecting to a server.
     */
    public static final String DERBY_DRIVER_CLASS = "org.apache.derby.jdbc.EmbeddedDriver";
    public static final String DATABASE_SQL_FILE = "database.sql";
    public static final String UPDATE_SQL_FILE = "update.sql";
    public static final String BUILD_PROPERTIES_ENTRY = "build.properties";
    public static final String LOCAL_DB_VERSION_KEY = "local.db.version";
    
    public static final String REV_PREFIX = "REV-";
    public static final String SEPARATOR = "-";
    public static final String DEL_PREFIX = "DEL_";

	/* UI SETTINGS */
    private static boolean showAppWizardOnStartup;
    /**
     * Both flags start false. Only initApplicationProperties assigns them, and it only ever sets
     * them to true.
     */
    private static boolean debugMode;
    /**
     * This is the point size the fonts are based on. It stays 12 unless font.properties supplies a
     * base size, and parseFont adds its named size offsets to it.
     */
    private static int baseFontSize = 12;

    static {
        // This block runs once, when the class is initialised. It relies on logger and the flag
        // fields being declared above it, because static initialisers and field assignments run in
        // textual order.
        if (logger.isInfoEnabled()) {
            logger.info("UpdaterSettings.<static initializer> - invoked.");
        }

        // first initialize the application properties
    	initApplicationProperties();
    }

    /**
     * Reads the same resource that getApplicationProperties returns; the static initializer is its
     * only caller.
     */
    private static void initApplicationProperties() {
        if (logger.isInfoEnabled()) {
            logger.info("UpdaterSettings.initApplicationProperties() - invoked.");
        }

        // Only the presence of a key counts. A key set to any value, even false, switches its flag
        // on, so leaving the key out is the only way to keep a flag off.
        Properties properties = loadPropertiesFile("application.properties");

        if (properties.containsKey(SHOW_APPWIZARD_ON_STARTUP_KEY)) {
            showAppWizardOnStartup = true;
        }

        if (properties.containsKey(DEBUG_MODE_KEY)) {
            debugMode = true;
        }
    }

    /**
     * Configures the initial state of the user interface
     */
    public static void setupInitialUIState() {

        // Only logs its invocation; it changes no UIManager entries.
        if (logger.isInfoEnabled()) {
            logger.info("UpdaterSettings.setupInitialUIState() - invoked.");
        }
    }

    private static void initColors() {

        if (logger.isInfoEnabled()) {
            logger.info("UpdaterSettings.initColors() - started.");
        }

        // first load the color.properties file and put its parsed colors in UIManager
        Properties props = loadPropertiesFile("color.properties");
        // Entries are stored under their own keys first, so the Default.* lookups below read what
        // color.properties supplied. If a Default.* key is absent, UIManager.getColor returns null
        // for it.
        putColors(props);

        // Default.Window.
        Color color = UIManager.getColor("Default.Window.background");
        // One source colour fans out to many component keys, so editing Default.Window.background
        // in color.properties affects all of these together.
        UIManager.put("Panel.background", color);
        UIManager.put("InternalFrame.background", color);
        UIManager.put("InternalFrame.optionDialogBackground", color);
        UIManager.put("OptionPane.background", color);
        UIManager.put("EditorPane.background", color);
        UIManager.put("Viewport.background", color);
        UIManager.put("OptionPane.background", color);
        UIManager.put("Label.background", color);
        UIManager.put("RadioButton.interiorBackground", color);
        UIManager.put("CheckBox.interiorBackground", color);
        UIManager.put("List.background", color);
        UIManager.put("Tree.background", color);
        UIManager.put("CheckBox.interiorBackground", color);

        // Default.Text.
        Color text = UIManager.getColor("Default.Text.background");
        // This block runs after the window block, so EditorPane.background ends up with the text
        // background: the later put replaces the earlier one.
        UIManager.put("TextField.background", text);
        UIManager.put("FormattedTextField.background", text);
        UIManager.put("PasswordField.background", text);
        UIManager.put("TextArea.background", text);
        UIManager.put("TextPane.background", text);
        UIManager.put("EditorPane.background", text);
        UIManager.put("Tree.textBackground", text);

        color = UIManager.getColor("Default.Text.foreground");
        UIManager.put("TextField.foreground", color);
        UIManager.put("TextField.caretForeground", color);
        UIManager.put("FormattedTextField.foreground", color);
        UIManager.put("FormattedTextField.caretForeground", color);
        UIManager.put("PasswordField.foreground", color);
        UIManager.put("PasswordField.caretForeground", color);
        UIManager.put("TextArea.foreground", color);
        UIManager.put("TextArea.caretForeground", color);
        UIManager.put("TextPane.foreground", color);
        UIManager.put("TextPane.caretForeground", color);
        UIManager.put("EditorPane.foreground", color);
        UIManager.put("EditorPane.caretForeground", color);
        UIManager.put("Label.foreground", color);
        UIManager.put("OptionPane.foreground", color);
        UIManager.put("OptionPane.messageForeground", color);
        UIManager.put("Panel.foreground", color);
        UIManager.put("Viewport.foreground", color);
        UIManager.put("ScrollPane.foreground", color);

        // Default.Text.Selection.
        Color select = UIManager.getColor("Default.Text.Selection.background");
        // ProgressBar.foreground also takes the selection background, so progress bars match
        // selected text.
        UIManager.put("TextField.selectionBackground", select);
        UIManager.put("FormattedTextField.selectionBackground", select);
        UIManager.put("PasswordField.selectionBackground", select);
        UIManager.put("TextArea.selectionBackground", select);
        UIManager.put("TextPane.selectionBackground", select);
        UIManager.put("EditorPane.selectionBackground", select);
        UIManager.put("ComboBox.selectionBackground", select);
        UIManager.put("Tree.selectionBackground", select);
        UIManager.put("List.selectionBackground", select);
        UIManager.put("MenuItem.selectionBackground", select);
        UIManager.put("RadioButtonMenuItem.selectionBackground", select);
        UIManager.put("CheckBoxMenuItem.selectionBackground", select);
        UIManager.put("ProgressBar.foreground", select);
        UIManager.put("ProgressBar.selectionBackground", select);
        UIManager.put("Table.selectionBackground", select);

        color = UIManager.getColor("Default.Text.Selection.foreground");
        UIManager.put("TextField.selectionForeground", color);
        UIManager.put("FormattedTextField.selectionForeground", color);
        UIManager.put("PasswordField.selectionForeground", color);
        UIManager.put("TextArea.selectionForeground", color);
        UIManager.put("TextPane.selectionForeground", color);
        UIManager.put("EditorPane.selectionForeground", color);
        UIManager.put("Tree.selectionForeground", color);
        UIManager.put("ComboBox.selectionForeground", color);
        UIManager.put("List.selectionForeground", color);
        UIManager.put("MenuItem.selectionForeground", color);
        UIManager.put("RadioButtonMenuItem.selectionForeground", color);
        UIManager.put("CheckBoxMenuItem.selectionForeground", color);
        UIManager.put("Table.selectionForeground", color);

        // Default.Text.Inactive.
        color = UIManager.getColor("Default.Text.Inactive.background");
        UIManager.put("TextField.inactiveBackground", color);
        UIManager.put("FormattedTextField.inactiveBackground", color);
        UIManager.put("PasswordField.inactiveBackground", color);
        UIManager.put("TextArea.inactiveBackground", color);
        UIManager.put("TextPane.inactiveBackground", color);
        UIManager.put("EditorPane.inactiveBackground", color);

        color = UIManager.getColor("Default.Text.Inactive.foreground");
        UIManager.put("TextField.inactiveForeground", color);
        UIManager.put("FormattedTextField.inactiveForeground", color);
        UIManager.put("PasswordField.inactiveForeground", color);
        UIManager.put("TextArea.inactiveForeground", color);
        UIManager.put("TextPane.inactiveForeground", color);
        UIManager.put("EditorPane.inactiveForeground", color);
        UIManager.put("Button.disabledForeground", color);
        UIManager.put("ComboBox.disabledForeground", color);
        UIManager.put("Label.disabledForeground", color);
        UIManager.put("MenuItem.disabledForeground", color);
        UIManager.put("RadioButtonMenuItem.disabledForeground", color);
        UIManager.put("CheckBoxMenuItem.disabledForeground", color);
        UIManager.put("Table.gridColor", color);
        UIManager.put("Tree.hash", color);

        // Default.Text.Highlight.
        color = UIManager.getColor("Default.Text.Highlight.foreground");
        UIManager.put("List.focusCellHighlightBorder", color);
        UIManager.put("List.focusCellBorderColor", color);
        
        UIManager.put("Table.highlight", UIManager.getColor("Default.Text.Highlight.background"));
        color = UIManager.getColor("Default.Text.Highlight.background");

        // Default.Control.
        color = UIManager.getColor("Default.Control.background");
        // Default.Control.background covers buttons, tabs, combo boxes, toolbars, popups and
        // tables in one place.
        UIManager.put("SplitPane.background", color);
        UIManager.put("TabbedPane.background", color);
        UIManager.put("Button.background", color);
        UIManager.put("ToggleButton.background", color);
        UIManager.put("RadioButton.background", color);
        UIManager.put("CheckBox.background", color);
        UIManager.put("ComboBox.background", color);
        UIManager.put("ComboBox.buttonBackground", color);
        UIManager.put("ComboBox.disabledBackground", color);
        UIManager.put("InternalFrame.borderColor", color);
        UIManager.put("RadioButtonMenuItem.background", color);
        UIManager.put("CheckBoxMenuItem.background", color);
        UIManager.put("ProgressBar.background", color);
        UIManager.put("ProgressBar.selectionForeground", color);
        UIManager.put("ScrollPanel.background", color);
        UIManager.put("Slider.background", color);
        UIManager.put("Spinner.background", color);
        UIManager.put("ColorChooser.background", color);
        UIManager.put("ToolBar.background", color);
        UIManager.put("RadioButtonMenuItem.background", color);
        UIManager.put("CheckBoxMenuItem.background", color);
        UIManager.put("PopupMenu.background", color);
        UIManager.put("PopupMenu.foreground", color);
        UIManager.put("Table.background", color);
        UIManager.put("Table.focusCellBackground", color);
        UIManager.put("TableHeader.background", color);

        color = UIManager.getColor("Default.Control.foreground");
        UIManager.put("TabbledPanel.foreground", color);
        UIManager.put("TabbedPanel.focus", color);
        UIManager.put("Button.foreground", color);
        UIManager.put("ToggleButton.foreground", color);
        UIManager.put("RadioButton.foreground", color);
        UIManager.put("CheckBox.foreground", color);
        UIManager.put("ComboBox.foreground", color);
        UIManager.put("RadioButtonMenuItem.foreground", color);
        UIManager.put("CheckBoxMenuItem.foreground", color);
        UIManager.put("Slider.foreground", color);
        UIManager.put("Spinner.foreground", color);
        UIManager.put("ColorChooser.foreground", color);
        UIManager.put("Tree.textForeground", color);
        UIManager.put("Tree.foreground", color);
        UIManager.put("Tree.selectionBorderColor", color);
        UIManager.put("ToolBar.foreground", color);
        UIManager.put("List.foreground", color);
        UIManager.put("Table.foreground", color);
        UIManager.put("Table.focusCellForeground", color);
        UIManager.put("Tablehearder.foreground", color);

        // end of Default.Control.

        // Default.Control.Highlight.
        color = UIManager.getColor("Default.Control.Highlight");
        // Edge highlights for buttons, bars, sliders, split panes, tabs and toolbars all come from
        // the single Default.Control.Highlight entry.
        UIManager.put("Button.highlight", color);
        UIManager.put("ProgressBar.highlight", color);
        UIManager.put("Slider.highlight", color);
        UIManager.put("SplitPane.highlight", color);
        UIManager.put("TabbedPane.highlight", color);
        UIManager.put("ToolBar.highlight", color);

        // Default.Control.Inactive
        color = UIManager.getColor("Default.Control.Inactive");

        if (logger.isInfoEnabled()) {
            logger.info("UpdaterSettings.initColors() - completed.");
        }
    }

    private static void initFonts() {

        if (logger.isInfoEnabled()) {
            logger.info("UpdaterSettings.initFonts() - started");
        }

        // first load the font.properties file and modify the font sizes in the UIManager:
        Properties props = loadPropertiesFile("font.properties");
        // Reading font.properties first updates baseFontSize, so the monospaced font below uses
        // the configured size rather than 12.
        loadFonts(props);

        // first, derive the default fonts from UIManager
        Font defaultFont = UIManager.getFont("Default.font.text");
        // Password fields and spinners get this monospaced font; the other components get
        // Default.font.text.
        Font defaultMono = new Font("monospaced", Font.PLAIN, baseFontSize);

        // Default.font.
        UIManager.put("TextField.font", defaultFont);
        UIManager.put("FormattedTextField.font", defaultFont);
        UIManager.put("PasswordField.font", defaultMono);
        UIManager.put("TextArea.font", defaultFont);
        UIManager.put("TextPane.font", defaultFont);
        UIManager.put("EditorPane.font", defaultFont);
        UIManager.put("Button.font", defaultFont);
        UIManager.put("ToggleButton.font", defaultFont);
        UIManager.put("RadioButton.font", defaultFont);
        UIManager.put("CheckBox.font", defaultFont);
        UIManager.put("ColorChooser.font", defaultFont);
        UIManager.put("ComboBox.font", defaultFont);

        // This step needs Default.font.text to resolve to a Font in UIManager. If the key is
        // missing, defaultFont is null and deriveFont throws.
        UIManager.put("InternalFrame.titleFont", defaultFont.deriveFont(Font.BOLD)); 

        UIManager.put("Label.font", defaultFont);
        UIManager.put("List.font", defaultFont);
        UIManager.put("Menu.font", defaultFont);
        UIManager.put("MenuItem.font", defaultFont);
        UIManager.put("RadioButtonMenuItem.font", defaultFont);
        UIManager.put("CheckBoxMenuItem.font", defaultFont);
        UIManager.put("PopupMenu.font", defaultFont);
        UIManager.put("OptionPane.font", defaultFont);
        UIManager.put("OptionPane.messageFont", defaultFont);
        UIManager.put("OptionPane.buttonFont", defaultFont);
        UIManager.put("Panel.font", defaultFont);
        UIManager.put("ProgressBar.font", defaultFont);
        UIManager.put("ScrollPane.font", defaultFont);
        UIManager.put("Viewport.font", defaultFont);
        UIManager.put("Spinner.font", defaultMono);
        UIManager.put("TabbedPane.font", defaultFont);
        UIManager.put("Table.font", defaultFont);
        UIManager.put("TableHeader.font", defaultFont);
        UIManager.put("TitledBorder.font", defaultFont);
        UIManager.put("ToolBar.font", defaultFont);
        // Tooltips are the only component that reads the separate Default.font.tooltip entry.
        UIManager.put("ToolTip.font", UIManager.getFont("Default.font.tooltip"));
        UIManager.put("Tree.font", defaultFont);

        if (logger.isInfoEnabled()) {
            logger.info("UpdaterSettings.initFonts() - finished");
        }
    }

    private static Properties loadPropertiesFile(String inPropFileName) {

        if (logger.isInfoEnabled()) {
            logger.info("UpdaterSettings.loadPropertiesFile() - invoked, loading [" + inPropFileName + "]");
        }

        // Each call builds a fresh Properties object, so callers may change the result without
        // affecting one another. On an IOException, the error is logged and whatever was read
        // before the failure is returned, possibly nothing.
        Properties props = new Properties();
        // The name has no leading slash, so Class.getResourceAsStream resolves it in this class's
        // own package directory on the classpath.
        try
        {
            // resolve the resource through the class itself, the instance may not exist yet
            props.load(UpdaterSettings.class.getResourceAsStream(inPropFileName));
            if (logger.isDebugEnabled()) {
                logger.debug("UpdaterSettings.loadPropertiesFile() - finished loading property file = [" + inPropFileName + "]");
            }
        }
        catch (IOException e)
        {
            if (logger.isEnabledFor(Level.ERROR)) {
                logger.error("UpdaterSettings.loadPropertiesFile() - exception: ", e);
            }
        }
        return props;
    }

    /**
     * Copies every entry of color.properties into UIManager under its own key.
     */
    private static void putColors(Properties inProps) {
        String key;
        Object value;
        Color color;

        // Each value goes through parseColor whether or not it looks like a colour. A value that
        // parseColor cannot parse throws out of this loop, and entries handled before it stay
        // stored in UIManager.
        for (Object obj : inProps.keySet()) {
            key = obj.toString();
            value = inProps.get(key);

            // parse the value
            color = parseColor(value.toString());
            if (color == null) {
                UIManager.put(key, value);
            } else {
                UIManager.put(key, color);
            }
        }
    }

    /**
     * Settles the base size first, then stores every other entry under its own key, as a Font
     * wherever parseFont produces one.
     */
    private static void loadFonts(Properties inProps) {
        String key;
        Object value;
        Font font;
        String msg;

        font = null;

        // the base font size comes out of the properties, otherwise the current one is kept
        value = inProps.get("Default.font.base.");
        // Only the exact key Default.font.base. sets the size. Its trimmed value must be an
        // integer: " 14 " gives 14, while text that is not a number throws NumberFormatException.
        if (value != null) {
            msg = value.toString().trim();
            baseFontSize = Integer.parseInt(msg);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("UpdaterSettings.loadFonts() - base font size set to [" + baseFontSize + "]");
        }

        // The base size is fixed before this loop because parseFont adds named offsets to
        // baseFontSize. Keys with the base prefix are skipped so the size entry is not turned into
        // a font.
        for (Object obj : inProps.keySet()) {
            key = obj.toString();
            value = null;

            if (key.startsWith("Default.font.base.")) {
                continue;
            }

            value = inProps.get(key);

            // figure out the value of font and parse the value
            font = parseFont(value.toString());

            if (font == null) {
                UIManager.put(key, value);
            } else {
                UIManager.put(key, font);
            }
        }
    }

    /**
     * Accepts two formats. A leading # means hexadecimal, so "#336699" decodes as 0x336699: red
     * 51, green 102, blue 153, fully opaque. Otherwise the value is up to four
     * whitespace-separated decimal numbers for red, green, blue and alpha.
     */
    private static Color parseColor(String inString) {
        String line = null;
        String current;
        Color color = null;

        line = inString.trim();

        // check for hex
        if (line.startsWith("#")) {
            color = Color.decode("0x" + line.substring(1));
        }

        // must be RGB
        else {
            // Missing components default to 0, and alpha to 255. So "200 10" gives (200, 10, 0,
            // 255) and an empty value gives opaque black. Tokens after the fourth are ignored, and
            // any component outside 0..255 makes the Color constructor throw
            // IllegalArgumentException.
            int red = 0;
            int green = 0;
            int blue = 0;
            int alpha = 255;

			StringTokenizer tokens = new StringTokenizer(line);
            if (tokens.hasMoreTokens()) {
                current = tokens.nextToken();
                red = Integer.parseInt(current);
            }

            if (tokens.hasMoreTokens()) {
                current = tokens.nextToken();
                green = Integer.parseInt(current);
            }

            if (tokens.hasMoreTokens()) {
                current = tokens.nextToken();
                blue = Integer.parseInt(current);
            }

            if (tokens.hasMoreTokens()) {
                current = tokens.nextToken();
                alpha = Integer.parseInt(current);
            }

            color = new Color(red, green, blue, alpha);
        }

        return color;
    }

    /* FONT STRINGS
     * font strings have to have this format
     * 		Default.font.text.button=<fontname>
     * 		Default.font.text.button=<fontname>,<fonttype>
     * 		Default.font.text.button=<fontname>,<fonttype>,<fontsize>
     *
     * examples:
     * 		Default.font.text.button=MS Song
     * 		Default.font.text.button=Monospaced,bold
     */

    /**
     * Takes the font string from font.properties and produces a Font object
     */
    private static Font parseFont(String inFontName) {

        // A null input returns null, and loadFonts then stores the raw value. Otherwise splitting
        // on commas gives a name, an optional style and an optional size. For example, "MS Song"
        // has one part, and "Monospaced,bold" has two and keeps the base size.
        if (inFontName == null) {
            return null;
        }

        String[] parts = inFontName.split(",");
        int len = parts.length;
        String fontName = parts[0].trim();
        String fontType = (len > 1) ? parts[1].trim() : null;
        String fontSize = (len > 2) ? parts[2].trim() : null;

        int type = Font.PLAIN;
        int size = baseFontSize; // this comes from font.properties

        boolean found = false;

        // first determine the size
        if ( (fontSize != null) ) {
            // A size part is first compared case-insensitively with FONT_SIZE_NAMES from the
            // implemented constant interfaces, and a match adds the FONT_SIZE_OFFSETS entry at the
            // same index to the base. Only then is it read as an absolute number. With base 12, a
            // "16" that equals no size name gives 16, and text that is neither a size name nor a
            // number logs an error and falls back to 12.
            for (int j = 0; j < FONT_SIZE_NAMES.length; j++) {
                if (fontSize.equalsIgnoreCase(FONT_SIZE_NAMES[j])) {
                    size = baseFontSize + FONT_SIZE_OFFSETS[j];
                    found = true;
                    break;
                }
            }

            if (!found) {
                try {
                    size = Integer.parseInt(fontSize);
                }

                catch (Exception e) {
                    if (logger.isEnabledFor(Level.ERROR)) {
                        logger.error("UpdaterSettings.parseFontString() - unable to interpret font size of [" + fontSize + "]");
                    }

                    size = baseFontSize;
                }
            }
        }

        // A style is matched case-insensitively against FONT_STYLE_NAMES, and the constant comes
        // from the same index of FONT_STYLE_VALUES. An absent or unrecognised style leaves
        // Font.PLAIN.
        if ( (fontType != null) ) {
            for (int i = 0; i < FONT_STYLE_NAMES.length; i++) {
                if (fontType.equalsIgnoreCase(FONT_STYLE_NAMES[i])) {
                    type = FONT_STYLE_VALUES[i];
                    break;
                }
            }
        }

        // Any family name is accepted here. For a name not installed on the system, Java falls
        // back to a default font rather than failing.
        return new Font(fontName, type, size);
    }

    ///////////////////////////////////////////////////////////////////
    ////////////////// Public Config Setting Methods //////////////////
    ///////////////////////////////////////////////////////////////////

    /**
     * Returns the color associated with the specified key or null if that key is undefined
     */
    public static Color getColor(String inKey) {

        // UIManager.get returns null for an absent key, and instanceof is false for null. So an
        // absent key and a non-Color entry, such as a font, both return null and log an error.
        Color returnVal = null;
        Object object = UIManager.get(inKey);

        if (object instanceof Color) {
            returnVal = (Color) object;

        } else {
            if (logger.isEnabledFor(Level.ERROR)) {
                logger.error("UpdaterSettings.getColor() - color [" + inKey + "] is undefined!");
            }
        }
        return returnVal;
    }

    ///////////////////////////////////////////////////////////////////
    ///////////////////////// Getters & Setters ///////////////////////
    ///////////////////////////////////////////////////////////////////

    public static boolean isShowAppWizardOnStartup() {
        return showAppWizardOnStartup;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /** The program's application.properties: its version, build number and build date. */
    public static Properties getApplicationProperties() {
        // Reads the resource again on every call instead of caching it, so each caller gets its
        // own copy.
        return loadPropertiesFile("application.properties");
    }

    /** The installation's own settings, ${application.home}/local.properties; empty while there is no such file. */
    public static Properties loadLocalProperties() {
        // The directory comes from the application.home system property. If that property is
        // unset, the parent is null and the file name resolves against the working directory.
        Properties local = new Properties();
        File file = new File(System.getProperty(APPLICATION_HOME_KEY), LOCAL_PROPERTIES_FILE);
        // A missing file is not an error; the result is simply empty. A read failure is logged,
        // and the entries read up to that point are returned.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                local.load(in);
            } catch (IOException e) {
                logger.error("UpdaterSettings.loadLocalProperties() - exception: ", e);
            }
        }
        return local;
    }

    public static void storeLocalProperties(Properties local) {
        // Rewrites the whole file from the given Properties, so callers changing one key should
        // start from loadLocalProperties to keep the rest. Properties.store adds a timestamp
        // comment header. An absent file is created, but a missing directory makes the open fail,
        // and only an error is logged.
        File file = new File(System.getProperty(APPLICATION_HOME_KEY), LOCAL_PROPERTIES_FILE);
        try (OutputStream out = new FileOutputStream(file)) {
            local.store(out, null);
        } catch (IOException e) {
            logger.error("UpdaterSettings.storeLocalProperties() - exception: ", e);
        }
    }
}
