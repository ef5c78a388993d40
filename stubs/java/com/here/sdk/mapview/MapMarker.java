// Stand-in for the HERE SDK's MapMarker, a map renderer and routing service that can't be had here:
// an image placed on the map at a point, anchored at its centre unless told otherwise.
package com.here.sdk.mapview;

import com.here.sdk.core.Anchor2D;
import com.here.sdk.core.GeoCoordinates;

public final class MapMarker {
    private final GeoCoordinates coordinates;
    private final MapImage image;
    private final Anchor2D anchor;

    public MapMarker(GeoCoordinates coordinates, MapImage image) {
        this(coordinates, image, new Anchor2D(0.5, 0.5));
    }

    public MapMarker(GeoCoordinates coordinates, MapImage image, Anchor2D anchor) {
        this.coordinates = coordinates;
        this.image = image;
        this.anchor = anchor;
    }

    public GeoCoordinates getCoordinates() {
        return coordinates;
    }

    public MapImage getImage() {
        return image;
    }

    public Anchor2D getAnchor() {
        return anchor;
    }
}
