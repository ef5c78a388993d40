// Stand-in for the HERE SDK's MapError, a map renderer and routing service that can't be had here:
// why a scene failed to load. The stand-in's scene always loads, so there is no reason to give.
package com.here.sdk.mapview;

public enum MapError {
}
