package com.seldazo.support;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.common.beans.request.RequestGeneralInitBean;
import com.seldazo.common.beans.response.ResponseBean;
import com.seldazo.common.net.client.ServerConnector;
import com.seldazo.common.util.FileStore;

/**
 * Support: the crash report written after a fatal error, and the support package (log files and crash report in one
 * zip under ${application.home}/support) that a support ticket asks for, sent to the server (request 8004).
 */
public class SupportTools {

    private static Logger log = Logger.getLogger(SupportTools.class);

    private SupportTools() {
    }

    /**
     * A ticket that is not a plain integer, including one too large for an int, becomes 0, the
     * same argument as no ticket.
     */
    private static int ticketNumber(String ticket) {
        try {
            return Integer.parseInt(ticket.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The crash report sits in the log folder, so launchUploadTool zips it along with the logs.
     */
    private static File getCrashReport() {
        return new File(FileStore.getLogFolder(), "crash-report.txt");
    }

    public static boolean hasCrashReport() {
        return getCrashReport().isFile();
    }

    /**
     * Appends, so several fatal errors before the next upload are all kept, each as date, message
     * and a blank line. The folder is made first because FileWriter cannot create missing parents.
     * A write failure is only logged.
     */
    public static void writeCrashReport(String message) {
        FileStore.getLogFolder().mkdirs();
        try {
            FileWriter out = new FileWriter(getCrashReport(), true);
            out.write(new Date() + "\n" + message + "\n\n");
            out.close();
        } catch (IOException e) {
            log.error("SupportTools.writeCrashReport()", e);
        }
    }

    /**
     * Packs the log files and any crash report into a zip named after the support ticket (or the date) and sends it
     * to the server; if that fails, tells the user where the zip is. The crash report is then done with.
     */
    public static void launchUploadTool(String ticket) {
        File folder = new File(System.getProperty("application.home") + File.separator + "support");
        folder.mkdirs();
        // A ticket of only spaces is treated as none, and the zip is then named after the current
        // time to the second.
        String name = (ticket == null || ticket.trim().length() == 0)
                ? "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) : "ticket-" + ticket.trim();
        File zip = new File(folder, name + ".zip");
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
            File[] files = FileStore.getLogFolder().listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile()) {
                        out.putNextEntry(new ZipEntry(f.getName()));
                        InputStream in = new FileInputStream(f);
                        byte[] buf = new byte[8192];
                        // read returns -1 at end of file, which ends the copy.
                        for (int n; (n = in.read(buf)) > 0;) {
                            out.write(buf, 0, n);
                        }
                        in.close();
                        out.closeEntry();
                    }
                }
            }
            out.close();
        } catch (IOException e) {
            log.error("SupportTools.launchUploadTool()", e);
            JOptionPane.showMessageDialog(FastCatController.getMainFrame(),
                    "The support package could not be written: " + e.getMessage(), "Support",
                    JOptionPane.ERROR_MESSAGE);
            // Returning here skips the delete below, so the crash report stays for the next
            // attempt.
            return;
        }
        // Deleted once zipped, whether or not the send works. The zip still holds it and stays on
        // disk.
        getCrashReport().delete();
        RequestGeneralInitBean request = new RequestGeneralInitBean();
        request.setRequestType(8004);
        request.setArgument(ticket == null ? 0 : ticketNumber(ticket));
        ResponseBean response = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), request, zip);
        // Any response type other than 1 counts as not sent, and the user is given the zip's path
        // instead.
        if (response.getResponseType() == 1) {
            JOptionPane.showMessageDialog(FastCatController.getMainFrame(),
                    "The log files have been sent to the support team" + (ticket == null ? "." : " with ticket " + ticket + "."),
                    "Support", JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(FastCatController.getMainFrame(),
                    "The log files could not be sent; the support package has been saved to:\n" + zip.getAbsolutePath()
                            + "\n\nPlease send it to the support team" + (ticket == null ? "." : " with ticket " + ticket + "."),
                    "Support", JOptionPane.INFORMATION_MESSAGE);
        }
        if (ticket != null) { // started from the login screen, which hid itself for the tool: back to it
            FastCatController.doUIAction(ClientAction.SHOW_LOGIN, null, null);
        }
    }
}
