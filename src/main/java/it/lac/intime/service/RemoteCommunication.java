package it.lac.intime.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.lac.intime.utils.MetadataUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Comunicazione con il web service InTime (meta-data ws_api_url). Ogni chiamata è una POST con
 * corpo JSON verso ws_api_url + il percorso della chiamata, con l'id di sessione salvato da
 * DataManager nell'header X-Session-Id. Gli errori di rete e le risposte di errore del server
 * sono sollevati come IOException; una risposta 404 dà null.
 */
public class RemoteCommunication {

    private static final String SESSION_HEADER = "X-Session-Id";

    // Stesso formato delle date usato dai Gson dell'app
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    // Context dell'applicazione
    private static Context context;

    public static void init(Context context) {
        RemoteCommunication.context = context.getApplicationContext();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * @return l'id di sessione, oppure lo stato numerico dato dal server per credenziali errate
     */
    public static String authenticateUser(String user, String password) throws IOException {
        return call("/login", body(null, "user", user, "password", password));
    }

    public static String checkVersion() throws IOException {
        return call("/version", body(null));
    }

    public static String getMenuParams() throws IOException {
        return call("/menu-params", body(null));
    }

    public static String getFinalCustomers() throws IOException {
        return call("/final-customers", body(null));
    }

    public static String getTodayTrucks() throws IOException {
        return call("/trucks/today", body(null));
    }

    public static String getTodayRoutes() throws IOException {
        return call("/routes/today", body(null));
    }

    public static String getNextRoutes() throws IOException {
        return call("/routes/next", body(null));
    }

    public static String getPreviousRoutes() throws IOException {
        return call("/routes/previous", body(null));
    }

    public static String getTodayRoute(Long routeId, String truckCode, String drivingTruckCode, Long driverId, boolean onlyBroker) throws IOException {
        return call("/route", body(null, "routeId", routeId, "truckCode", truckCode, "drivingTruckCode", drivingTruckCode, "driverId", driverId, "onlyBroker", onlyBroker));
    }

    /**
     * @return la pianificazione aggiornata, con le sue righe
     */
    public static String updateDeliveryStatus(String rowsJson, Long routeId, String truckCode, Boolean offline, Boolean rejectedDocuments) throws IOException {
        return call("/route/delivery-status", body(null, "rows", JsonParser.parseString(rowsJson), "routeId", routeId, "truckCode", truckCode, "offline", offline, "rejectedDocuments", rejectedDocuments));
    }

    public static String search(String json) throws IOException {
        return call("/search", json);
    }

    /**
     * @return lo stato HTTP della risposta (200 se i km sono stati salvati)
     */
    public static Integer storeTruckTripKm(String json, String truckCode, String drivingTruckCode, Long routeId) throws IOException {
        HttpURLConnection connection = send("/trucks/km", body(json, "truckCode", truckCode, "drivingTruckCode", drivingTruckCode, "routeId", routeId));
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    public static void updateLastTruckPosition(String truckCode, String drivingTruckCode, Double latitude, Double longitude) throws IOException {
        call("/trucks/position", body(null, "truckCode", truckCode, "drivingTruckCode", drivingTruckCode, "latitude", latitude, "longitude", longitude));
    }

    public static String getDeliveredBarcodes(String tripCode) throws IOException {
        return call("/parcels/barcodes", body(null, "tripCode", tripCode));
    }

    public static String getDeliveredRfids(String tripCode) throws IOException {
        return call("/parcels/rfids", body(null, "tripCode", tripCode));
    }

    public static String getParcelLabel(String code) throws IOException {
        return call("/parcels/label", body(null, "code", code));
    }

    /**
     * Invia al server l'errore con il suo stack trace.
     */
    public static void logError(Throwable throwable) throws IOException {
        call("/errors", body(null, "date", new Date(), "message", String.valueOf(throwable), "stackTrace", ExceptionUtils.getStackTrace(throwable),
                "app", context != null ? context.getPackageName() : null));
    }

    /**
     * Corpo JSON: l'oggetto json dato (o uno vuoto) con in più le coppie nome, valore.
     */
    private static String body(String json, Object... namesAndValues) {
        JsonObject body = json != null ? JsonParser.parseString(json).getAsJsonObject() : new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.add((String) namesAndValues[i], gson.toJsonTree(namesAndValues[i + 1]));
        }
        return gson.toJson(body);
    }

    /**
     * Esegue la chiamata e restituisce il corpo della risposta; null per una risposta 404.
     */
    private static String call(String path, String body) throws IOException {
        HttpURLConnection connection = send(path, body);
        try {
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                return null;
            }
            if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new IOException("HTTP " + status + " " + path);
            }
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Apre la connessione e invia il corpo JSON con l'id di sessione salvato, se presente.
     */
    private static HttpURLConnection send(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(MetadataUtils.getWsApiUrl() + path).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        String sessionId = DataManager.getSessionID();
        if (sessionId != null) {
            connection.setRequestProperty(SESSION_HEADER, sessionId);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }
}
