// Stand-in for the HERE SDK's MapPolyline, a map renderer and routing service that can't be had here:
// a line drawn on the map with a width and a colour.
package com.here.sdk.mapview;

import com.here.sdk.core.Color;
import com.here.sdk.core.GeoPolyline;

public final class MapPolyline {
    private final GeoPolyline geometry;
    private final Color color;

    public MapPolyline(GeoPolyline geometry, float widthInPixels, Color color) {
        this.geometry = geometry;
        this.color = color;
    }

    public GeoPolyline getGeometry() {
        return geometry;
    }

    public Color getColor() {
        return color;
    }
}
