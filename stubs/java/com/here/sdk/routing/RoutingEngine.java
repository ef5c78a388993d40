// Stand-in for the HERE SDK's RoutingEngine, a map renderer and routing service that can't be had here:
// it computes a route locally from the waypoints alone. Each leg goes straight from one waypoint
// to the next; its length is the haversine distance and its duration the length at
// a fixed average speed, lower for a truck than for a car. Avoidance options are not applied, so
// sections carry no notices. The callback runs at once, on the caller's thread. The options last
// given (CarOptions or TruckOptions) are kept and can be read back with getLastOptions.
package com.here.sdk.routing;

import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.GeoPolyline;
import com.here.sdk.core.LocationTime;
import com.here.sdk.core.engine.SDKNativeEngine;
import com.here.sdk.core.errors.InstantiationError;
import com.here.sdk.core.errors.InstantiationErrorException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class RoutingEngine {
    private static final double EARTH_RADIUS_METERS = 6371000;
    private static final double CAR_SPEED_KMH = 80;
    private static final double TRUCK_SPEED_KMH = 60;
    private Object lastOptions;

    /** Needs the shared engine made by SDKNativeEngine.makeSharedInstance. */
    public RoutingEngine() throws InstantiationErrorException {
        if (SDKNativeEngine.getSharedInstance() == null) {
            throw new InstantiationErrorException(InstantiationError.NO_SHARED_ENGINE);
        }
    }

    public void calculateRoute(List<Waypoint> waypoints, CarOptions carOptions, CalculateRouteCallback callback) {
        lastOptions = carOptions;
        calculateRoute(waypoints, carOptions.routeOptions, CAR_SPEED_KMH, callback);
    }

    public void calculateRoute(List<Waypoint> waypoints, TruckOptions truckOptions, CalculateRouteCallback callback) {
        lastOptions = truckOptions;
        calculateRoute(waypoints, truckOptions.routeOptions, TRUCK_SPEED_KMH, callback);
    }

    public Object getLastOptions() {
        return lastOptions;
    }

    private void calculateRoute(List<Waypoint> waypoints, RouteOptions routeOptions, double speedKmh, CalculateRouteCallback callback) {
        if (waypoints.size() < 2) {
            callback.onRouteCalculated(RoutingError.TOO_FEW_WAYPOINTS, null);
            return;
        }
        List<GeoCoordinates> vertices = new ArrayList<>();
        List<Section> sections = new ArrayList<>();
        long time = routeOptions.departureTime != null ? routeOptions.departureTime.getTime() : System.currentTimeMillis();
        vertices.add(waypoints.get(0).coordinates);
        for (int i = 1; i < waypoints.size(); i++) {
            GeoCoordinates from = waypoints.get(i - 1).coordinates;
            GeoCoordinates to = waypoints.get(i).coordinates;
            vertices.add(to);
            double length = distanceInMeters(from, to);
            Duration duration = Duration.ofSeconds(Math.round(length / (speedKmh / 3.6)));
            Date departure = new Date(time);
            time += duration.toMillis();
            Date arrival = new Date(time);
            List<Maneuver> maneuvers = new ArrayList<>();
            maneuvers.add(new Maneuver(ManeuverAction.DEPART, from, "Depart from " + from));
            maneuvers.add(new Maneuver(ManeuverAction.ARRIVE, to, "Arrive at " + to));
            sections.add(new Section((int) Math.round(length), duration, new LocationTime(departure),
                    new LocationTime(arrival), maneuvers, new ArrayList<>()));
        }
        callback.onRouteCalculated(null, Collections.singletonList(new Route(new GeoPolyline(vertices), sections)));
    }

    private static double distanceInMeters(GeoCoordinates from, GeoCoordinates to) {
        double dLat = Math.toRadians(to.latitude - from.latitude);
        double dLon = Math.toRadians(to.longitude - from.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(from.latitude)) * Math.cos(Math.toRadians(to.latitude))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
