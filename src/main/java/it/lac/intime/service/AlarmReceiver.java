package it.lac.intime.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This is a wakeup manager for the background service which retrieves the position of the truck.
 */
public class AlarmReceiver extends BroadcastReceiver {

    public static final int REQUEST_CODE_TRUCK_POSITION = 1;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Serve a svegliare il servizio
        Intent serviceIntent = new Intent(context, TruckGpsService.class);
        // Runs on every alarm. If the service is already running, Android delivers onStartCommand
        // again instead of creating a second instance.
        context.startService(serviceIntent);

    }

}
