package com.seldazo.client.launch;

import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.core.worker.BackgroundTask;
import com.seldazo.client.sync.DownloadManager;
import com.seldazo.common.beans.persist.LicenseManagementBean;
import com.seldazo.common.database.DBUtilities;
import com.seldazo.common.database.DatabaseException;
import com.seldazo.common.db.SessionManager;
import com.seldazo.common.ui.widgets.StartupContext;
import com.seldazo.support.SupportTools;
import com.seldazo.ui.settings.UpdaterSettings;

/**
 * The running application: builds the local database and the frame, checks the licence and leads on to the login.
 */
public class FastCatApplication {

    private static Logger log = Logger.getLogger(FastCatApplication.class);

    private static FastCatApplication instance;

    private boolean newDatabase;

    private FastCatApplication() {
    }

    public static FastCatApplication getInstance() {
        if (instance == null) {
            instance = new FastCatApplication();
        }
        return instance;
    }

    /** Builds or updates the local database, builds the frame, then licensing. */
    public void initialize() {
        Launcher.setupProperties();
        UpdaterSettings.setupInitialUIState();
        setupDatabase();

        onEdt(new Runnable() {
            public void run() {
                FastCatController.construct(new StartupContext(UpdaterSettings.APP_NAME));
                FastCatController.setMainFrameVisible(true);
            }
        });

        if (!newDatabase && !DBUtilities.hasVersionLog()) {
            DBUtilities.convertToVersion32();
        }

        final boolean licensed = loadLicense() != null;
        onEdt(new Runnable() {
            public void run() {
                if (SupportTools.hasCrashReport()) {
                    SupportTools.launchUploadTool(null);
                }
                if (licensed) {
                    continueStartup();
                } else {
                    FastCatController.doUIAction(ClientAction.SHOW_LISCENSE, null, null);
                }
            }
        });
    }

