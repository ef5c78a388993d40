// Stand-in for the HERE SDK's MapImage, a map renderer and routing service that can't be had here:
// the picture of a marker, kept as the drawable resource it comes from.
package com.here.sdk.mapview;

public final class MapImage {
    private final int resourceId;

    MapImage(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
