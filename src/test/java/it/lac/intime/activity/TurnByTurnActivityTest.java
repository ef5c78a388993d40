/*
 * Robolectric tests of the map entry point on a stop's detail screen and of how truck types are
 * grouped. The first test grants every permission the app requests, taps the map button and checks
 * the extras of the started intent. It then inspects the polyline, markers and pinned labels in
 * the HERE MapView of the next activity. The second test restarts the stub web service on an
 * edited copy of the data, and the third test checks TruckType.getBasicTruckType for every enum
 * value.
 */
package it.lac.intime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.mapview.MapView;

import it.lac.intime.AppTestSupport;
import it.lac.intime.R;
import it.lac.intime.enums.TruckType;
import it.lac.intime.ws.InTimeWebService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TurnByTurnActivityTest extends AppTestSupport {

    /** Plan 100 (enableHereMap): the map button draws the 4 stops as one route, marked and labelled in order. */
    @Test
    public void mapButtonShowsPlanStopsAsRoute() throws Exception {
        Activity detail = RouteDetailActivityTest.openStop(2);
        View mapButton = detail.findViewById(R.id.mapButton);
        assertEquals(View.VISIBLE, mapButton.getVisibility());

        // Reads the app's own requested permissions from its package info, so all of them can be
        // granted at once, whatever the manifest lists.
        String[] permissions = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        mapButton.performClick();
        // T1 is a MOTRICE: truck routing
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getBooleanExtra("isCar", true));
        assertEquals("07:30", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra("departureTime"));
        Activity map = next();
        assertTrue(map instanceof TurnByTurnActivity);

        // Expected latitude and longitude of the four stops in plan order. The first and last
        // points are equal, so the route ends where it starts.
        double[][] stops = {{45.4642, 9.19}, {45.4781, 9.2256}, {45.4408, 9.1705}, {45.4642, 9.19}};
        MapView mapView = map.findViewById(R.id.map_fragment);
        // The whole plan is a single polyline, with one vertex, one marker and one pinned view per
        // stop, all in the same order.
        assertEquals(1, mapView.getMapScene().getMapPolylines().size());
        List<GeoCoordinates> vertices = mapView.getMapScene().getMapPolylines().get(0).getGeometry().getVertices();
        assertEquals(stops.length, vertices.size());
        assertEquals(stops.length, mapView.getMapScene().getMapMarkers().size());
        assertEquals(stops.length, mapView.getPinnedViews().size());
        for (int i = 0; i < stops.length; i++) {
            assertPoint(stops[i], vertices.get(i));
            assertPoint(stops[i], mapView.getMapScene().getMapMarkers().get(i).getCoordinates());
            MapView.PinnedView pin = mapView.getPinnedViews().get(i);
            assertPoint(stops[i], pin.getCoordinates());
            // Each pin's view is a ViewGroup whose first child is a TextView holding the
            // zero-based stop index, so the labels read 0 to 3.
            assertEquals(String.valueOf(i), ((TextView) ((android.view.ViewGroup) pin.getView()).getChildAt(0)).getText().toString());
        }
    }

    /** A plan without enableHereMap hides the map button. */
    @Test
    public void mapButtonHiddenWhenPlanHasNoHereMap() throws Exception {
        // Writes a temporary copy of the data file in which every "enableHereMap": true becomes
        // false. String.replace changes all matches, but only with exactly this spacing.
        File data = File.createTempFile("intime-data", ".json");
        data.deleteOnExit();
        String json = new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8);
        Files.write(data.toPath(), json.replace("\"enableHereMap\": true", "\"enableHereMap\": false").getBytes(StandardCharsets.UTF_8));
        // The server created by the base class is stopped and replaced on the same port 8089, so
        // the stop opened below is loaded from the edited file.
        server.stop();
        server = new InTimeWebService(8089, data);
        server.start();

        assertEquals(View.GONE, RouteDetailActivityTest.openStop(2).findViewById(R.id.mapButton).getVisibility());
    }

    /** Every heavy type, the semitrailer too, is routed as a truck; the light ones as a car. */
    @Test
    public void truckTypesGroupIntoCarOrTruck() {
        for (TruckType type : TruckType.values()) {
            // FURGONE, AUTOMOBILE, MINI_VAN and MEZZI_VARI must map to AUTOMOBILE, and every other
            // value to RIMORCHIO. type.name() is the assertion message, so a failure names the
            // type.
            boolean car = EnumSet.of(TruckType.FURGONE, TruckType.AUTOMOBILE, TruckType.MINI_VAN, TruckType.MEZZI_VARI).contains(type);
            assertEquals(type.name(), car ? TruckType.AUTOMOBILE : TruckType.RIMORCHIO, TruckType.getBasicTruckType(type));
        }
    }

    /**
     * Both coordinates must match the expected pair within 1e-9 degrees, which in practice means
     * exactly as written.
     */
    private static void assertPoint(double[] expected, GeoCoordinates actual) {
        assertEquals(expected[0], actual.latitude, 1e-9);
        assertEquals(expected[1], actual.longitude, 1e-9);
    }
}
