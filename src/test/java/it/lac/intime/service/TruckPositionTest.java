/*
 * Robolectric test of the truck position path. Opening a plan starts a timer that asks for a GPS
 * fix; the fix is stored in the "coords" shared preferences and sent to the stub server. A
 * repeating alarm wakes AlarmReceiver, which starts TruckGpsService, and the service sends the
 * next fix. fix builds a GPS Location stamped with the current time. sent renders the server's
 * received positions as "truckCode latitude longitude", joined by ", ".
 */
package it.lac.intime.service;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import it.lac.intime.AppTestSupport;
import it.lac.intime.R;
import it.lac.intime.activity.RouteActivityTest;
import it.lac.intime.utils.MetadataUtils;

import java.time.Duration;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class TruckPositionTest extends AppTestSupport {

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The positions received by the replacement: truck code, latitude, longitude each. */
    private String sent() {
        return server.getPositions().stream().map(p -> p.get("truckCode").getAsString() + " " + p.get("latitude") + " " + p.get("longitude"))
                .collect(Collectors.joining(", "));
    }

    @Test
    public void planTimerSendsFixAndAlarmWakesService() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions and an enabled GPS provider must be in place before the plan
        // opens, or the timer has nothing to read.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));
        gps.setProviderEnabled(GPS_PROVIDER, true);
        RouteActivityTest.open("mario", R.id.select_plan);

        // the timer asks for a fix after 1 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        gps.simulateLocation(fix(45.4781, 9.2256));
        // Idling lets the simulated location reach its listeners and their posted work, including
        // the send, before anything is read back.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences coords = app.getSharedPreferences("coords", Context.MODE_PRIVATE);
        // The coordinates are stored as strings under "latitude" and "longitude", so they are
        // joined and compared as text.
        assertEquals("45.4781 9.2256", coords.getString("latitude", null) + " " + coords.getString("longitude", null));
        assertEquals("T1 45.4781 9.2256", sent());

        // The next scheduled alarm repeats every MetadataUtils.getPositionUpdatePeriod()
        // milliseconds and fires a broadcast PendingIntent whose saved intent targets
        // AlarmReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(MetadataUtils.getPositionUpdatePeriod(), alarm.getIntervalMs());
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        Intent wake = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), wake.getComponent().getClassName());

        // The alarm's saved intent is delivered to a fresh receiver by hand, which must start
        // TruckGpsService.
        new AlarmReceiver().onReceive(app, wake);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(TruckGpsService.class.getName(), start.getComponent().getClassName());

        gps.simulateLocation(fix(45.5016, 9.1563));
        // The service is built from the started intent and onHandleIntent is called directly, so
        // the send happens synchronously. The second fix is then appended after the first.
        Robolectric.buildService(TruckGpsService.class, start).create().get().onHandleIntent(start);
        assertEquals("T1 45.4781 9.2256, T1 45.5016 9.1563", sent());
    }
}
