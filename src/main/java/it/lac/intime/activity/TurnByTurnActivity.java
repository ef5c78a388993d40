/*
 * Shows a HERE SDK map and puts the route passed in the intent extras on it. onCreate first
 * creates the SDK's shared engine, then inflates the MapView, then requests permissions. Only when
 * permissions are granted is the map scene loaded. Once the scene loads, a RoutingExample is built
 * from the same extras and adds the route. The MapView's create, pause, resume and destroy calls
 * follow the activity's own lifecycle.
 */
package it.lac.intime.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.here.sdk.core.engine.SDKNativeEngine;
import com.here.sdk.core.engine.SDKOptions;
import com.here.sdk.core.errors.InstantiationErrorException;
import com.here.sdk.mapview.MapScheme;
import com.here.sdk.mapview.MapView;

import it.lac.intime.PermissionsRequestor;
import it.lac.intime.R;
import it.lac.intime.RoutingExample;
import it.lac.intime.utils.MetadataUtils;

public class TurnByTurnActivity extends AppCompatActivity {

    private static final String TAG = "TurnByTurnActivity";

    private PermissionsRequestor permissionsRequestor;
    private MapView mapView;

    private RoutingExample routingExample;

    /**
     * Runs only after permissions are granted. The extras go both to the RoutingExample
     * constructor and to addRoute. A scene error is only logged, so the map stays empty.
     */
    private void loadMapScene( ) {
        mapView.getMapScene().loadScene(MapScheme.NORMAL_DAY, mapError -> {
            if (mapError == null) {
                Bundle extras = getIntent().getExtras();
                routingExample = new RoutingExample(TurnByTurnActivity.this, mapView, extras);
                routingExample.addRoute(extras);
            } else {
                Log.d(TAG, "Loading map failed: mapError: " + mapError.name());
            }
        });
    }

    private void handleAndroidPermissions() {
        permissionsRequestor = new PermissionsRequestor(this);
        permissionsRequestor.request(new PermissionsRequestor.ResultListener() {

            @Override
            public void permissionsGranted() {
                loadMapScene();
            }

            @Override
            public void permissionsDenied() {
                Log.e(TAG, "Permissions denied by user.");
            }
        });
    }

    /**
     * Reads the access key pair from MetadataUtils and creates the shared SDK engine. An
     * instantiation error becomes a RuntimeException, so onCreate, and with it the activity,
     * fails.
     */
    private void initializeHERESDK() {
        // Set your credentials for the HERE SDK.
        String accessKeyID = MetadataUtils.getHereAccessKeyId();
        String accessKeySecret = MetadataUtils.getHereAccessKeySecret();
        SDKOptions options = new SDKOptions(accessKeyID, accessKeySecret);
        try {
            Context context = this;
            SDKNativeEngine.makeSharedInstance(context, options);
        } catch (InstantiationErrorException e) {
            throw new RuntimeException("Initialization of HERE SDK failed: " + e.error.name());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because the MapView in the layout needs the shared
        // engine to exist.
        initializeHERESDK();
        setContentView(R.layout.activity_turn_by_turn);
        mapView = findViewById(R.id.map_fragment);
        mapView.onCreate(savedInstanceState);
        handleAndroidPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the requestor, which calls permissionsGranted or
        // permissionsDenied on the listener set in handleAndroidPermissions.
        permissionsRequestor.onRequestPermissionsResult(requestCode, grantResults);
    }
}
