// Stand-in for the HERE SDK's LocationTime, a map renderer and routing service that can't be had here:
// the local time at a point of a route.
package com.here.sdk.core;

import java.util.Date;

public final class LocationTime {
    public final Date localTime;

    public LocationTime(Date localTime) {
        this.localTime = localTime;
    }
}
