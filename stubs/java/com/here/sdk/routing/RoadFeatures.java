// Stand-in for the HERE SDK's RoadFeatures, a map renderer and routing service that can't be had here:
// kinds of road a route can avoid.
package com.here.sdk.routing;

public enum RoadFeatures {
    TOLL_ROAD, FERRY, DIRT_ROAD
}
