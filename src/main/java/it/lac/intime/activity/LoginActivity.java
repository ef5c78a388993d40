/*
 * Runs the sign-in screen: onCreate starts the data and communication helpers, launches a
 * background version check, asks for missing runtime permissions and fills the form from saved
 * preferences. doLogin validates the two fields, saves or clears the stored credentials, then
 * starts LoginAuthenticationTask. That task authenticates off the UI thread and then opens
 * HomeActivity or an error dialog. The shared Session gets the typed username before
 * authentication runs.
 */
package it.lac.intime.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import it.lac.intime.R;
import it.lac.intime.service.DataManager;
import it.lac.intime.service.LoginService;
import it.lac.intime.service.RemoteCommunication;
import it.lac.intime.service.RouteService;
import it.lac.intime.utils.MetadataUtils;
import it.lac.intime.utils.Session;
import it.lac.intime.utils.StoreRedirector;
import it.lac.intime.utils.VersionChecker;

import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public class LoginActivity extends AppCompatActivity {
    private final Context context = this;

    private CheckBox keepMeLogged;
    private TextInputEditText password;
    private TextInputEditText username;
    private Dialog loginDialog;

    private Session session;

    /**
     * Cannot be dismissed, so its single button is the only way out: it opens the store listing
     * and finishes this activity.
     */
    private void showUpdateDialog(String message) {
        new AlertDialog.Builder(LoginActivity.this)
                .setTitle(R.string.update_available)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.update, (dialog, which) -> {
                    StoreRedirector.openAppInStore(LoginActivity.this);
                    LoginActivity.this.finish();
                })
                .create()
                .show();
    }

    private void checkVersion() {
        // Runs on a plain thread so the RouteService call stays off the UI thread. Any failure,
        // including a missing key or a wrong type in the result map, is caught and only logged,
        // and login stays usable.
        new Thread(() -> {
            try {
                Map resultMap = RouteService.checkVersion();
                Integer currentVersion = VersionChecker.getCurrentVersion(LoginActivity.this);
                // Example: installed 12, latest 14 gives a negative result and reads forceUpdate.
                // A newer version without forceUpdate true shows nothing.
                if (currentVersion.compareTo((Integer) resultMap.get("latestVersionCode")) < 0) {
                    Boolean forceUpdate = (Boolean) resultMap.get("forceUpdate");
                    if(BooleanUtils.isTrue(forceUpdate)) {
                        // Dialogs must be built on the UI thread, so the message is handed over
                        // with runOnUiThread.
                        runOnUiThread(() -> {
                            showUpdateDialog((String) resultMap.get("message"));
                        });
                    }
                }
            } catch (Exception e) {
                Log.e("VersionCheck", "Errore durante il controllo della versione", e);
            }
        }).start();
    }

    private boolean checkExternalPermission() {
        int readCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Returns true only when both storage permissions are granted. One missing is enough to
        // trigger a request.
        if(readCheck == PackageManager.PERMISSION_GRANTED && writeCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private void requestExternalPermission() {
        // Reuses the same request code as the location, camera and phone request made in onCreate.
        ActivityCompat.requestPermissions(LoginActivity.this,
                new String[] {   Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE }
                , PERMISSIONS_REQUEST_GPS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Permits every operation on the main thread, so disk or network work started from UI
        // callbacks is not flagged by StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        setTitle("");

        // The three init calls run before checkVersion starts its thread.
        try {
            MetadataUtils.init(context);
            RemoteCommunication.init(context);
            DataManager.init(context);
            checkVersion();
            // If any one of the four permissions is missing, all four are requested together.
            if (!(ActivityCompat.checkSelfPermission(context
                    , Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    || !(ActivityCompat.checkSelfPermission(context
                    , Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    || !(ActivityCompat.checkSelfPermission(context
                    , Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                    || !(ActivityCompat.checkSelfPermission(context
                    , Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
            ) {
                ActivityCompat.requestPermissions(LoginActivity.this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION
                                , Manifest.permission.ACCESS_FINE_LOCATION
                                , Manifest.permission.CAMERA
                                , Manifest.permission.CALL_PHONE}
                        , PERMISSIONS_REQUEST_GPS);
            }
            if (BooleanUtils.isNotTrue(checkExternalPermission())) {
                requestExternalPermission();
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "Init error", e);
            // finish() does not return early: the rest of onCreate still runs after an init
            // failure.
            LoginActivity.this.finish();
        }

        session = new Session(context);

        final TextView titleView = findViewById(R.id.company);

        password = this.findViewById(R.id.password);
        username = this.findViewById(R.id.username);
        keepMeLogged = this.findViewById(R.id.keep_me_logged);
        // Shadows the field with the application context for the feature check below.
        final Context context = getApplicationContext();
        if (!context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            // On devices with no camera of any kind, focusing the fields does not pop up the soft
            // keyboard.
            password.setShowSoftInputOnFocus(false);
            username.setShowSoftInputOnFocus(false);
        }

        final SharedPreferences settings = getSharedPreferences("login", MODE_PRIVATE);
        username.setText(settings.getString("username", null));
        password.setText(settings.getString("password", null));
        // The box starts checked only when both a username and a password were restored.
        if (StringUtils.isNotBlank(username.getText()) && StringUtils.isNotBlank(password.getText())) {
            keepMeLogged.setChecked(true);
        }
    }

    /**
     * Inner class, so besides the activity passed in it also reaches the outer session, context
     * and loginDialog.
     */
    public class LoginAuthenticationTask extends AsyncTask<String, Void, Boolean> {

        private final LoginActivity activity;

        private ProgressDialog dialog;
        /**
         * Full map from LoginService, kept so onPostExecute can tell a connection failure from a
         * rejected login.
         */
        private Map authResult;

        public LoginAuthenticationTask(LoginActivity activity) {
            this.activity = activity;
        }

        /**
         * Progress dialog to show the user that authentication is in progress.
         */
        @Override
        public void onPreExecute() {
            this.dialog = new ProgressDialog(activity);
            this.dialog.setIndeterminate(true);
            this.dialog.setCancelable(false);
            this.dialog.setMessage("Autenticazione in corso...");

            this.dialog.show();
        }

        @Override
        public Boolean doInBackground(final String... args) {
            // Expects username at index 0 and password at index 1, the order doLogin passes them.
            String username = args[0];
            String password = args[1];

            // The session gets the username before the outcome is known, so it is set even when
            // authentication fails.
            LoginActivity.this.session.setUsername(username);
            authResult = LoginService.authenticateUser(context, username, password);

            // If the map has no result key this returns null, which onPostExecute treats as
            // failure.
            return (Boolean) authResult.get("result");
        }

        /**
         * Dismiss the progress dialog after authentication.
         */
        @Override
        protected void onPostExecute(Boolean authResult) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if (BooleanUtils.isTrue(authResult)) {
                final Intent homeActivity = new Intent(context, HomeActivity.class);
                startActivity(homeActivity);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.error);
                // A missing loginStatus is read as no server answer. Any value is read as wrong
                // credentials.
                if (this.authResult.get("loginStatus") == null) {
                    builder.setMessage("Impossibile connettersi al server. Verificare la connessione dati e riprovare.");
                } else {
                    builder.setMessage("Credenziali di autenticazione non valide. Riprovare.");
                }
                builder.setNeutralButton(R.string.ok, (dialog, id) -> {
                    LoginActivity.this.loginDialog.cancel();
                });
                // Stored in the activity field so the OK button handler can cancel this same
                // dialog.
                LoginActivity.this.loginDialog = builder.create();
                LoginActivity.this.loginDialog.show();
            }

        }
    }

    /**
     * Stops at the first blank field: a blank username is reported and focused first, and the
     * password is checked only when the username is filled.
     */
    private boolean validate(TextInputEditText username,
                             TextInputEditText password) {

        if (StringUtils.isBlank(username.getText())) {
            TextInputLayout usernameLayout = findViewById(R.id.username_layout);
            usernameLayout.setError(getResources().getString(R.string.required_field));
            username.requestFocus();
            return false;
        } else if (StringUtils.isBlank(password.getText())) {
            TextInputLayout passwordLayout = findViewById(R.id.password_layout);
            passwordLayout.setError(getResources().getString(R.string.required_field));
            password.requestFocus();
            return false;
        }
        return true;
    }

    public void doLogin(View v) {
        if (validate(username, password)) {
            // save preferences
            final SharedPreferences settings = getSharedPreferences("login", MODE_PRIVATE);
            // With the box unchecked, putString with null removes both keys, so the next launch
            // starts with empty fields.
            final SharedPreferences.Editor editor = settings.edit();

            if (keepMeLogged.isChecked()) {
                // validate has already passed, so both fields are non-blank here and the
                // empty-string branch is not taken.
                editor.putString("username", StringUtils.isNotBlank(username.getText()) ? username.getText().toString() : "");
                editor.putString("password", StringUtils.isNotBlank(password.getText()) ? password.getText().toString() : "");
            } else {
                editor.putString("username", null);
                editor.putString("password", null);
            }

            // commit writes synchronously, so the saved state is on disk before authentication
            // starts.
            editor.commit();

            final LoginAuthenticationTask loginAuthenticationTask = new LoginAuthenticationTask(this);
            loginAuthenticationTask.execute(username.getText().toString(), password.getText().toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Single request code shared by both permission requests made by this activity.
     */
    private static final int PERMISSIONS_REQUEST_GPS = 1;
}
