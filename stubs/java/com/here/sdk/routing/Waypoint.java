// Stand-in for the HERE SDK's Waypoint, a map renderer and routing service that can't be had here:
// a point a route goes through.
package com.here.sdk.routing;

import com.here.sdk.core.GeoCoordinates;

public final class Waypoint {
    public GeoCoordinates coordinates;

    public Waypoint(GeoCoordinates coordinates) {
        this.coordinates = coordinates;
    }
}
