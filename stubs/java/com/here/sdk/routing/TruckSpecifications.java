// Stand-in for the HERE SDK's TruckSpecifications, a map renderer and routing service that can't be had here:
// what kind of truck the route is for.
package com.here.sdk.routing;

public final class TruckSpecifications {
    public boolean isTruckLight;
}
