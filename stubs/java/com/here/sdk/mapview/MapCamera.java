// Stand-in for the HERE SDK's MapCamera, a map renderer and routing service that can't be had here:
// what the map looks at; nothing is drawn.
package com.here.sdk.mapview;

import com.here.sdk.core.GeoCoordinates;

public final class MapCamera {
    MapCamera() {
    }

    public void lookAt(GeoCoordinates target, MapMeasure measure) {
    }
}
