// Stand-in for the HERE SDK's MapScheme, a map renderer and routing service that can't be had here:
// the look a map scene is loaded with.
package com.here.sdk.mapview;

public enum MapScheme {
    NORMAL_DAY
}
