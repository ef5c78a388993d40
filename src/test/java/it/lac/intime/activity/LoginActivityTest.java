/*
 * Drives the login screen against a local stub web service: a kept login, the version check at
 * start, and refused logins with their error text. serve rebuilds the stub from its data file with
 * one change applied and stores it in the inherited server field, so later steps use the new
 * responses. The order of serveVersion and startLogin matters, because each login screen is
 * checked against the stub running when it starts.
 */
package it.lac.intime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.lac.intime.AppTestSupport;
import it.lac.intime.R;
import it.lac.intime.service.DataManager;
import it.lac.intime.ws.InTimeWebService;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {

    /** Right credentials kept: session saved, home opened, fields filled next time. */
    @Test
    public void loginOpensHomeAndIsRemembered() {
        LoginActivity login = startLogin();
        ((CheckBox) login.findViewById(R.id.keep_me_logged)).setChecked(true);
        // The kept-login box is ticked before logging in, so the second login screen below finds
        // both fields filled and the box still ticked.
        assertTrue(login(login, "mario", "mario1") instanceof HomeActivity);
        assertNotNull(DataManager.getSessionID());

        LoginActivity again = startLogin();
        // Username and password are joined with a space, so one assertion checks both fields.
        assertEquals("mario mario1", ((EditText) again.findViewById(R.id.username)).getText() + " " + ((EditText) again.findViewById(R.id.password)).getText());
        assertTrue(((CheckBox) again.findViewById(R.id.keep_me_logged)).isChecked());
    }

    /** Only a newer forced version asks to update; the button opens the store and closes the login. */
    @Test
    public void versionCheckAsksForForcedNewerVersionOnly() throws Exception {
        serveVersion(2, false);
        startLogin();
        serveVersion(1, true);
        startLogin();
        // The sleep gives the version checks of both starts time to answer before the main looper
        // is drained, so a missing dialog means none was asked for, not that it came late.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        serveVersion(2, true);
        LoginActivity login = startLogin();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clears the activities started so far, so the next started activity read below is the one
        // the update button opens.
        shadowOf(login).clearNextStartedActivities();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=it.lac.intime", shadowOf(login).getNextStartedActivity().getDataString());
        assertTrue(login.isFinishing());
    }

    /** A blank field is required, nothing is sent; wrong credentials and no server each give their error. */
    @Test
    public void refusedLoginsSayWhy() {
        LoginActivity login = startLogin();
        login.findViewById(R.id.login_button).performClick();
        assertEquals("Campo obbligatorio", ((TextInputLayout) login.findViewById(R.id.username_layout)).getError());
        ((EditText) login.findViewById(R.id.username)).setText("mario");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("Campo obbligatorio", ((TextInputLayout) login.findViewById(R.id.password_layout)).getError());
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is drained before this check so that any login request could complete; a null
        // session then shows that none was made.
        assertNull(DataManager.getSessionID());

        assertEquals("Credenziali di autenticazione non valide. Riprovare.", failedLogin(login, "sbagliata"));
        // With the stub stopped, the next attempt fails to connect instead of being refused for
        // its credentials.
        server.stop();
        assertEquals("Impossibile connettersi al server. Verificare la connessione dati e riprovare.", failedLogin(login, "mario1"));
        assertNull(DataManager.getSessionID());
    }

    /** Logs in as mario; the message of the error dialog shown. */
    private static String failedLogin(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // Keeps the dialog shown before the click so the wait ends only on a new AlertDialog.
        // Without it, the second call in refusedLoginsSayWhy would return the first failure's
        // message at once.
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void serveVersion(int code, boolean force) throws Exception {
        // Overwrites the version block of the stub data. For example, serveVersion(2, true) serves
        // latestVersionCode 2 with forceUpdate true.
        server = serve(server, data -> {
            JsonObject version = data.getAsJsonObject("version");
            version.addProperty("latestVersionCode", code);
            version.addProperty("forceUpdate", force);
        });
    }

    /** A new replacement in place of the old, on the shared data as changed. */
    static InTimeWebService serve(InTimeWebService old, Consumer<JsonObject> change) throws Exception {
        // Each call starts again from the data file, so changes made by earlier calls do not build
        // up.
        JsonObject data = JsonParser.parseString(Files.readString(new File("stubs/server/intime-data.json").toPath())).getAsJsonObject();
        change.accept(data);
        // The old instance is stopped before the replacement starts on the same port 8089.
        old.stop();
        InTimeWebService server = new InTimeWebService(8089, new StringReader(data.toString()));
        server.start();
        return server;
    }
}
