package it.lac.intime;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import it.lac.intime.activity.LoginActivity;
import it.lac.intime.ws.InTimeWebService;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app tests: the web service replacement on the port that ws_api_url names, and the
 * app started from its launcher as a user would.
 */
public abstract class AppTestSupport {

    protected InTimeWebService server;

    /** Data file of the replacement; a test class may give its own. */
    protected File dataFile() {
        return new File("stubs/server/intime-data.json");
    }

    @Before
    public void startServer() throws Exception {
        server = new InTimeWebService(8089, dataFile());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, letting background threads finish. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static LoginActivity startLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types the credentials and presses the login button; returns the activity it starts. */
    protected static Activity login(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return next();
    }

    /**
     * Starts the next activity of the app that was asked for, as Android would; other intents
     * (permission requests, outside apps) are passed over.
     */
    protected static Activity next() {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        Intent intent = found[0];
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
