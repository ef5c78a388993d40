/*
 * Formats and parses dates with a pattern given by the caller, in the default locale. On failure
 * it prints the exception and returns an empty string or null instead of throwing.
 */
package it.lac.intime.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String fromDate(Date date, String dfmt) {
        if (date != null) {
            try {
                // A new formatter is created per call, since SimpleDateFormat is not thread-safe.
                DateFormat dateFormat = new SimpleDateFormat(dfmt, Locale.getDefault());
                return dateFormat.format(date);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return "";
    }

    public static Date toDate(String date, String dfmt) {
        if (date != null && !date.isEmpty()) {
            try {
                DateFormat dateFormat = new SimpleDateFormat(dfmt, Locale.getDefault());
                return dateFormat.parse(date);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }
}
