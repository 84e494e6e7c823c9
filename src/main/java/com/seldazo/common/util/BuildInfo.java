package com.seldazo.common.util;

import java.io.File;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Facts about the running build.
 */
public class BuildInfo {

    private static Logger logger = Logger.getLogger(BuildInfo.class);

    private BuildInfo() {
    }

    /** The date the client's code was built: the time its jar (or class folder) was written, as yyyy-MM-dd. */
    public static String buildDate() {
        long built = System.currentTimeMillis();
        try {
            File code = new File(BuildInfo.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            built = code.lastModified();
        } catch (URISyntaxException e) {
            logger.error("BuildInfo.buildDate() - cannot locate the client's code: ", e);
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(built));
    }
}
