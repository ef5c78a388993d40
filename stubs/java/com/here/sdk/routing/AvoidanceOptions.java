// Stand-in for the HERE SDK's AvoidanceOptions, a map renderer and routing service that can't be had here:
// the road kinds, countries and areas a route should keep out of.
package com.here.sdk.routing;

import com.here.sdk.core.CountryCode;
import com.here.sdk.core.GeoBox;

import java.util.ArrayList;
import java.util.List;

public final class AvoidanceOptions {
    public List<RoadFeatures> roadFeatures = new ArrayList<>();
    public List<CountryCode> countries = new ArrayList<>();
    public List<GeoBox> avoidAreas = new ArrayList<>();
}
