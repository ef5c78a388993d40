/*
 * Builds a route from a bundle of rows and options and draws it on a MapView. The constructor
 * centres the camera on the first row and creates the RoutingEngine. addRoute turns the rows into
 * ordered waypoints, picks car or truck options from the isCar flag, starts the calculation and
 * draws numbered markers. The callback draws the polyline and logs sections, maneuvers and
 * notices, or shows an error dialog.
 */
package it.lac.intime;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.here.sdk.core.Anchor2D;
import com.here.sdk.core.Color;
import com.here.sdk.core.CountryCode;
import com.here.sdk.core.GeoBox;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.GeoPolyline;
import com.here.sdk.core.errors.InstantiationErrorException;
import com.here.sdk.mapview.MapImage;
import com.here.sdk.mapview.MapImageFactory;
import com.here.sdk.mapview.MapMarker;
import com.here.sdk.mapview.MapMeasure;
import com.here.sdk.mapview.MapPolyline;
import com.here.sdk.mapview.MapView;
import com.here.sdk.routing.CarOptions;
import com.here.sdk.routing.Maneuver;
import com.here.sdk.routing.ManeuverAction;
import com.here.sdk.routing.OptimizationMode;
import com.here.sdk.routing.RoadFeatures;
import com.here.sdk.routing.Route;
import com.here.sdk.routing.RoutingEngine;
import com.here.sdk.routing.RoutingError;
import com.here.sdk.routing.Section;
import com.here.sdk.routing.SectionNotice;
import com.here.sdk.routing.TruckOptions;
import com.here.sdk.routing.Waypoint;

import it.lac.intime.utils.DateUtils;
import it.lac.intime.vo.RouteRow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Draws a route through the rows passed under "routeRows", with car or truck options built from
 * the same extras, and keeps the markers, labels and polylines it adds so clearMap can remove
 * them.
 */
public class RoutingExample {

    private static final String TAG = RoutingExample.class.getName();
    private final RoutingEngine routingEngine;
    private final MapView mapView;
    private final Context context;
    /**
     * These three lists hold every marker, pinned label and polyline this class adds, so that the
     * clear methods can remove exactly those objects.
     */
    private final List<MapMarker> mapMarkerList = new ArrayList<>();
    private final List<MapPolyline> mapPolylines = new ArrayList<>();
    private final List<View> pinnedViews = new ArrayList<>();
    /**
     * Set only by addRoute, from the first and last rows.
     */
    private GeoCoordinates startGeoCoordinates;
    private GeoCoordinates destinationGeoCoordinates;

    public RoutingExample(final Context context, final MapView mapView, final Bundle extras) {
        this.context = context;
        this.mapView = mapView;
        // The camera distance is in metres, so the map opens at a regional scale around the first
        // row.
        double distanceToEarthInMeters = 50000;
        MapMeasure mapMeasureZoom = new MapMeasure(MapMeasure.Kind.DISTANCE, distanceToEarthInMeters);
        // routeRows must be a non-empty list whose coordinate strings parse as doubles; otherwise
        // get(0) or Double.valueOf throws.
        final List<RouteRow> routeRows = (List<RouteRow>) extras.get("routeRows");
        mapView.getCamera().lookAt(new GeoCoordinates(Double.valueOf(routeRows.get(0).getLatitudeString()), Double.valueOf(routeRows.get(0).getLongitudeString())), mapMeasureZoom);
        try {
            // The checked InstantiationErrorException is rethrown unchecked with the error's name,
            // so construction either fails outright or yields a usable engine.
            routingEngine = new RoutingEngine();
        } catch (InstantiationErrorException e) {
            throw new RuntimeException("Initialization of RoutingEngine failed: " + e.error.name());
        }
    }

    /**
     * Expects a trimmed, lower-case name; anything else maps to null, which the callers filter
     * out.
     */
    private RoadFeatures getRoadFeature(String roadFeature) {
        switch (roadFeature) {
            case "tollroad":
                return RoadFeatures.TOLL_ROAD;
            case "ferry":
                return RoadFeatures.FERRY;
            case "dirtroad":
                return RoadFeatures.DIRT_ROAD;
            default:
                return null;
        }
    }

