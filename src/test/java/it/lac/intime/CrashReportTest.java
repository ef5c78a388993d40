/*
 * Checks two error paths. The first is the uncaught-exception handler the application installs in
 * onCreate: it mails a report to a local GreenMail SMTP server, then passes the exception to the
 * handler it replaced. The second is DataManager.getRoute: on an unreadable stored route it posts
 * the error to the web service replacement before throwing.
 */
package it.lac.intime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import it.lac.intime.service.DataManager;

import java.io.File;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;

import javax.mail.internet.MimeMessage;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Crash reports by mail, and error logs on the web service. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest extends AppTestSupport {

    private GreenMail mailServer;

    @Before
    public void startMailServer() {
        // A local SMTP server on port 3025 with authentication disabled, so the sender's login is
        // accepted whatever it is.
        mailServer = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        mailServer.start();
        // Set before any GMailSender is built, because it reads these properties only in its
        // constructor; SSL is off because the local server speaks plain SMTP.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", "3025");
        System.setProperty("mail.smtp.ssl.enable", "false");
    }

    @After
    public void stopMailServer() {
        mailServer.stop();
    }

    @Test
    public void uncaughtExceptionIsMailedThenHandedOn() throws Exception {
        Throwable[] handedOn = new Throwable[1];
        // This recording handler must be in place before onCreate, so that it is the previous
        // handler the app's handler delegates to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        RuntimeEnvironment.getApplication().onCreate();

        // The installed handler is called directly on the test thread, so no thread actually dies.
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        IllegalStateException crash = new IllegalStateException("guasto di prova");
        installed.uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, handedOn[0]);
        // Waits up to 5 seconds for the first message to arrive.
        assertTrue(mailServer.waitForIncomingEmail(5000, 1));
        MimeMessage mail = mailServer.getReceivedMessages()[0];
        assertEquals("InTime APP: Errore", mail.getSubject());
        String body = GreenMailUtil.getBody(mail);
        assertTrue(body.contains("CAUSE OF ERROR") && body.contains("guasto di prova"));

        // a lost connection is handed on but not mailed
        installed.uncaughtException(Thread.currentThread(), new ConnectException());
        assertTrue(handedOn[0] instanceof ConnectException);
        // The count is still 1, so the ConnectException produced no second mail.
        assertEquals(1, mailServer.getReceivedMessages().length);
    }

    @Test
    public void unreadableRouteIsLoggedOnServerAndThrown() throws Exception {
        login(startLogin(), "mario", "mario1");
        // Overwrites route.json in the files directory after login, so getRoute must parse
        // malformed JSON.
        FileUtils.writeStringToFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "route.json"), "{non json", StandardCharsets.UTF_8);
        try {
            DataManager.getRoute(RuntimeEnvironment.getApplication());
            fail("no exception");
        } catch (RuntimeException expected) {
            // Checked inside the catch: the server has the error log by the time the exception
            // reaches the caller.
            assertEquals(1, server.getErrorLogs().size());
            assertTrue(server.getErrorLogs().get(0).toString().contains("JsonSyntaxException"));
        }
    }
}
