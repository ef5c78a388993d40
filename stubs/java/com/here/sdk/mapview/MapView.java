// Stand-in for the HERE SDK's MapView, a map renderer and routing service that can't be had here:
// the map widget. It renders nothing: it holds a camera and a scene, and the views pinned to
// points of the map are added as its children and kept with their coordinates until unpinned.
package com.here.sdk.mapview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.here.sdk.core.Anchor2D;
import com.here.sdk.core.GeoCoordinates;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapView extends FrameLayout {

    /** A view pinned to a point of the map. */
    public static final class PinnedView {
        private final View view;
        private final GeoCoordinates coordinates;

        PinnedView(View view, GeoCoordinates coordinates) {
            this.view = view;
            this.coordinates = coordinates;
        }

        public void setAnchorPoint(Anchor2D anchorPoint) {
        }

        public View getView() {
            return view;
        }

        public GeoCoordinates getCoordinates() {
            return coordinates;
        }
    }

    private final MapCamera camera = new MapCamera();
    private final MapScene mapScene = new MapScene();
    private final List<PinnedView> pinnedViews = new ArrayList<>();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Lifecycle calls the widget must receive from its activity; with no renderer to start or
    // stop there is nothing to do in them.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public MapCamera getCamera() {
        return camera;
    }

    public MapScene getMapScene() {
        return mapScene;
    }

    public PinnedView pinView(View view, GeoCoordinates coordinates) {
        PinnedView pinnedView = new PinnedView(view, coordinates);
        addView(view);
        pinnedViews.add(pinnedView);
        return pinnedView;
    }

    public void unpinView(View view) {
        removeView(view);
        pinnedViews.removeIf(pinnedView -> pinnedView.getView() == view);
    }

    public List<PinnedView> getPinnedViews() {
        return Collections.unmodifiableList(pinnedViews);
    }
}
