// Stand-in for the HERE SDK's TruckOptions, a map renderer and routing service that can't be had here:
// the options of a route driven by truck.
package com.here.sdk.routing;

public final class TruckOptions {
    public RouteOptions routeOptions = new RouteOptions();
    public AvoidanceOptions avoidanceOptions = new AvoidanceOptions();
    public TruckSpecifications truckSpecifications = new TruckSpecifications();
}
