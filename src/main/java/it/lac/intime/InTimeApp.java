package it.lac.intime;

import android.app.Application;

import it.lac.intime.utils.ExceptionHandler;

public class InTimeApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed once per process, before any activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
    }

}
