/*
 * Runs as an IntentService. For each intent it handles, it reads the last known device position,
 * preferring the GPS provider and falling back to the network provider. It then sends that
 * position, with the truck codes stored in the plan preferences, to the server. Failures are
 * logged through DataManager, and nothing is returned to the sender.
 */
package it.lac.intime.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

public class TruckGpsService extends IntentService {

    public TruckGpsService() {
        super("sync-service");
    }

    /**
     * Returns null when GPS is disabled or when neither provider has a last fix. It also returns
     * null when the location permission is missing; that surfaces as a SecurityException, which is
     * logged.
     */
    public Location getTruckLocation() {
        Location truckLocation = null;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (locationManager != null && isGPSEnabled) {
            try {
                truckLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if(truckLocation == null) {
                    truckLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }catch(SecurityException e) {
                DataManager.logMessage(getClass(), "Get truck position error", e);
            }
        }
        return truckLocation;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        try {
            Location currentLocation = getTruckLocation();
            if(currentLocation != null) {
                Double latitude = currentLocation.getLatitude();
                Double longitude = currentLocation.getLongitude();
                SharedPreferences sp = getSharedPreferences("plan", MODE_PRIVATE);
                updateLastTruckPosition(sp.getString("truckCode", null), sp.getString("drivingTruckCode", null), latitude, longitude);
            }
        }catch(Throwable e) {
            DataManager.logMessage(getClass(), "Update truck position error", e);
        }
    }

    /**
     * Static, so it can also be called without this service running; any error is logged and
     * swallowed.
     */
    public static void updateLastTruckPosition(String truckCode, String drivingTruckCode, Double latitude, Double longitude){
        try {
            RemoteCommunication.updateLastTruckPosition(truckCode, drivingTruckCode, latitude, longitude);
        } catch (Throwable e) {
            DataManager.logMessage(RouteService.class, "Update truck position error", e);
        }
    }
}
