/*
 * Fetches trip data from the server through RemoteCommunication and turns the JSON replies into
 * Route, RouteRow and plain Map objects, always with the date pattern yyyy-MM-dd HH:mm:ss. The
 * shared state is the route stored by DataManager. loadTodayRoute merges that stored route into
 * the fresh server route and saves the result. updateDeliveryStatus replaces it with the route the
 * server sends back. updateDeliveryStatusFailed marks rows notSent in it, so the next
 * loadTodayRoute keeps their local delivery data. Apart from checkVersion and getLocation, every
 * method catches each Throwable, logs it through DataManager and returns an empty list, null or a
 * blank Route instead of throwing.
 */
package it.lac.intime.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.lac.intime.R;
import it.lac.intime.enums.DeliveryStatus;
import it.lac.intime.utils.DateUtils;
import it.lac.intime.vo.Attachment;
import it.lac.intime.vo.Route;
import it.lac.intime.vo.RouteRow;
import it.lac.intime.vo.Truck;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * All members are static, so the class holds no state of its own; the route stored by DataManager
 * is the only data shared between calls.
 */
public class RouteService {

    /**
     * Unlike the other loaders, this method lets exceptions reach the caller. A blank or
     * non-object reply, or a missing forceUpdate, latestVersion, latestVersionCode or message key,
     * makes the parse or a get(...).getAs... call throw. On success the map holds those four keys,
     * with Boolean, String, Integer and String values.
     */
    public static Map checkVersion() throws Exception {
        Map<String, Object> returnMap = new HashMap<>();
        JsonObject jsonObject = JsonParser.parseString(RemoteCommunication.checkVersion()).getAsJsonObject();
        returnMap.put("forceUpdate", jsonObject.get("forceUpdate").getAsBoolean());
        returnMap.put("latestVersion", jsonObject.get("latestVersion").getAsString());
        returnMap.put("latestVersionCode", jsonObject.get("latestVersionCode").getAsInt());
        returnMap.put("message", jsonObject.get("message").getAsString());
        return returnMap;
    }

