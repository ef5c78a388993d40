// Stand-in for the HERE SDK's MapMeasure, a map renderer and routing service that can't be had here:
// how close the camera is, e.g. its distance from the ground in metres.
package com.here.sdk.mapview;

public final class MapMeasure {
    public enum Kind { DISTANCE }

    public final Kind kind;
    public final double value;

    public MapMeasure(Kind kind, double value) {
        this.kind = kind;
        this.value = value;
    }
}
