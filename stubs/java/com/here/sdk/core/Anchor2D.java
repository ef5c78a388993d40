// Stand-in for the HERE SDK's Anchor2D, a map renderer and routing service that can't be had here:
// the point of a marker or pinned view that sits on its coordinates, as fractions of its size.
package com.here.sdk.core;

public final class Anchor2D {
    public final double horizontal;
    public final double vertical;

    public Anchor2D(double horizontal, double vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }
}
