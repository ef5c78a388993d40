/*
 * Resolves the launcher activity the package manager reports for the app and checks that it is the
 * login screen. It then builds that activity with the same intent and checks that the four login
 * form views exist.
 */
package it.lac.intime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import it.lac.intime.InTimeApp;
import it.lac.intime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** The manifest's launcher activity starts inside InTimeApp and shows the login form. */
    @Test
    public void launcherShowsLoginForm() throws Exception {
        InTimeApp app = (InTimeApp) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Loads the class named by the intent's component; asSubclass throws if that class is not
        // an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(LoginActivity.class, launcher);

        // setup() takes the activity through create, start and resume, so its layout is inflated
        // before the lookups.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertNotNull(activity.findViewById(R.id.username));
        assertNotNull(activity.findViewById(R.id.password));
        assertNotNull(activity.findViewById(R.id.keep_me_logged));
        assertNotNull(activity.findViewById(R.id.login_button));
    }
}
