// Stand-in for the HERE SDK's GeoBox, a map renderer and routing service that can't be had here:
// a rectangle given by its south-west and north-east corners.
package com.here.sdk.core;

public final class GeoBox {
    public final GeoCoordinates southWestCorner;
    public final GeoCoordinates northEastCorner;

    public GeoBox(GeoCoordinates southWestCorner, GeoCoordinates northEastCorner) {
        this.southWestCorner = southWestCorner;
        this.northEastCorner = northEastCorner;
    }
}
