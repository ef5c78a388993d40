/*
 * Reads the installed app's versionCode.
 */
package it.lac.intime.utils;

import android.content.Context;

public class VersionChecker {

    /**
     * versionCode dell'app installata.
     */
    public static Integer getCurrentVersion(Context context) throws Exception {
        // The long versionCode is narrowed to int, keeping its low 32 bits.
        return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
    }
}
