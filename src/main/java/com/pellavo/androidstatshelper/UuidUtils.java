/*
 * Makes random string identifiers.
 */
package com.pellavo.androidstatshelper;

import java.util.UUID;

public class UuidUtils {

    private static final String TAG = "XDPerfUtils";

    /**
     * The logged form keeps the hyphens; the returned form drops them, leaving 32 hex characters.
     */
    public static String generateUuid() {
        UUID uuid = UUID.randomUUID();
        StatsLogger.log(TAG, "uuid: " + uuid.toString());
        return uuid.toString().replace("-","");
    }

}
