package com.seldazo.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

/**
 * The local file store of the projects' files, and their download from the FastCat server.
 * Layout: <code>${application.client.home}/projects/&lt;projectId&gt;/&lt;type&gt;/&lt;id&gt;&lt;ext&gt;</code>,
 * type 100 = drawing revision (sheet image), 300 = document, 400 = snapshot image, 500 = attachment.
 */
public class FileStore {

    private static final Logger log = Logger.getLogger(FileStore.class);

    private static final long LOG_MAX_AGE = 30L * 24 * 60 * 60 * 1000;

    private FileStore() {
    }

    /** Folder of a project; it exists once the project has been downloaded. */
    public static String getProjectPath(int projId) {
        return System.getProperty("application.client.home") + File.separator + "projects" + File.separator + projId;
    }

    /** Local path of file <code>id</code> of the given type; its folder is made if missing. */
    public static String filePath(int projId, int type, int id) {
        File folder = new File(getProjectPath(projId) + File.separator + type);
        folder.mkdirs();
        return folder.getPath() + File.separator + id + extension(type);
    }

    private static String extension(int type) {
        switch (type) {
            case 100:
                return ".tif";
            case 400:
                return ".jpg";
            default:
                return "";
        }
    }

    /**
     * Local path of a document revision. The server's full path gives the extension, or with
     * <code>keepName</code> the whole file name (in a folder of its own).
     */
    public static String buildDocumentPath(int projId, int type, int id, boolean keepName, String fullpath) {
        String name = getFileName(fullpath);
        if (keepName) {
            File folder = new File(getProjectPath(projId) + File.separator + type + File.separator + id);
            folder.mkdirs();
            return folder.getPath() + File.separator + name;
        }
        int dot = name.lastIndexOf('.');
        String ext = (dot > 0) ? name.substring(dot) : "";
        return filePath(projId, type, id) + ext;
    }

    /**
     * Path of the thumbnail of file <code>id</code>: beside the file, its name with "_thumb.jpg" (as
     * FtDrawingBean.buildThumbnailPath gives it); with <code>makeFolder</code> its folder is made.
     */
    public static String buildThumbPath(int projId, int type, int id, boolean makeFolder) {
        File folder = new File(getProjectPath(projId) + File.separator + type);
        if (makeFolder) {
            folder.mkdirs();
        }
        return folder.getPath() + File.separator + id + "_thumb.jpg";
    }

    /** The file name part of a path (after the last '/' or '\'). */
    public static String getFileName(String path) {
        int cut = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(cut + 1);
    }

    /** True when the file is on this machine and not empty. */
    public static boolean isLocal(String fullPath) {
        File f = new File(fullPath);
        return f.isFile() && f.length() > 0;
    }

    /**
     * Downloads file (code, id) from the server at <code>fastcat.server.url</code> to localPath.
     *
     * @return localPath, or null when the download failed
     */
    public static String downloadFile(int code, int id, String localPath) {
        String url = System.getProperty("fastcat.server.url");
        url += (url.indexOf('?') < 0 ? "?" : "&") + "code=" + code + "&id=" + id;
        File target = new File(localPath);
        File part = new File(localPath + ".part");
        HttpURLConnection con = null;
        try {
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(300000);
            int status = con.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                log.error("FileStore.downloadFile - file " + code + "/" + id + ": server answered HTTP " + status);
                return null;
            }
            try (InputStream in = con.getInputStream()) {
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return localPath;
        } catch (IOException e) {
            log.error("FileStore.downloadFile - file " + code + "/" + id + " to [" + localPath + "] failed: " + e);
            part.delete();
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /** Copies src to dst (made or replaced); false when it fails. */
    public static boolean copyFile(File src, File dst) {
        try {
            if (dst.getParentFile() != null) {
                dst.getParentFile().mkdirs();
            }
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            log.error("FileStore.copyFile - [" + src + "] to [" + dst + "] failed: " + e);
            return false;
        }
    }

    /** Moves (renames) src to dst, replacing dst. */
    public static boolean moveFile(File src, File dst) throws IOException {
        if (src.getCanonicalPath().equals(dst.getCanonicalPath())) {
            return true;
        }
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        Files.move(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return true;
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        if (!f.delete() && f.exists()) {
            log.warn("FileStore.delete - could not delete [" + f + "]");
        }
    }

    /** Filter of the files a user may import as a snapshot: images and PDFs. */
    public static FileFilter getImageFileFilter() {
        return new FileNameExtensionFilter("Images and PDF files", "jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff", "pdf");
    }

    /** The folder of the program's log files: <code>${construction.log.home}</code>, else <code>${application.home}/logs</code>. */
    public static File getLogFolder() {
        return new File(System.getProperty("construction.log.home",
                System.getProperty("application.home") + File.separator + "logs"));
    }

    /** Deletes the log files older than 30 days. */
    public static void purgeOldLogFiles() {
        File[] files = getLogFolder().listFiles();
        if (files == null) {
            return;
        }
        long limit = System.currentTimeMillis() - LOG_MAX_AGE;
        for (File f : files) {
            if (f.isFile() && f.lastModified() < limit && !f.delete()) {
                log.warn("FileStore.purgeOldLogFiles - could not delete [" + f + "]");
            }
        }
    }
}
