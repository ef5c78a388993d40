/*
 * Opens the app's store page with the market: scheme, or the Play web page if that fails.
 */
package it.lac.intime.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class StoreRedirector {

    /**
     * Apre la pagina dell'app nello store; senza app dello store usa il browser.
     */
    public static void openAppInStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
