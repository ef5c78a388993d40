// Stand-in for the HERE SDK's ManeuverAction, a map renderer and routing service that can't be had here:
// what the driver does at a maneuver.
package com.here.sdk.routing;

public enum ManeuverAction {
    DEPART, ARRIVE
}
