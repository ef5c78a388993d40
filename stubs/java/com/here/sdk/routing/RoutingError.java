// Stand-in for the HERE SDK's RoutingError, a map renderer and routing service that can't be had here:
// why no route could be calculated.
package com.here.sdk.routing;

public enum RoutingError {
    TOO_FEW_WAYPOINTS
}
