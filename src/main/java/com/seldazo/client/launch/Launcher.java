/*
 * Starts the client by setting up logging, filling in any missing system properties, and then
 * initializing FastCatApplication. If nothing has configured log4j yet, it adds console logging at
 * WARN. Next, setupProperties gives every unset property a default under the user's .fastcat
 * folder and creates those folders. After that, a daily log file is added under the log folder,
 * and any -project argument is copied into a property. This order matters: the log file path is
 * built from construction.log.home, which exists only after setupProperties has run.
 */
package com.seldazo.client.launch;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * The program's entry point: sets the system properties the code reads, then starts {@link FastCatApplication}.
 * Each property may be given with -D; fastcat.server.url may also come from the environment variable
 * FASTCAT_SERVER_URL.
 */
public class Launcher {

    private static Logger log = Logger.getLogger(Launcher.class);

    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080/fastcat";

    public static void main(String[] args) {
        // Console logging is set up only when no appender exists yet, so a log4j configuration
        // found on the classpath is left as it is.
        if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
            BasicConfigurator.configure();
            Logger.getRootLogger().setLevel(Level.WARN);
        }
        setupProperties();
        try { // the log file that the support upload sends
            // The file name is built from the log-home property, so this must follow
            // setupProperties; the date pattern rolls the file over once a day, giving names like
            // fastcat.log.2024-01-31 for earlier days.
            Logger.getRootLogger().addAppender(new DailyRollingFileAppender(new PatternLayout("%d %-5p %c{1} - %m%n"),
                    System.getProperty("construction.log.home") + File.separator + "fastcat.log", "'.'yyyy-MM-dd"));
        } catch (IOException e) {
            log.error("Launcher.main() - the log file could not be opened", e);
        }
        // The bound i + 1 < args.length guarantees the value after -project exists, so a trailing
        // -project with no value is ignored; if -project appears twice, the later value wins.
        for (int i = 0; i + 1 < args.length; i++) {
            if ("-project".equals(args[i])) {
                System.setProperty("command.arg.project", args[i + 1]);
            }
        }
        FastCatApplication.getInstance().initialize();
    }

    /** Sets every property that is not already given, and creates the folders they name. */
    public static void setupProperties() {
        // setDefault returns the value in effect, so a home given with -D also becomes the base of
        // every derived folder below.
        String home = setDefault("application.home",
                System.getProperty("user.home") + File.separator + ".fastcat");
        setDefault("application.client.home", home);
        setDefault("derby.system.home", home + File.separator + "data");
        setDefault("construction.database.name", "fastcat");
        setDefault("config.dir", home + File.separator + "config");
        setDefault("construction.log.home", home + File.separator + "logs");
        setDefault("application.temp.image.home", home + File.separator + "temp");
        setDefault("local.project.home", home + File.separator + "projects");

        String url = System.getProperty("fastcat.server.url");
        // An unset or blank property falls back to the environment variable, and then to
        // DEFAULT_SERVER_URL; a value given with -D is kept untrimmed.
        if (url == null || url.trim().length() == 0) {
            url = System.getenv("FASTCAT_SERVER_URL");
            System.setProperty("fastcat.server.url",
                    url == null || url.trim().length() == 0 ? DEFAULT_SERVER_URL : url.trim());
        }

        // The folders are read back from the properties, so any folder given with -D is created in
        // place of its default.
        String[] dirs = { home, System.getProperty("derby.system.home"), System.getProperty("config.dir"),
                System.getProperty("construction.log.home"), System.getProperty("application.temp.image.home"),
                System.getProperty("local.project.home"),
                home + File.separator + "system" + File.separator + "app" + File.separator + "properties",
                home + File.separator + "system" + File.separator + "update" };
        for (String dir : dirs) {
            // mkdirs also creates missing parent folders, and folders that already exist are left
            // untouched.
            new File(dir).mkdirs();
        }
        if (log.isInfoEnabled()) {
            log.info("Launcher.setupProperties() - home = [" + home + "], server = ["
                    + System.getProperty("fastcat.server.url") + "]");
        }
    }

    /**
     * A property that is set but blank, such as -Dconfig.dir= , counts as unset and is replaced
     * with the default.
     */
    private static String setDefault(String key, String value) {
        String current = System.getProperty(key);
        if (current == null || current.trim().length() == 0) {
            System.setProperty(key, value);
            return value;
        }
        return current;
    }
}