    /**
     * Unboxes both values, so a null Double throws NullPointerException.
     */
    private GeoCoordinates createGeoCoordinates(final Double latitude, final Double longitude) {
        return new GeoCoordinates(latitude.doubleValue(), longitude.doubleValue());
    }

    /**
     * Reads four optional extras; a missing or blank one (isNotBlank is false for null) leaves
     * that option at its default.
     */
    private CarOptions getCarOptions(final Bundle extras) {
        CarOptions carOptions = new CarOptions();
        carOptions.routeOptions.optimizationMode = OptimizationMode.FASTEST;
        // Comma-separated feature names, matched case-insensitively, e.g. "TollRoad,ferry";
        // unknown names are left out.
        if (StringUtils.isNotBlank(extras.getString("routingFeatures")))
            carOptions.avoidanceOptions.roadFeatures = Arrays.asList(extras.getString("routingFeatures").split(","))
                    .stream().map(e -> getRoadFeature(e.trim().toLowerCase())).filter(Objects::nonNull).collect(Collectors.toList());

        // The entries are ';'-separated CountryCode constant names; a name that is not a constant
        // makes valueOf throw IllegalArgumentException.
        if (StringUtils.isNotBlank(extras.getString("drivingRestrictions")))
            carOptions.avoidanceOptions.countries = Arrays.asList(extras.getString("drivingRestrictions").split(";"))
                    .stream().map(e -> CountryCode.valueOf(e)).collect(Collectors.toList());

        // Each ';'-separated box is "lon1,lat1,lon2,lat2", with longitude first. For example,
        // "9.1,45.4,9.3,45.6" gives a box from (lat 45.4, lon 9.1) to (lat 45.6, lon 9.3). An
        // entry with fewer than four values throws ArrayIndexOutOfBoundsException.
        final List<GeoBox> geoBoxes = new ArrayList<>();
        if (StringUtils.isNotBlank(extras.getString("areasToAvoid"))) {
            Arrays.asList(extras.getString("areasToAvoid").split(";")).stream().forEach(e -> {
                String[] areas = e.split(",");
                geoBoxes.add(new GeoBox(createGeoCoordinates(new Double(areas[1]), new Double(areas[0])),
                        createGeoCoordinates(new Double(areas[3]), new Double(areas[2]))));
            });
            carOptions.avoidanceOptions.avoidAreas = geoBoxes;
        }

        // The time is parsed by DateUtils.toDate with the "HH:mm" pattern, e.g. "08:30".
        if (StringUtils.isNotBlank(extras.getString("departureTime")))
            carOptions.routeOptions.departureTime = DateUtils.toDate(extras.getString("departureTime"), "HH:mm");

        return carOptions;
    }

    /**
     * Uses the same extras and the same parsing as getCarOptions, on a light-truck profile.
     */
    private TruckOptions getTruckOptions(final Bundle extras) {
        TruckOptions truckOptions = new TruckOptions();
        truckOptions.truckSpecifications.isTruckLight = true;
        truckOptions.routeOptions.optimizationMode = OptimizationMode.FASTEST;
        if (StringUtils.isNotBlank(extras.getString("routingFeatures")))
            truckOptions.avoidanceOptions.roadFeatures = Arrays.asList(extras.getString("routingFeatures").split(","))
                    .stream().map(e -> getRoadFeature(e.trim().toLowerCase())).filter(Objects::nonNull).collect(Collectors.toList());

        if (StringUtils.isNotBlank(extras.getString("drivingRestrictions")))
            truckOptions.avoidanceOptions.countries = Arrays.asList(extras.getString("drivingRestrictions").split(";"))
                    .stream().map(e -> CountryCode.valueOf(e)).collect(Collectors.toList());

        final List<GeoBox> geoBoxes = new ArrayList<>();
        if (StringUtils.isNotBlank(extras.getString("areasToAvoid"))) {
            Arrays.asList(extras.getString("areasToAvoid").split(";")).stream().forEach(e -> {
                String[] areas = e.split(",");
                geoBoxes.add(new GeoBox(createGeoCoordinates(new Double(areas[1]), new Double(areas[0])),
                        createGeoCoordinates(new Double(areas[3]), new Double(areas[2]))));
            });
            truckOptions.avoidanceOptions.avoidAreas = geoBoxes;
        }

        if (StringUtils.isNotBlank(extras.getString("departureTime")))
            truckOptions.routeOptions.departureTime = DateUtils.toDate(extras.getString("departureTime"), "HH:mm");

        return truckOptions;
    }

