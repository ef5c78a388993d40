/*
 * Emails error reports through GMailSender, with a body made of the given subject line followed by
 * the throwable's stack trace when one is given. An exception raised while building or sending the
 * mail is only printed, so callers do not see it from sendEmail.
 */
package it.lac.intime.service;

import android.content.Context;

import it.lac.intime.service.mail.GMailSender;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;

/**
 * E' la classe che si occupa di inviare via e-mail le segnalazioni di errore.
 */
public class NotificationErrorManager {

    private Context context;

    public NotificationErrorManager(Context context) {
        this.context = context;
    }


    public void sendEmail(Throwable throwable, String subject) {
        GMailSender sender;

        try {

            // Connection failures are dropped without printing or sending anything.
            if (throwable instanceof ConnectException) return;
            if (throwable != null) {
                throwable.printStackTrace();
            }

            sender = new GMailSender("errors@mail.example", "PASSWORD_PLACEHOLDER");
            String body = subject + "\n";

            if (throwable != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                throwable.printStackTrace(pw);
                String sStackTrace = sw.toString(); // stack trace as a string
                body = body + "************ CAUSE OF ERROR ************\n\n" + sStackTrace;
            }
            // The mail subject is fixed; the caller's subject only appears as the body's first
            // line.
            sender.sendMail("InTime APP: Errore", body, "errors@mail.example", "errors@mail.example");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
