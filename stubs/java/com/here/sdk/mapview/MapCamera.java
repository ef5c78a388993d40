// Stand-in for the HERE SDK's MapCamera, a map renderer and routing service that can't be had here:
// what the map looks at; nothing is drawn, the target and measure are only kept.
package com.here.sdk.mapview;

import com.here.sdk.core.GeoCoordinates;

public final class MapCamera {
    private GeoCoordinates target;
    private MapMeasure measure;

    MapCamera() {
    }

    public void lookAt(GeoCoordinates target, MapMeasure measure) {
        this.target = target;
        this.measure = measure;
    }

    public GeoCoordinates getTarget() {
        return target;
    }

    public MapMeasure getMeasure() {
        return measure;
    }
}