    /**
     * Markers and their labels leave the map before the lists are emptied, so the lists always
     * match what is drawn.
     */
    private void clearWaypointMapMarker() {
        this.mapMarkerList.stream().forEach(marker -> mapView.getMapScene().removeMapMarker(marker));
        this.mapMarkerList.clear();
        this.pinnedViews.stream().forEach(pinnedView -> mapView.unpinView(pinnedView));
        this.pinnedViews.clear();
    }

    /**
     * Only the polylines tracked in mapPolylines are removed; other map objects stay.
     */
    private void clearRoute() {
        this.mapPolylines.stream().forEach(mapPolyline -> mapView.getMapScene().removeMapPolyline(mapPolyline));
        this.mapPolylines.clear();
    }

    /**
     * Removes both markers with their labels and the route line, leaving the lists empty.
     */
    public void clearMap() {
        clearWaypointMapMarker();
        clearRoute();
    }

    /**
     * The marker is tracked in mapMarkerList, so clearWaypointMapMarker removes it with the
     * waypoint markers.
     */
    private void addCircleMapMarker(GeoCoordinates geoCoordinates, int resourceId) {
        MapImage mapImage = MapImageFactory.fromResource(context.getResources(), resourceId);
        MapMarker mapMarker = new MapMarker(geoCoordinates, mapImage);
        mapView.getMapScene().addMapMarker(mapMarker);
        this.mapMarkerList.add(mapMarker);
    }

    /**
     * Writes one debug line per maneuver with its text, action name and coordinates.
     */
    private void logManeuverInstructions(final Section section) {
        Log.d(TAG, "Log maneuver instructions per route section:");
        for (Maneuver maneuver : section.getManeuvers()) {
            ManeuverAction maneuverAction = maneuver.getAction();
            GeoCoordinates maneuverLocation = maneuver.getCoordinates();
            String maneuverInfo = maneuver.getText()
                    + ", Action: " + maneuverAction.name()
                    + ", Location: " + maneuverLocation.toString();
            Log.d(TAG, maneuverInfo);
        }
    }

    /**
     * Earlier polylines are cleared first, so only one route is on the map at a time; addRoute
     * replaces the markers.
     */
    private void showRouteOnMap(Route route) {
        clearRoute();
        GeoPolyline routeGeoPolyline = route.getGeometry();
        float widthInPixels = 20;
        // The color components are RGBA fractions from 0 to 1; an alpha of 0.63 leaves the map
        // partly visible under the line.
        MapPolyline routeMapPolyline = new MapPolyline(routeGeoPolyline, widthInPixels, Color.valueOf(0.0F, 0.56F, 0.54F, 0.63F));
        mapView.getMapScene().addMapPolyline(routeMapPolyline);
        this.mapPolylines.add(routeMapPolyline);
        route.getSections().stream().forEach(section -> {
            logManeuverInstructions(section);
        });
    }

