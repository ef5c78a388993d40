// Stand-in for the HERE SDK's Section, a map renderer and routing service that can't be had here:
// the part of a route between two consecutive waypoints.
package com.here.sdk.routing;

import com.here.sdk.core.LocationTime;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

public final class Section {
    private final int lengthInMeters;
    private final Duration duration;
    private final LocationTime departureLocationTime;
    private final LocationTime arrivalLocationTime;
    private final List<Maneuver> maneuvers;
    private final List<SectionNotice> sectionNotices;

    Section(int lengthInMeters, Duration duration, LocationTime departureLocationTime, LocationTime arrivalLocationTime,
            List<Maneuver> maneuvers, List<SectionNotice> sectionNotices) {
        this.lengthInMeters = lengthInMeters;
        this.duration = duration;
        this.departureLocationTime = departureLocationTime;
        this.arrivalLocationTime = arrivalLocationTime;
        this.maneuvers = Collections.unmodifiableList(maneuvers);
        this.sectionNotices = Collections.unmodifiableList(sectionNotices);
    }

    public int getLengthInMeters() {
        return lengthInMeters;
    }

    public Duration getDuration() {
        return duration;
    }

    public LocationTime getDepartureLocationTime() {
        return departureLocationTime;
    }

    public LocationTime getArrivalLocationTime() {
        return arrivalLocationTime;
    }

    public List<Maneuver> getManeuvers() {
        return maneuvers;
    }

    public List<SectionNotice> getSectionNotices() {
        return sectionNotices;
    }
}
