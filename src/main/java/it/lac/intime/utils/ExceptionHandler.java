/*
 * Reports each uncaught throwable through NotificationErrorManager.sendEmail, then passes it to
 * whichever default handler was installed when this object was constructed, so normal crash
 * handling still follows.
 */
package it.lac.intime.utils;

import android.content.Context;

import it.lac.intime.service.NotificationErrorManager;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context myContext;
    private Thread.UncaughtExceptionHandler defaultUEH;
    private NotificationErrorManager notificationErrorManager;

    public ExceptionHandler(Context context) {
        myContext = context;

        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        notificationErrorManager = new NotificationErrorManager(context);
    }

    public void uncaughtException(Thread thread, Throwable exception) {
        notificationErrorManager.sendEmail(exception, "");
        defaultUEH.uncaughtException(thread, exception);
    }
}