    /**
     * Each element of the JSON reply array becomes one Map. On a blank reply or any error the
     * method returns a new empty ArrayList, so callers can iterate without a null check. The list
     * that Arrays.asList builds on success has a fixed size, unlike the fallback list.
     */
    public static List<Map<String,String>> getDeliveredBarcodes(String tripCode) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        try {
            String remoteData = RemoteCommunication.getDeliveredBarcodes(tripCode);
            if(StringUtils.isNotBlank(remoteData)) {
                return Arrays.asList(gson.fromJson(JsonParser.parseString(remoteData).getAsJsonArray(), Map[].class));
            }
        }catch(Throwable e) {
            DataManager.logMessage(RouteService.class, "load barcodes error", e);
        }
        return new ArrayList<>();
    }

    /**
     * Same flow as getDeliveredBarcodes, for the trip's RFID list: a fixed-size list of Maps on
     * success, an empty ArrayList on a blank reply or an error.
     */
    public static List<Map<String,String>> getDeliveredRfids(String tripCode) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        try {
            String remoteData = RemoteCommunication.getDeliveredRfids(tripCode);
            if(StringUtils.isNotBlank(remoteData)) {
                return Arrays.asList(gson.fromJson(JsonParser.parseString(remoteData).getAsJsonArray(), Map[].class));
            }
        }catch(Throwable e) {
            DataManager.logMessage(RouteService.class, "load rfids error", e);
        }
        return new ArrayList<>();
    }

    /**
     * Returns the reply object as a raw Map, where Gson stores JSON numbers as Double values. It
     * returns null on a blank reply or any error, so callers must check for null.
     */
    public static Map getMenuParams() {
        try {
            String remoteData = RemoteCommunication.getMenuParams();
            if (StringUtils.isNotBlank(remoteData)) {
                return new GsonBuilder().create().fromJson(JsonParser.parseString(remoteData).getAsJsonObject(), Map.class);
            }
        }catch(Throwable e) {
            DataManager.logMessage(RouteService.class, "getMenuParams error", e);
        }
        return null;
    }

    /**
     * Parses the raw reply string directly as one JSON object. It returns null when the reply is
     * blank or parsing fails.
     */
    public static Map<String, String> getParcelLabel(String orderBarcode) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        try {
            String remoteData = RemoteCommunication.getParcelLabel(orderBarcode);
            if(StringUtils.isNotBlank(remoteData)) {
                return gson.fromJson(remoteData, Map.class);
            }
        }catch(Throwable e) {
            DataManager.logMessage(RouteService.class, "load parcel label error", e);
        }
        return null;
    }


    /**
     * Unlike the delivered barcode and RFID loaders, this method returns null rather than an empty
     * list on a blank reply or an error.
     */
    public static List<Map> loadFinalCustomers() {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        try {
            String remoteData = RemoteCommunication.getFinalCustomers();
            if(StringUtils.isNotBlank(remoteData)) {
                return Arrays.asList(gson.fromJson(JsonParser.parseString(remoteData).getAsJsonArray(), Map[].class));
            }
        }catch(Throwable e) {
            DataManager.logMessage(RouteService.class, "load finalCustomers error", e);
        }
        return null;
    }

    /**
     * Starts from an empty Route, so the caller always gets a non-null Route. On a blank reply, a
     * server route without rows, or any error, nothing is saved. When the server route has rows,
     * the method copies chosen fields and fresh Truck objects onto the new Route. It then gives
     * each row its index, coordinate strings and display flags. Saved rows still flagged notSent
     * overwrite the matching server rows. Finally the result is stored through DataManager.
     */
    public static Route loadTodayRoute(Context context, Long routeId, String truckCode, String drivingTruckCode, Long driverId, Boolean onlyBroker) {
        Route route = new Route();
        try {
            // BooleanUtils.isTrue turns a null onlyBroker into false.
            String todayRouteJson = RemoteCommunication.getTodayRoute(routeId, truckCode, drivingTruckCode, driverId, BooleanUtils.isTrue(onlyBroker));
            // Read before this method saves anything, so it still holds the previous local state,
            // including rows whose delivery update failed to send.
            Route savedRoute = DataManager.getRoute(context);
            if (StringUtils.isNotBlank(todayRouteJson)) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                Route todayRoute = gson.fromJson(JsonParser.parseString(todayRouteJson).getAsJsonObject(), Route.class);
                // These seven flags are set before the rows check, so a route without rows still
                // returns them; isTrue maps a null flag to false.
                route.setEnableTrip(BooleanUtils.isTrue(todayRoute.getEnableTrip()));
                route.setShowFinalCustomerCode(BooleanUtils.isTrue(todayRoute.getShowFinalCustomerCode()));
                route.setShowNextPlans(BooleanUtils.isTrue(todayRoute.getShowNextPlans()));
                route.setShowOrders(BooleanUtils.isTrue(todayRoute.getShowOrders()));
                route.setShowPreviousPlans(BooleanUtils.isTrue(todayRoute.getShowPreviousPlans()));
                route.setShowSignature(BooleanUtils.isTrue(todayRoute.getShowSignature()));
                route.setSuperDriver(BooleanUtils.isTrue(todayRoute.getSuperDriver()));
                if(todayRoute != null && todayRoute.getRouteRows() != null) {
                    route.setAreasToAvoid(todayRoute.getAreasToAvoid());
                    route.setDrivingRestrictions(todayRoute.getDrivingRestrictions());
                    route.setEnableFinalCustomersHours(todayRoute.getEnableFinalCustomersHours());
                    route.setEnableGoogleMaps(todayRoute.getEnableGoogleMaps());
                    route.setEnableHereMap(todayRoute.getEnableHereMap());
                    route.setEnableHistoricalTraffic(todayRoute.getEnableHistoricalTraffic());
                    route.setDepartureTime(todayRoute.getDepartureTime());
                    route.setId(todayRoute.getId());
                    route.setKm(todayRoute.getKm());
                    route.setNextSequence(todayRoute.getNextSequence());
                    route.setRoutingFeatures(todayRoute.getRoutingFeatures());
                    route.setShowArrivalDeparture(todayRoute.getShowArrivalDeparture());
                    route.setShowAttachments(todayRoute.getShowAttachments());
                    route.setShowBarcode(todayRoute.getShowBarcode());
                    route.setShowCompartments(todayRoute.getShowCompartments());
                    route.setShowCustomerNotes(todayRoute.getShowCustomerNotes());
                    route.setShowEdas(todayRoute.getShowEdas());
                    route.setShowQuantity(todayRoute.getShowQuantity());
                    route.setShowRfid(todayRoute.getShowRfid());
                    route.setShowSeal(todayRoute.getShowSeal());
                    route.setSignatureArrivalWarehouse(todayRoute.getSignatureArrivalWarehouse());
                    route.setSignatureDepartureWarehouse(todayRoute.getSignatureDepartureWarehouse());
                    // Only size, load, plate and code are copied into a new Truck for the driving
                    // truck; its type is not copied, unlike the planned truck below.
                    Truck drivingTruck = todayRoute.getDrivingTruck();
                    if(drivingTruck != null) {
                        Truck truckMisuras = new Truck();
                        truckMisuras.setHeight(drivingTruck.getHeight());
                        truckMisuras.setLength(drivingTruck.getLength());
                        truckMisuras.setMaxLoad(drivingTruck.getMaxLoad());
                        truckMisuras.setPlate(drivingTruck.getPlate());
                        truckMisuras.setTruckCode(drivingTruck.getTruckCode());
                        truckMisuras.setWidth(drivingTruck.getWidth());
                        route.setDrivingTruck(truckMisuras);
                    }
                    Truck truckPlan = todayRoute.getTruck();
                    route.setTravelKm(todayRoute.getTravelKm());
                    Truck truck = new Truck();
                    truck.setHeight(truckPlan.getHeight());
                    truck.setLength(truckPlan.getLength());
                    truck.setMaxLoad(truckPlan.getMaxLoad());
                    truck.setPlate(truckPlan.getPlate());
                    truck.setTruckCode(truckPlan.getTruckCode());
                    truck.setType(truckPlan.getType());
                    truck.setWidth(truckPlan.getWidth());
                    route.setTruck(truck);
                    ArrayList<RouteRow> todayRows = todayRoute.getRouteRows();
                    todayRows.forEach(row -> {
                        // indexOf finds the first row that is equal by equals(). With distinct
                        // rows the index matches the list position, so the third row gets 2.
                        row.setIndex(todayRows.indexOf(row));
                        // The BigDecimal coordinates are also kept as strings. If a row has a null
                        // latitude or longitude, this throws, and the outer catch returns the
                        // unsaved empty Route.
                        row.setLatitudeString(row.getLatitude().toString());
                        row.setLongitudeString(row.getLongitude().toString());
                        row.setShowArrivalDeparture(route.getShowArrivalDeparture());
                        row.setSuperDriver(route.getSuperDriver());
                    });
                    // Rows not yet sent keep the locally stored delivery data
                    if(savedRoute != null) {
                        ArrayList<RouteRow> savedRows = savedRoute.getRouteRows();
                        // Each saved row flagged notSent is matched to the server row with the
                        // same id. A saved row that is missing from the server list is dropped.
                        // The break means only the first server row with that id is updated.
                        for(RouteRow savedRow : savedRows) {
                            if(BooleanUtils.isTrue(savedRow.getNotSent())) {
                                Date effectiveArrivalTime = savedRow.getEffectiveArrivalTime();
                                Date effectiveDepartureTime = savedRow.getEffectiveDepartureTime();
                                DeliveryStatus status = savedRow.getStatus();
                                String notes = savedRow.getNotes();
                                Integer palletNumber = savedRow.getPalletNumber();
                                Boolean showReturns = savedRow.getShowReturns();
                                for(RouteRow todayRow : todayRows) {
                                    // compareTo == 0 compares the ids by value, so two distinct
                                    // Long objects with the same number still match.
                                    if(todayRow.getId().compareTo(savedRow.getId()) == 0) {
                                        todayRow.setCoords(savedRow.getCoords());
                                        todayRow.setEdas(savedRow.getEdas());
                                        todayRow.setEdasDeadline(savedRow.getEdasDeadline());
                                        todayRow.setEffectiveArrivalTime(effectiveArrivalTime);
                                        todayRow.setEffectiveDepartureTime(effectiveDepartureTime);
                                        todayRow.setEstimatedHour(savedRow.getEstimatedHour());
                                        todayRow.setIndex(todayRows.indexOf(todayRow));
                                        todayRow.setLatitudeString(savedRow.getLatitude().toString());
                                        todayRow.setLongitudeString(savedRow.getLongitude().toString());
                                        todayRow.setNotes(notes);
                                        // The flag stays set, so every later loadTodayRoute merges
                                        // this row again. That stops only when a successful
                                        // updateDeliveryStatus saves the server's rows with
                                        // notSent false.
                                        todayRow.setNotSent(true);
                                        todayRow.setPalletNumber(palletNumber);
                                        todayRow.setQuantity(savedRow.getQuantity());
                                        todayRow.setSeal(savedRow.getSeal());
                                        // The arrival/departure display flag comes from the new
                                        // route, but superDriver comes from the saved row, unlike
                                        // the first pass over the rows.
                                        todayRow.setShowArrivalDeparture(route.getShowArrivalDeparture());
                                        todayRow.setShowReturns(showReturns);
                                        todayRow.setStatus(status);
                                        todayRow.setSuperDriver(savedRow.getSuperDriver());
                                        todayRow.setTripCode(savedRow.getTripCode());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    route.setRouteRows(todayRows);
                    // The route is saved only on this path, so the stored route changes only when
                    // the server returned a route with rows.
                    DataManager.saveRoute(context, route);
                    return route;
                }
            }
        }catch(Throwable e) {
            DataManager.logMessage(RouteService.class, "Load today route error", e);
        }
        return route;
    }

    /**
     * today takes priority over futureRoutes. When neither is true, the previous routes are
     * requested. The method returns an empty list on a blank reply or an error.
     */
    public static List<Route> loadTodayRoutes(Boolean today, Boolean futureRoutes) {
        ArrayList<Route> routes = new ArrayList<>();
        try {
            String todayRoutesJson;
            if(BooleanUtils.isTrue(today)) {
                todayRoutesJson = RemoteCommunication.getTodayRoutes();
            }else if(BooleanUtils.isTrue(futureRoutes)){
                todayRoutesJson = RemoteCommunication.getNextRoutes();
            }else{
                todayRoutesJson = RemoteCommunication.getPreviousRoutes();
            }
            if(StringUtils.isNotBlank(todayRoutesJson)) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                return Arrays.asList(gson.fromJson(JsonParser.parseString(todayRoutesJson).getAsJsonArray(), Route[].class));
            }
        }catch(Throwable e) {
            DataManager.logMessage(RouteService.class, "Load today routes error", e);
        }
        return routes;
    }

    /**
     * Trucks come back as generic Maps. The method returns an empty list on a blank reply or an
     * error.
     */
    public static List<Map> loadTodayTrucks() {
        ArrayList<Map> trucks = new ArrayList<Map>();
        try {
            String todayTrucksJson = RemoteCommunication.getTodayTrucks();
            if(StringUtils.isNotBlank(todayTrucksJson)) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                return Arrays.asList(gson.fromJson(JsonParser.parseString(todayTrucksJson).getAsJsonArray(), Map[].class));
            }
        }catch(Throwable e) {
            DataManager.logMessage(RouteService.class, "Load today routes error", e);
        }
        return trucks;
    }

    /**
     * Reads the last coordinates, stored as strings in the coords preferences. Either value is
     * null when it has not been stored yet.
     */
    private static Map getLocation(Activity activity) {
        Map location = new HashMap();
        SharedPreferences sharedPreferences = activity.getSharedPreferences("coords", Context.MODE_PRIVATE);
        location.put("latitude", sharedPreferences.getString("latitude", null));
        location.put("longitude", sharedPreferences.getString("longitude", null));
        return location;
    }

    /**
     * Sends the selected rows and, on success, replaces the stored route with the route in the
     * server's reply. With no network, a blank reply or any error, updateDeliveryStatusFailed
     * marks the selected rows and their stored copies notSent. loadTodayRoute then keeps their
     * local data. offline and rejectedDocuments are passed through to the request unchanged.
     */
    public static void updateDeliveryStatus(Context context, Activity activity, List<RouteRow> selectedRows, Long routeId, String truckCode, Boolean offline, Boolean rejectedDocuments){
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        Gson gsonTmp = new Gson();
        JsonArray rows = new JsonArray();
        try {
            for(RouteRow selectedRow : selectedRows) {
                JsonObject row = new JsonObject();
                row.addProperty("id", selectedRow.getId());
                row.addProperty("sequence", selectedRow.getSequence());
                row.addProperty("effectiveDepartureTime", DateUtils.fromDate(selectedRow.getEffectiveDepartureTime(), "yyyy-MM-dd HH:mm:ss"));
                row.addProperty("effectiveArrivalTime", DateUtils.fromDate(selectedRow.getEffectiveArrivalTime(), "yyyy-MM-dd HH:mm:ss"));
                row.addProperty("last", selectedRow.getLast());
                row.addProperty("notes", selectedRow.getNotes());
                row.addProperty("palletNumber", selectedRow.getPalletNumber());
                row.addProperty("reserveNotes", selectedRow.getReserveNotes()!=null?selectedRow.getReserveNotes().toString():null);
                row.addProperty("seal", selectedRow.getSeal());
                // A null status throws here, which sends the method to the catch branch and marks
                // every selected row notSent.
                row.addProperty("status", selectedRow.getStatus().toString());
                // Attachments are added only once the row has a departure time.
                if(selectedRow.getEffectiveDepartureTime() != null) {
                    row.add("attachments", JsonParser.parseString(gsonTmp.toJson(selectedRow.getAttachments(), ArrayList.class)));
                }
                if(selectedRow.getPod() != null) {
                    row.add("pod", JsonParser.parseString(gsonTmp.toJson(selectedRow.getPod(), Map.class)));
                }
                if(selectedRow.getCustomerSignature() != null) {
                    row.add("customerSignature", JsonParser.parseString(gsonTmp.toJson(selectedRow.getCustomerSignature(), Attachment.class)));
                }
                if(selectedRow.getDriverSignature() != null) {
                    row.add("driverSignature", JsonParser.parseString(gsonTmp.toJson(selectedRow.getDriverSignature(), Attachment.class)));
                }
                rows.add(row);
                // The stored position is copied onto each selected row when both values are
                // present. A value that is not a number makes new BigDecimal throw, which ends in
                // the failure path.
                Map location = getLocation(activity);
                if(location.get("latitude") != null && location.get("longitude") != null) {
                    selectedRow.setLatitude(new BigDecimal((String) location.get("latitude")));
                    selectedRow.setLongitude(new BigDecimal((String) location.get("longitude")));
                }
            }
            // The network check comes after the loop, so the rows already carry the location when
            // they are marked notSent.
            if(!RemoteCommunication.isNetworkAvailable(context)) {
                updateDeliveryStatusFailed(context, selectedRows);
                return;
            }
            // The request body is the whole selectedRows list, serialized with the date pattern,
            // including the coordinates just set.
            String response = RemoteCommunication.updateDeliveryStatus(gson.toJson(selectedRows), routeId, truckCode, offline, rejectedDocuments);
            if (StringUtils.isNotBlank(response)) {
                Route receivedRoute = gson.fromJson(JsonParser.parseString(response).getAsJsonObject(), Route.class);
                if (receivedRoute != null && receivedRoute.getRouteRows() != null) {
                    ArrayList<RouteRow> receivedRows = receivedRoute.getRouteRows();
                    for (RouteRow receivedRow : receivedRows) {
                        // Every row received from the server is marked sent and indexed by its
                        // position, so the next loadTodayRoute merge skips it.
                        receivedRow.setNotSent(false);
                        receivedRow.setIndex(receivedRows.indexOf(receivedRow));
                    }
                    DataManager.saveRoute(context, receivedRoute);
                }
            }else{
                // A blank reply is treated like a failed send.
                updateDeliveryStatusFailed(context, selectedRows);
            }
        } catch (Throwable e) {
            DataManager.logMessage(RouteService.class, "Update delivery status error", e);
            updateDeliveryStatusFailed(context, selectedRows);
        }
    }

    /**
     * Sends the four filters as one JSON object and returns the matching records as Maps. It
     * returns null in three cases: with no network, after showing an error dialog for a blank
     * reply, or after logging an error. So null does not tell the caller which case happened. The
     * context must be able to host an AlertDialog.
     */
    public static List<Map> search(Context context, String date, Long fcId, String orderCode, String tripCode) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        JsonObject row = new JsonObject();
        try {
            row.addProperty("date", date);
            row.addProperty("fcId", fcId);
            row.addProperty("orderCode", orderCode);
            row.addProperty("tripCode", tripCode);
            if(!RemoteCommunication.isNetworkAvailable(context)) {
                return null;
            }
            String response = RemoteCommunication.search(gson.toJson(row));
            if (StringUtils.isNotBlank(response)) {
                return Arrays.asList(gson.fromJson(JsonParser.parseString(response).getAsJsonArray(), Map[].class));
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.error);
                builder.setMessage("Errore durante l'invio dei dati. Riprovare.");
                builder.setNeutralButton(R.string.ok, (dialog, id) -> dialog.dismiss());
                builder.create().show();
            }
        } catch (Throwable e) {
            DataManager.logMessage(RouteService.class, "Search error", e);
        }
        return null;
    }

    /**
     * Sends the total and trip km for the given trucks and route. Success shows a short toast and
     * any other reply shows an error dialog. With no network the method returns silently; errors
     * are only logged.
     */
    public static void storeTruckTripKm(Context context, String truckCode, String drivingTruckCode, Integer totalKm, Integer tripKm, Long routeId){
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        JsonObject row = new JsonObject();
        try {
            row.addProperty("totalKm", totalKm);
            row.addProperty("tripKm", tripKm);
            if(!RemoteCommunication.isNetworkAvailable(context)) {
                return;
            }
            // equals compares the returned value with the boxed int 200, so only a returned
            // Integer equal to 200 counts as success.
            if (RemoteCommunication.storeTruckTripKm(gson.toJson(row), truckCode, drivingTruckCode, routeId).equals(HttpURLConnection.HTTP_OK)) {
                Toast.makeText(context, "Km inviati con successo", Toast.LENGTH_SHORT).show();
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.error);
                builder.setMessage("Errore durante l'invio dei dati. Riprovare.");
                builder.setNeutralButton(R.string.ok, (dialog, id) -> dialog.dismiss());
                builder.create().show();
            }
        } catch (Throwable e) {
            DataManager.logMessage(RouteService.class, "Update delivery status error", e);
        }
    }

    /**
     * Loads the stored route and marks each selected row notSent, both in the given list and in
     * the stored row with the same id. It then saves the stored route back. The break stops at the
     * first stored row with a matching id, and ids are compared with equals.
     */
    private static void updateDeliveryStatusFailed(Context context, List<RouteRow> selectedRows) {
        Route currentRoute = DataManager.getRoute(context);
        ArrayList<RouteRow> currentRows = currentRoute.getRouteRows();
        for(int i = 0; i < selectedRows.size(); i++) {
            // anche sulle righe in memoria, che il chiamante salva di nuovo
            selectedRows.get(i).setNotSent(true);
            for (RouteRow currentRow : currentRows) {
                if(selectedRows.get(i).getId().equals(currentRow.getId())) {
                    currentRow.setNotSent(true);
                    break;
                }
            }
        }
        currentRoute.setRouteRows(currentRows);
        DataManager.saveRoute(context, currentRoute);
    }
}
