/*
 * Sends plain-text mail through one authenticated SMTP session, built in the constructor and
 * reused by every sendMail call. Host, port and SSL come from system properties when they are set,
 * otherwise smtp.gmail.com, port 465 and SSL on. The properties are read only at construction, so
 * they must be set before the sender is built.
 */
package it.lac.intime.service.mail;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Invia e-mail via SMTP autenticato. Server, porta e SSL sono quelli di Gmail, salvo le proprieta'
 * di sistema mail.smtp.host, mail.smtp.port e mail.smtp.ssl.enable.
 */
public class GMailSender {

    private final Session session;

    public GMailSender(String user, String password) {
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
        props.setProperty("mail.smtp.port", System.getProperty("mail.smtp.port", "465"));
        props.setProperty("mail.smtp.ssl.enable", System.getProperty("mail.smtp.ssl.enable", "true"));
        props.setProperty("mail.smtp.auth", "true");
        // The authenticator gives the same user and password to every connection the session
        // opens.
        session = Session.getInstance(props, new javax.mail.Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password);
            }
        });
    }

    /**
     * recipients: uno o piu' indirizzi separati da virgola.
     */
    public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        // InternetAddress.parse splits the comma-separated list and throws AddressException on a
        // malformed address.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        message.setSubject(subject);
        message.setText(body);
        // Transport.send connects, sends and closes for each message; a failure surfaces as a
        // MessagingException.
        Transport.send(message);
    }
}
