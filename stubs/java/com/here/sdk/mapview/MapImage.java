// Stand-in for the HERE SDK's MapImage, a map renderer and routing service that can't be had here:
// the picture of a marker, made from a drawable resource; nothing is drawn.
package com.here.sdk.mapview;

public final class MapImage {
    MapImage() {
    }
}
