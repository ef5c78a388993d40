// Stand-in for the HERE SDK's Route, a map renderer and routing service that can't be had here:
// a calculated route: its line and its sections, one per leg.
package com.here.sdk.routing;

import com.here.sdk.core.GeoPolyline;

import java.util.Collections;
import java.util.List;

public final class Route {
    private final GeoPolyline geometry;
    private final List<Section> sections;

    Route(GeoPolyline geometry, List<Section> sections) {
        this.geometry = geometry;
        this.sections = Collections.unmodifiableList(sections);
    }

    public GeoPolyline getGeometry() {
        return geometry;
    }

    public List<Section> getSections() {
        return sections;
    }
}
