// Stand-in for the HERE SDK's OptimizationMode, a map renderer and routing service that can't be had here:
// what a route is optimised for.
package com.here.sdk.routing;

public enum OptimizationMode {
    FASTEST
}
