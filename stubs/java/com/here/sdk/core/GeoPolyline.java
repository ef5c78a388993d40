// Stand-in for the HERE SDK's GeoPolyline, a map renderer and routing service that can't be had here:
// a line through a list of points, in order.
package com.here.sdk.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GeoPolyline {
    private final List<GeoCoordinates> vertices;

    public GeoPolyline(List<GeoCoordinates> vertices) {
        this.vertices = Collections.unmodifiableList(new ArrayList<>(vertices));
    }

    public List<GeoCoordinates> getVertices() {
        return vertices;
    }
}
