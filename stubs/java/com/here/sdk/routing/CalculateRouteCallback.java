// Stand-in for the HERE SDK's CalculateRouteCallback, a map renderer and routing service that can't be had here:
// receives either an error or the routes calculated.
package com.here.sdk.routing;

import java.util.List;

public interface CalculateRouteCallback {
    void onRouteCalculated(RoutingError routingError, List<Route> routes);
}
