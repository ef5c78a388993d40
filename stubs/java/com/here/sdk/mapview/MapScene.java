// Stand-in for the HERE SDK's MapScene, a map renderer and routing service that can't be had here:
// what the map holds. Nothing is drawn: the markers and polylines added are kept, in order, until
// removed, and can be read back.
package com.here.sdk.mapview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MapScene {
    public interface LoadSceneCallback {
        void onLoadScene(MapError mapError);
    }

    private final List<MapMarker> mapMarkers = new ArrayList<>();
    private final List<MapPolyline> mapPolylines = new ArrayList<>();

    MapScene() {
    }

    /** Calls back at once, on the caller's thread, with no error: the scene is loaded. */
    public void loadScene(MapScheme mapScheme, LoadSceneCallback callback) {
        callback.onLoadScene(null);
    }

    public void addMapMarker(MapMarker mapMarker) {
        mapMarkers.add(mapMarker);
    }

    public void removeMapMarker(MapMarker mapMarker) {
        mapMarkers.remove(mapMarker);
    }

    public void addMapPolyline(MapPolyline mapPolyline) {
        mapPolylines.add(mapPolyline);
    }

    public void removeMapPolyline(MapPolyline mapPolyline) {
        mapPolylines.remove(mapPolyline);
    }

    public List<MapMarker> getMapMarkers() {
        return Collections.unmodifiableList(mapMarkers);
    }

    public List<MapPolyline> getMapPolylines() {
        return Collections.unmodifiableList(mapPolylines);
    }
}
