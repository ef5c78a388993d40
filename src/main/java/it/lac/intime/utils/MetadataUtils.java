/*
 * Caches application meta-data in static fields. init reads every value from the package manifest
 * in one pass, and the getters return the cached values, which stay null, 0 or false until init
 * succeeds.
 */
package it.lac.intime.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetadataUtils {
    private static String hereAccessKeyId;
    private static String hereAccessKeySecret;
    private static int positionUpdatePeriod;
    private static String supportEmailRecipient;
    private static boolean supportEmailEnabled;
    private static String wsApiUrl;

    private MetadataUtils() {
    }

    public static String getHereAccessKeyId() {
        return hereAccessKeyId;
    }

    public static String getHereAccessKeySecret() {
        return hereAccessKeySecret;
    }

    public static int getPositionUpdatePeriod() {
        return positionUpdatePeriod;
    }

    public static String getSupportEmailRecipient() {
        return supportEmailRecipient;
    }

    public static String getWsApiUrl() {
        return wsApiUrl;
    }

    /**
     * Bundle lookups return null, 0 or false for keys that are absent, so a missing entry leaves
     * its default instead of failing. Only the package lookup throws out of this method.
     */
    public synchronized static final void init(Context context) throws Exception {
        ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(),  PackageManager.GET_META_DATA);
        hereAccessKeyId = app.metaData.getString("com.here.sdk.access_key_id");
        hereAccessKeySecret = app.metaData.getString("com.here.sdk.access_key_secret");
        positionUpdatePeriod = app.metaData.getInt("position_update_period");
        supportEmailEnabled = app.metaData.getBoolean("support_email_enabled");
        supportEmailRecipient = app.metaData.getString("support_email_recipient");
        wsApiUrl = app.metaData.getString("ws_api_url");
    }

    public static boolean isSupportEmailEnabled() {
        return supportEmailEnabled;
    }
}
