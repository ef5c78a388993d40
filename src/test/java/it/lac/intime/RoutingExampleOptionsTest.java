/*
 * Builds a RoutingExample on a Robolectric MapView, using two route rows and the route strings as
 * extras. It then calls addRoute and reads the options the routing engine last received through
 * the private routingEngine field. The tests check several things: how road features, country
 * restrictions, avoid areas and departure time are parsed into car or truck options; that blank
 * strings keep the defaults and a missing isCar gives truck options; and which map objects remain
 * after a second route and after clearMap.
 */
package it.lac.intime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.here.sdk.core.CountryCode;
import com.here.sdk.core.GeoBox;
import com.here.sdk.core.engine.SDKNativeEngine;
import com.here.sdk.core.engine.SDKOptions;
import com.here.sdk.mapview.MapView;
import com.here.sdk.routing.AvoidanceOptions;
import com.here.sdk.routing.CarOptions;
import com.here.sdk.routing.RoadFeatures;
import com.here.sdk.routing.RouteOptions;
import com.here.sdk.routing.RoutingEngine;
import com.here.sdk.routing.TruckOptions;

import it.lac.intime.vo.RouteRow;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The route options RoutingExample builds from the extras and gives the routing engine. */
@RunWith(RobolectricTestRunner.class)
public class RoutingExampleOptionsTest {

    /** Two rows and the route strings, as the route map gets them. */
    private static Bundle extras(Boolean isCar, String features, String restrictions, String areas, String departure) throws Exception {
        // The shared SDK engine is made on each call, before the MapView and the RoutingExample
        // are created.
        SDKNativeEngine.makeSharedInstance(RuntimeEnvironment.getApplication(), new SDKOptions("id", "secret"));
        ArrayList<RouteRow> rows = new ArrayList<>();
        // Each row sets only latitudeString and longitudeString, parsed by Gson from single-quoted
        // JSON, which Gson reads leniently.
        for (String row : new String[] {"{latitudeString:'45.46',longitudeString:'9.19'}", "{latitudeString:'45.44',longitudeString:'9.17'}"}) {
            rows.add(new Gson().fromJson(row, RouteRow.class));
        }
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("routeRows", rows);
        // The key is left out when isCar is null, so a test can cover a missing extra.
        if (isCar != null) {
            extras.putBoolean("isCar", isCar);
        }
        // A null string is stored as a null extra; one test passes null for the areas.
        extras.putString("routingFeatures", features);
        extras.putString("drivingRestrictions", restrictions);
        extras.putString("areasToAvoid", areas);
        extras.putString("departureTime", departure);
        return extras;
    }

    private static Object optionsFor(Boolean isCar, String features, String restrictions, String areas, String departure) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bundle extras = extras(isCar, features, restrictions, areas, departure);
        RoutingExample example = new RoutingExample(context, new MapView(context, null), extras);
        example.addRoute(extras);
        // routingEngine is private, so it is read by reflection after addRoute has asked it for a
        // route.
        Field engine = RoutingExample.class.getDeclaredField("routingEngine");
        engine.setAccessible(true);
        return ((RoutingEngine) engine.get(example)).getLastOptions();
    }

    private static void assertParsed(AvoidanceOptions avoid, RouteOptions route) {
        // From "TollRoad,motorway,FERRY,dirtRoad" the expected list has three entries in input
        // order: names in mixed case map to their constants, and motorway does not appear.
        assertEquals(Arrays.asList(RoadFeatures.TOLL_ROAD, RoadFeatures.FERRY, RoadFeatures.DIRT_ROAD), avoid.roadFeatures);
        // "CHE;AUT" is split on semicolons into two country codes, kept in order.
        assertEquals(Arrays.asList(CountryCode.CHE, CountryCode.AUT), avoid.countries);
        assertEquals(2, avoid.avoidAreas.size());
        // Areas are split on semicolons and each part is read as lon,lat,lon,lat. The second part,
        // 10.0,46.0,10.5,46.5, gives south-west (46.0, 10.0) and north-east (46.5, 10.5).
        GeoBox box = avoid.avoidAreas.get(1);
        assertEquals(46.0, box.southWestCorner.latitude, 0);
        assertEquals(10.0, box.southWestCorner.longitude, 0);
        assertEquals(46.5, box.northEastCorner.latitude, 0);
        assertEquals(10.5, box.northEastCorner.longitude, 0);
        // "08:30" becomes a Date whose local time formats back to 08:30.
        assertEquals("08:30", new SimpleDateFormat("HH:mm").format(route.departureTime));
    }

    @Test
    public void carAndTruckOptionsParseTheRouteStrings() throws Exception {
        String features = "TollRoad,motorway,FERRY,dirtRoad";
        String areas = "9.1,45.4,9.2,45.5;10.0,46.0,10.5,46.5";

        CarOptions car = (CarOptions) optionsFor(true, features, "CHE;AUT", areas, "08:30");
        assertParsed(car.avoidanceOptions, car.routeOptions);

        TruckOptions truck = (TruckOptions) optionsFor(false, features, "CHE;AUT", areas, "08:30");
        assertParsed(truck.avoidanceOptions, truck.routeOptions);
        // Truck options are expected with isTruckLight set.
        assertTrue(truck.truckSpecifications.isTruckLight);
    }

    @Test
    public void blankStringsKeepDefaultsAndMissingIsCarMeansTruck() throws Exception {
        // An empty feature string, a blank restriction, null areas, an empty departure, and no
        // isCar extra at all.
        TruckOptions truck = (TruckOptions) optionsFor(null, "", " ", null, "");
        assertTrue(truck.avoidanceOptions.roadFeatures.isEmpty());
        assertTrue(truck.avoidanceOptions.countries.isEmpty());
        assertTrue(truck.avoidanceOptions.avoidAreas.isEmpty());
        // An empty departure string leaves departureTime null, not a parsed time.
        assertNull(truck.routeOptions.departureTime);
        assertTrue(truck.truckSpecifications.isTruckLight);
    }

    /** A second route replaces the markers and labels of the first; clearMap removes all it drew. */
    @Test
    public void newRouteReplacesMarkersAndClearMapRemovesAll() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MapView map = new MapView(context, null);
        Bundle extras = extras(true, "", "", "", "");
        RoutingExample example = new RoutingExample(context, map, extras);
        example.addRoute(extras);
        // The same extras twice: afterwards there is one polyline, two markers and two pinned
        // views, so the first route's objects were replaced, not added to.
        example.addRoute(extras);
        assertEquals(1, map.getMapScene().getMapPolylines().size());
        assertEquals(2, map.getMapScene().getMapMarkers().size());
        assertEquals(2, map.getPinnedViews().size());
        example.clearMap();
        assertTrue(map.getMapScene().getMapPolylines().isEmpty());
        assertTrue(map.getMapScene().getMapMarkers().isEmpty());
        // The child count of zero shows that the pinned label views are gone as well.
        assertEquals(0, map.getChildCount());
    }
}
