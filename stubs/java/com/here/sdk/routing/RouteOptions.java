// Stand-in for the HERE SDK's RouteOptions, a map renderer and routing service that can't be had here:
// options of every route; with no departure time the route starts now.
package com.here.sdk.routing;

import java.util.Date;

public final class RouteOptions {
    public OptimizationMode optimizationMode = OptimizationMode.FASTEST;
    public Date departureTime;
}