    /**
     * Sections are numbered from 1 in the log. Times are local times formatted as HH:mm, lengths
     * are in metres and durations in seconds.
     */
    private void logRouteSectionDetails(final Route route) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        for (int i = 0; i < route.getSections().size(); ++i) {
            Section section = route.getSections().get(i);
            Log.d(TAG, "Route Section : " + (i + 1));
            Log.d(TAG, "Route Section Departure Time : " + dateFormat.format(section.getDepartureLocationTime().localTime));
            Log.d(TAG, "Route Section Arrival Time : " + dateFormat.format(section.getArrivalLocationTime().localTime));
            Log.d(TAG, "Route Section length : " + section.getLengthInMeters() + " m");
            Log.d(TAG, "Route Section duration : " + section.getDuration().getSeconds() + " s");
        }
    }

    /**
     * Notices are only logged at error level; the route is still drawn.
     */
    private void logRouteViolations(final Route route) {
        route.getSections().stream().forEach(section -> {
            for (SectionNotice notice : section.getSectionNotices()) {
                Log.e(TAG, "This route contains the following warning: " + notice.code);
            }
        });
    }

    /**
     * The context must be able to host an AlertDialog. The dialog has no buttons, so it is closed
     * by back or by a touch outside it.
     */
    private void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.show();
    }

    /**
     * The rows come from the same "routeRows" extra the constructor read. The camera is not moved
     * here.
     */
    public void addRoute(Bundle extras) {
        final List<RouteRow> routeRows = (List<RouteRow>) extras.get("routeRows");
        // With a single row, start and destination are the same point.
        startGeoCoordinates = createGeoCoordinates(Double.valueOf(routeRows.get(0).getLatitudeString()), Double.valueOf(routeRows.get(0).getLongitudeString()));
        destinationGeoCoordinates = createGeoCoordinates(Double.valueOf(routeRows.get(routeRows.size() - 1).getLatitudeString()), Double.valueOf(routeRows.get(routeRows.size() - 1).getLongitudeString()));
        Waypoint startWaypoint = new Waypoint(startGeoCoordinates);
        Waypoint destinationWaypoint = new Waypoint(destinationGeoCoordinates);

        // The list is copied into an ArrayList because Arrays.asList is fixed-size and addAll
        // would fail. With rows A,B,C,D the result is [A, B, C, D].
        List<Waypoint> waypoints = new ArrayList<>(Arrays.asList(
                startWaypoint,
                destinationWaypoint));

        // Intermediate rows become waypoints between start and destination
        waypoints.addAll(1, routeRows.stream().filter(e -> (routeRows.indexOf(e) != 0 && routeRows.indexOf(e) != routeRows.size() - 1))
                .map(p -> new Waypoint(createGeoCoordinates(Double.valueOf(p.getLatitudeString()), Double.valueOf(p.getLongitudeString())))).collect(Collectors.toList()));

        // A missing or false isCar selects the truck branch, since BooleanUtils.isTrue returns
        // false for null.
        if (BooleanUtils.isTrue((Boolean) extras.get("isCar"))) {
            routingEngine.calculateRoute(
                    waypoints,
                    getCarOptions(extras),
                    (@Nullable RoutingError routingError, @Nullable List<Route> list) -> {
                        if (routingError == null) {
                            // Only the first route in the list is used.
                            Route route = list.get(0);
                            showRouteOnMap(route);
                            logRouteSectionDetails(route);
                            logRouteViolations(route);
                        } else {
                            // On failure no polyline is cleared, so the line of an earlier route
                            // stays on the map.
                            showDialog("Error while calculating a route:", routingError.toString());
                        }
                    }
            );
        } else {
            routingEngine.calculateRoute(
                    waypoints,
                    getTruckOptions(extras),
                    (@Nullable RoutingError routingError, @Nullable List<Route> list) -> {
                        if (routingError == null) {
                            Route route = list.get(0);
                            showRouteOnMap(route);
                            logRouteSectionDetails(route);
                            logRouteViolations(route);
                        } else {
                            showDialog("Error while calculating a route:", routingError.toString());
                        }
                    }
            );
        }
        // Each marker's label is its waypoint index: 0 for the start, size - 1 for the
        // destination. The markers of an earlier route are removed first.
        clearWaypointMapMarker();
        // The markers are drawn as soon as the request is sent, without waiting for the route
        // callback. Anchor2D(0.5, 1) places the image's bottom centre on the waypoint.
        waypoints.stream().forEach(geo -> {
            MapMarker mapMarker = new MapMarker(geo.coordinates,
                    MapImageFactory.fromResource(context.getResources(), R.drawable.marker), new Anchor2D(0.5, 1));
            mapView.getMapScene().addMapMarker(mapMarker);
            this.mapMarkerList.add(mapMarker);
            TextView textView = new TextView(context);
            textView.setTextColor(android.graphics.Color.WHITE);
            // indexOf finds the waypoint's position, e.g. "0" for the start and "3" for the
            // destination of four waypoints.
            textView.setText(waypoints.indexOf(geo) + "");
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setBackgroundColor(android.graphics.Color.rgb(1, 182, 178));
            linearLayout.setPadding(10, 10, 10, 10);
            linearLayout.addView(textView);
            // An anchor y of 1.5 lifts the label above the point so that it sits over the marker
            // image; the label is tracked for unpinning.
            mapView.pinView(linearLayout, geo.coordinates).setAnchorPoint(new Anchor2D(0.5, 1.5));
            this.pinnedViews.add(linearLayout);
        });
    }

}
