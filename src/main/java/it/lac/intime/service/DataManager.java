/*
 * Keeps app data as JSON files in the application's internal files directory: a Route in
 * route.json and a session ID in credentials.json, plus an in-memory log buffer. All members are
 * static and share rootPath and logWriter, which init fills from the Context, so init must run
 * before any read, save or log call. Route reads and writes use the same Gson date pattern, so
 * dates written by saveRoute parse back in getRoute. File and parse failures surface as
 * RuntimeException, except SecurityException, which is rethrown as its own type.
 */
package it.lac.intime.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.lac.intime.utils.DateUtils;
import it.lac.intime.vo.Route;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * E' la classe che si occupa di leggere e scrivere le informazioni sul file system.
 */
public class DataManager {

    // Percorso completo della folder di installazione
    private static String rootPath;

    // Stringwriter for logging
    private static StringWriter logWriter;

    /**
     * Legge il percorso di default dell'applicazione
     *
     * @param context context dell'applicazione
     * @return  percorso di default
     */
    public static Route getRoute(Context context) {
        File fOperation;
        Gson gson;
        String jsonString;
        Route retval;

        // Creating an empty file when none exists means a first run reads an empty string, which
        // Gson turns into a null Route rather than an error.
        fOperation = new File(rootPath + "/route.json");
        try {
            if (!fOperation.exists()) {
                fOperation.createNewFile();
            }

            gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            jsonString = FileUtils.readFileToString(fOperation, StandardCharsets.UTF_8);
            retval = gson.fromJson(jsonString, Route.class);
        } catch (SecurityException e) {
            // Remote logging is attempted, but its own failure only goes to Logcat, so the
            // original exception is still the one rethrown.
            try {
                RemoteCommunication.logError(e);
            } catch (Exception e1) {
                Log.e(DataManager.class.getSimpleName(), "Cannot log error", e1);
            }
            throw new SecurityException(e);
        } catch (Exception e) {
            try {
                RemoteCommunication.logError(e);
            } catch (Exception e1) {
                Log.e(DataManager.class.getSimpleName(), "Cannot log error", e1);
            }
            throw new RuntimeException(e);
        }

        return retval;

    }

    /**
     * Returns null when no credentials file has been saved yet; a file that is not a JSON object
     * or lacks the sessionID key makes it throw RuntimeException.
     */
    public static String getSessionID() {
        String retval;

        File credentialsFile = new File(rootPath, "/credentials.json");
        if (!credentialsFile.exists()) return null;

        try {
            String jsonContent = FileUtils.readFileToString(credentialsFile, StandardCharsets.UTF_8);
            JsonObject jsonObject = JsonParser.parseString(jsonContent).getAsJsonObject();
            retval = jsonObject.get("sessionID").getAsString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return  retval;
    }

    /**
     * Inizializza il bridge di accesso al file system per leggere e salvare i dati.
     *
     * @param context context dell'applicazione
     */
    public static void init(Context context) {

        rootPath = context.getFilesDir().getAbsolutePath();
        logWriter = new StringWriter();

    }

    /**
     * Write the message on the device log.
     *
     * @param callerClass class of the caller
     * @param message message to be sent
     * @param throwable throwable to log
     */
    public synchronized static void logMessage(Class callerClass, String message, Throwable throwable) {
        // Synchronized because every call appends to the one shared logWriter; a null throwable
        // logs at info level, otherwise at error level with its stack trace added to the buffer.
        try {
            StringBuilder sb = new StringBuilder(DateUtils.fromDate(new Date(),"yyyy-MM-dd HH:mm:ss.SSS"));
            sb.append(" ");
            sb.append(callerClass.getName());
            sb.append(" - ");
            sb.append(message);
            if (throwable == null) {
                Log.i(callerClass.getName(), message);
            } else {
                Log.e(callerClass.getName(), message, throwable);
            }
            // Before init, logWriter is null, so messages reach only Logcat.
            if (logWriter != null) {
                logWriter.write(sb.toString());
                if (throwable != null) {
                    PrintWriter printWriter = new PrintWriter(logWriter);
                    throwable.printStackTrace(printWriter);
                    // Closing the PrintWriter also closes logWriter, which for a StringWriter has
                    // no effect, so later calls can keep appending.
                    printWriter.close();
                }
            }
        } catch (Throwable t) {
            // A failure here, including in date formatting, is caught so that logging does not
            // throw into the caller.
            Log.e(callerClass.getName(), "Cannot log message", t);
        }
    }

    /**
     * Salva il percorso di default dell'applicazione.
     *
     * @param context context dell'applicazione
     * @param route percorso da ricordare
     */
    public static void saveRoute(Context context, Route route) {

        File fOperation;
        Gson gson;
        String jsonString;

        // A null route is saved as an empty Route, so the file holds a JSON object instead of the
        // text null.
        if (route == null) {
            route = new Route();
        }

        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        fOperation = new File(rootPath + "/route.json");
        try {
            jsonString = gson.toJson(route);
            // Overwrites any previous route.json with the new content.
            FileUtils.writeStringToFile(fOperation, jsonString, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    public static void saveSessionID(String sessionID) {
        File credentialsFile = new File(rootPath + "/credentials.json");
        Map<String, String> credentials = new HashMap<>(2);
        // The single key written here is the one getSessionID reads back.
        credentials.put("sessionID", sessionID);
        try {
            FileUtils.writeStringToFile(credentialsFile, new Gson().toJson(credentials), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
