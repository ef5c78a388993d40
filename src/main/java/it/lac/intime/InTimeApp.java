package it.lac.intime;

import android.app.Application;

import it.lac.intime.utils.ExceptionHandler;

public class InTimeApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Constructed once per process, before any activity is created.
        new ExceptionHandler(this);
    }

}
