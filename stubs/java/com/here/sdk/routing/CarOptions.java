// Stand-in for the HERE SDK's CarOptions, a map renderer and routing service that can't be had here:
// the options of a route driven by car.
package com.here.sdk.routing;

public final class CarOptions {
    public RouteOptions routeOptions = new RouteOptions();
    public AvoidanceOptions avoidanceOptions = new AvoidanceOptions();
}
