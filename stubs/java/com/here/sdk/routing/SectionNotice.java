// Stand-in for the HERE SDK's SectionNotice, a map renderer and routing service that can't be had here:
// a warning that a route section breaks one of the options asked for.
package com.here.sdk.routing;

public final class SectionNotice {
    public final String code;

    SectionNotice(String code) {
        this.code = code;
    }
}