    private static void onEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new IllegalStateException("FastCatApplication - the start failed on the event thread", e);
        }
    }

    /** The start behind the licence: loads users and projects on a new database, then shows the login screen. */
    public void continueStartup() {
        if (newDatabase) {
            loadUsersAndProjects();
        } else {
            FastCatController.doUIAction(ClientAction.SHOW_LOGIN, null, null);
        }
    }

    /** Reloads the users and projects from the server and goes back to the login screen. */
    public void refresh() {
        loadUsersAndProjects();
    }

    private void loadUsersAndProjects() {
        FastCatController.getMainFrame().showBusyMessage("Loading users and projects...", true);
        new BackgroundTask() {
            @Override
            protected void runInBackground() throws RuntimeException {
                DownloadManager.initUsersAndProjects();
            }

            @Override
            protected void runInAwt() throws RuntimeException {
                newDatabase = false;
                FastCatController.getMainFrame().showBusyMessage(null, false);
                FastCatController.doUIAction(ClientAction.SHOW_LOGIN, null, null);
            }
        }.execute();
    }

    private void setupDatabase() {
        String dbUrl = DBUtilities.getDatabaseUrl();
        newDatabase = !new File(DBUtilities.getDatabasePath()).exists();
        Properties local = UpdaterSettings.loadLocalProperties();
        if (System.getProperty(UpdaterSettings.LOCAL_DB_VERSION_KEY) == null
                && local.getProperty(UpdaterSettings.LOCAL_DB_VERSION_KEY) != null) {
            System.setProperty(UpdaterSettings.LOCAL_DB_VERSION_KEY, local.getProperty(UpdaterSettings.LOCAL_DB_VERSION_KEY));
        }
        try {
            if (newDatabase) {
                System.setProperty(UpdaterSettings.LOCAL_DB_VERSION_KEY, String.valueOf(DBUtilities.buildDatabase(dbUrl)));
                DBUtilities.writeVersionLog();
                storeLocalDbVersion();
            } else {
                if (DBUtilities.updateDatabaseStructure(dbUrl)) {
                    storeLocalDbVersion();
                }
                File repairScript = new File(DBUtilities.getRepairScriptPath());
                if (repairScript.exists() && DBUtilities.repairDatabase(dbUrl, repairScript)) {
                    repairScript.delete();
                }
            }
        } catch (DatabaseException e) {
            log.error("FastCatApplication.setupDatabase() - the local database could not be built", e);
            JOptionPane.showMessageDialog(null, "The local database could not be built:\n" + e.getMessage(),
                    "Database Error", JOptionPane.ERROR_MESSAGE);
            shutdown();
        }
    }

    // ----------------------------------------------------------------- licence

    /** A licence is valid when it is full (type 3), or a demo (type 0-2) whose expiration date has not passed. */
    public static boolean isLicenseValid(LicenseManagementBean license) {
        if (license == null) {
            return false;
        }
        switch (license.getType()) {
        case 3:
            return true;
        case 0:
        case 1:
        case 2:
            return license.getExpirationDate() != null && license.getExpirationDate().after(new Date());
        default:
            return false;
        }
    }

    /** The valid licence held in the local database, or null. */
    public static LicenseManagementBean loadLicense() {
        try {
            Session session = SessionManager.openSession();
            List<?> licenses = session.createQuery("from LicenseManagementBean").list();
            for (Object o : licenses) {
                if (isLicenseValid((LicenseManagementBean) o)) {
                    return (LicenseManagementBean) o;
                }
            }
            return null;
        } catch (RuntimeException e) {
            log.error("FastCatApplication.loadLicense() - the stored licence could not be read", e);
            return null;
        } finally {
            SessionManager.closeSession();
        }
    }

    /** Keeps the licence that the licence server granted, in the local database, in place of any older one. */
    public static boolean storeLicense(LicenseManagementBean license) {
        Transaction tx = null;
        try {
            Session session = SessionManager.openSession();
            tx = session.beginTransaction();
            session.createQuery("delete from LicenseManagementBean").executeUpdate();
            license.setId(1);
            session.save(license);
            tx.commit();
            return true;
        } catch (RuntimeException e) {
            log.error("FastCatApplication.storeLicense() - the licence could not be stored", e);
            if (tx != null) {
                tx.rollback();
            }
            return false;
        } finally {
            SessionManager.closeSession();
        }
    }

    // ----------------------------------------------------------------- version

    /** Keeps the schema version of the local database (set by DBUtilities) for the next start's update check. */
    private static void storeLocalDbVersion() {
        String version = System.getProperty(UpdaterSettings.LOCAL_DB_VERSION_KEY);
        if (version != null) {
            Properties local = UpdaterSettings.loadLocalProperties();
            local.setProperty(UpdaterSettings.LOCAL_DB_VERSION_KEY, version);
            UpdaterSettings.storeLocalProperties(local);
        }
    }

    private static String getRunningVersion() {
        Properties p = UpdaterSettings.getApplicationProperties();
        return p.getProperty(UpdaterSettings.VERSION_KEY, "") + "." + p.getProperty(UpdaterSettings.BUILD_NUMBER_KEY, "");
    }

    /**
     * True once after the running version changed since the version screen was last shown on this machine (unless
     * auto.skip.version.check is set); the version is then recorded as shown.
     */
    public static boolean isShowVersion() {
        if (Boolean.getBoolean(UpdaterSettings.AUTO_SKIP_VERSION_CHECK_KEY)) {
            return false;
        }
        String running = getRunningVersion();
        Properties local = UpdaterSettings.loadLocalProperties();
        if (running.equals(local.getProperty(UpdaterSettings.VERSION_KEY))) {
            return false;
        }
        local.setProperty(UpdaterSettings.VERSION_KEY, running);
        UpdaterSettings.storeLocalProperties(local);
        return true;
    }

    // ----------------------------------------------------------------- end

    /** Stops the embedded database and ends the program. */
    public static void shutdown() {
        if (log.isEnabledFor(Level.WARN)) {
            log.warn("FastCatApplication.shutdown() - invoked.");
        }
        try {
            DriverManager.getConnection("jdbc:derby:;shutdown=true");
        } catch (SQLException e) {
            // Derby reports a normal shutdown with an SQLException (state XJ015)
        }
        System.exit(0);
    }

    public static void exitApplication() {
        shutdown();
    }

    /**
     * Tells the user that the program must stop; with "Report" a crash report is written, to be handed to support at
     * the next start. Then the program ends.
     */
    public static void showFatalError(final String message) {
        log.error("FastCatApplication.showFatalError() - " + message);
        Runnable r = new Runnable() {
            public void run() {
                Object[] options = { "Report", "Exit" };
                int choice = JOptionPane.showOptionDialog(FastCatController.getMainFrame(), message, "Fatal Error",
                        JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
                if (choice == 0) {
                    SupportTools.writeCrashReport(message);
                }
                shutdown();
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    public static void reportError(String message) {
        showFatalError(message);
    }
}
