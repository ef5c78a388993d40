// Stand-in for the HERE SDK's MapImageFactory, a map renderer and routing service that can't be had here:
// makes a MapImage from an app resource.
package com.here.sdk.mapview;

import android.content.res.Resources;

public final class MapImageFactory {
    private MapImageFactory() {
    }

    /** A resource id the app does not have throws Resources.NotFoundException. */
    public static MapImage fromResource(Resources resources, int resourceId) {
        resources.getResourceName(resourceId);
        return new MapImage();
    }
}
