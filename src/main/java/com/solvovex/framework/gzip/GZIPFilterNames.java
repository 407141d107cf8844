package com.solvovex.framework.gzip;

/**
 * Static switches shared by every filter; changing one affects all requests at once.
 */
public class GZIPFilterNames {
    /**
     * Whether to perform compression
     */
    public static boolean enableCompress = true;


    /**
     * Whether to log stats about compression
     */
    public static boolean logStats = false;

}
