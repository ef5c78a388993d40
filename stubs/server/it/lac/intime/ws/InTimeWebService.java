package it.lac.intime.ws;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntPredicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Stand-in for the InTime web service: the remote server that the app reaches through
 * it.lac.intime.service.RemoteCommunication at the manifest's ws_api_url
 * (http://localhost:8089/intime/api), which can't be had here.
 * <p>
 * Its data come from a JSON file (stubs/server/intime-data.json): users with password, driver id
 * and menu params, the latest app version, drivers, trucks, final customers, plans dated relative
 * to today (dayOffset) with their stops, and the parcels of each trip. Every answer is computed
 * from those data and from what the app sent: logins open sessions, delivery status updates
 * change the stops in memory (the file is never written), km, positions and error logs are
 * stored and can be read back through the getters.
 * <p>
 * Each call is a POST to BASE_PATH + its path with a JSON body; every call but /login and
 * /version needs the session id given by /login in the X-Session-Id header, or gets 401.
 * Run alone: java -cp ... it.lac.intime.ws.InTimeWebService [port] [data file].
 */
public class InTimeWebService {

    public static final String BASE_PATH = "/intime/api";
    public static final String SESSION_HEADER = "X-Session-Id";

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter SEARCH_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /** Flags of a plan in the data file (missing ones are false); the user's menu params give the others. */
    private static final List<String> PLAN_FLAGS = List.of("enableFinalCustomersHours", "enableGoogleMaps", "enableHereMap",
            "enableHistoricalTraffic", "showArrivalDeparture", "showAttachments", "showBarcode", "showCompartments",
            "showCustomerNotes", "showEdas", "showQuantity", "showRfid", "showSeal", "showSignature",
            "signatureArrivalWarehouse", "signatureDepartureWarehouse");
    private static final List<String> PLAN_FIELDS = List.of("departureTime", "label", "routingFeatures", "drivingRestrictions",
            "areasToAvoid", "travelKm");
    /** Times of a stop that the data file gives as "HH:mm" on the plan's day. */
    private static final List<String> STOP_TIMES = List.of("arrivalTime", "departureTime", "deliveryFrom", "deliveryTo",
            "breakFrom", "breakTo", "estimatedHour", "effectiveArrivalTime", "effectiveDepartureTime");
    /** Fields of a stop that a delivery status update stores. */
    private static final List<String> UPDATED_FIELDS = List.of("status", "effectiveArrivalTime", "effectiveDepartureTime",
            "sequence", "notes", "palletNumber", "seal", "effectiveQuantity", "pod", "reserveNotes", "attachments",
            "customerSignature", "driverSignature");
    private static final Set<String> STATUSES = Set.of("SCHEDULED", "DELIVERED", "PARTIALLY_DELIVERED", "DELIVERED_RESERVE", "ERROR");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final JsonObject data;
    private final HttpServer server;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final List<JsonObject> kmEntries = new ArrayList<>();
    private final List<JsonObject> positions = new ArrayList<>();
    private final List<JsonObject> errorLogs = new ArrayList<>();

    public InTimeWebService(int port, File dataFile) throws IOException {
        this(port, new StringReader(Files.readString(dataFile.toPath(), StandardCharsets.UTF_8)));
    }

    public InTimeWebService(int port, Reader data) throws IOException {
        this.data = JsonParser.parseReader(data).getAsJsonObject();
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext(BASE_PATH, this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/server/intime-data.json");
        new InTimeWebService(port, dataFile).start();
        System.out.println("InTime web service on http://localhost:" + port + BASE_PATH + " with " + dataFile);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Truck km sent by the app: totalKm, tripKm, truckCode, drivingTruckCode, routeId, username, time. */
    public synchronized List<JsonObject> getKmEntries() {
        return copies(kmEntries.stream());
    }

    /** Truck positions sent by the app: truckCode, drivingTruckCode, latitude, longitude, username, time. */
    public synchronized List<JsonObject> getPositions() {
        return copies(positions.stream());
    }

    /** Errors sent by the app: message, stackTrace, date, app, username, time. */
    public synchronized List<JsonObject> getErrorLogs() {
        return copies(errorLogs.stream());
    }

    /** The plan as now stored (data file form, with the updates received), or null. */
    public synchronized JsonObject getPlan(long id) {
        return objects(data.getAsJsonArray("plans")).filter(p -> p.get("id").getAsLong() == id)
                .map(JsonObject::deepCopy).findFirst().orElse(null);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body = "";
        try {
            String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject request = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            JsonObject user = sessions.get(exchange.getRequestHeaders().getFirst(SESSION_HEADER));
            Object answer = user == null && !path.equals("/login") && !path.equals("/version") ? (Object) 401 : answer(path, request, user);
            if (answer == null) {
                status = 404;
            } else if (answer instanceof Integer) {
                status = (Integer) answer;
            } else {
                body = answer instanceof JsonElement ? gson.toJson((JsonElement) answer) : answer.toString();
            }
        } catch (RuntimeException e) {
            status = 400;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (body.startsWith("{") || body.startsWith("[") ? "application/json" : "text/plain") + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    /** The answer to one call: a JsonElement or a String as body, an Integer as bare HTTP status, null for 404. */
    private Object answer(String path, JsonObject request, JsonObject user) {
        switch (path) {
            case "/login": return login(request);
            case "/version": return data.get("version");
            case "/menu-params": return user.get("menu");
            case "/final-customers": return data.get("finalCustomers");
            case "/trucks/today": return todayTrucks(user);
            case "/routes/today": return routes(user, offset -> offset == 0);
            case "/routes/next": return routes(user, offset -> offset > 0);
            case "/routes/previous": return routes(user, offset -> offset < 0);
            case "/route": return route(plan(user, request.get("routeId")), user, true);
            case "/route/delivery-status": return updateDeliveryStatus(request, user);
            case "/search": return search(request);
            case "/trucks/km": return storeKm(request, user);
            case "/trucks/position": positions.add(stamp(request, user)); return 200;
            case "/parcels/barcodes": return parcels(request, false);
            case "/parcels/rfids": return parcels(request, true);
            case "/parcels/label": return parcelLabel(request);
            case "/errors": errorLogs.add(stamp(request, user)); return 200;
            default: return null;
        }
    }

    /** A new session id for the right credentials, the numeric status 401 for wrong ones. */
    private String login(JsonObject request) {
        JsonObject user = find("users", "username", request.get("user"));
        if (user == null || !user.get("password").equals(request.get("password"))) {
            return "401";
        }
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, user);
        return sessionId;
    }

    /** The user's plans (every driver's for a super driver) whose day offset passes the test, by day and time. */
    private List<JsonObject> plans(JsonObject user, IntPredicate dayOffset) {
        boolean superDriver = isTrue(user.getAsJsonObject("menu"), "isSuperDriver");
        return objects(data.getAsJsonArray("plans"))
                .filter(p -> dayOffset.test(p.get("dayOffset").getAsInt()))
                .filter(p -> superDriver || p.get("driverId").equals(user.get("driverId")))
                .sorted(Comparator.comparingInt((JsonObject p) -> p.get("dayOffset").getAsInt()).thenComparing(p -> p.get("departureTime").getAsString()))
                .collect(Collectors.toList());
    }

    private JsonObject plan(JsonObject user, JsonElement routeId) {
        return plans(user, offset -> true).stream().filter(p -> p.get("id").equals(routeId)).findFirst().orElse(null);
    }

    private JsonArray routes(JsonObject user, IntPredicate dayOffset) {
        JsonArray routes = new JsonArray();
        plans(user, dayOffset).forEach(p -> routes.add(route(p, user, false)));
        return routes;
    }

    /** Distinct truck / driving truck pairs of the user's plans of today. */
    private JsonArray todayTrucks(JsonObject user) {
        JsonArray trucks = new JsonArray();
        for (JsonObject plan : plans(user, offset -> offset == 0)) {
            JsonObject pair = new JsonObject();
            pair.add("truck", find("trucks", "truckCode", plan.get("truckCode")));
            pair.add("drivingTruck", find("trucks", "truckCode", plan.get("drivingTruckCode")));
            if (!trucks.contains(pair)) {
                trucks.add(pair);
            }
        }
        return trucks;
    }

    /**
     * A plan as the app's Route: every flag true or false (the plan's own, then the user's menu
     * params), date at midnight of its day, driver, trucks, the last km stored for its truck and the
     * first sequence still to be served; the rows sorted by sequence when asked. Without a plan,
     * just the flags.
     */
    private JsonObject route(JsonObject plan, JsonObject user, boolean withRows) {
        JsonObject route = new JsonObject();
        PLAN_FLAGS.forEach(flag -> route.addProperty(flag, plan != null && isTrue(plan, flag)));
        user.getAsJsonObject("menu").entrySet().forEach(e -> route.add(e.getKey(), e.getValue()));
        if (plan == null) {
            return route;
        }
        LocalDate day = LocalDate.now().plusDays(plan.get("dayOffset").getAsInt());
        route.add("id", plan.get("id"));
        route.addProperty("date", DATE_TIME.format(day.atStartOfDay()));
        PLAN_FIELDS.stream().filter(plan::has).forEach(field -> route.add(field, plan.get(field)));
        route.add("driver", find("drivers", "id", plan.get("driverId")));
        route.add("truck", find("trucks", "truckCode", plan.get("truckCode")));
        route.add("drivingTruck", find("trucks", "truckCode", plan.get("drivingTruckCode")));
        route.add("km", kmEntries.stream().filter(k -> plan.get("truckCode").equals(k.get("truckCode")) && k.has("totalKm"))
                .reduce((first, second) -> second).map(k -> k.get("totalKm")).orElse(plan.get("km")));
        List<JsonObject> stops = objects(plan.getAsJsonArray("stops"))
                .sorted(Comparator.comparingInt(s -> s.get("sequence").getAsInt())).collect(Collectors.toList());
        route.add("nextSequence", stops.stream().filter(s -> "SCHEDULED".equals(text(s, "status")) && text(s, "effectiveArrivalTime") == null)
                .map(s -> s.get("sequence")).findFirst().orElse(null));
        if (withRows) {
            JsonArray rows = new JsonArray();
            for (JsonObject stop : stops) {
                JsonObject row = stop.deepCopy();
                row.addProperty("day", DATE_TIME.format(day.atStartOfDay()));
                STOP_TIMES.stream().filter(t -> text(row, t) != null && text(row, t).length() == 5)
                        .forEach(t -> row.addProperty(t, DATE_TIME.format(day.atTime(LocalTime.parse(text(row, t))))));
                rows.add(row);
            }
            route.add("routeRows", rows);
        }
        return route;
    }

    /** Stores the sent rows (Gson's form of RouteRow) in the stops of the plan and gives back the plan with its rows. */
    private Object updateDeliveryStatus(JsonObject request, JsonObject user) {
        JsonObject plan = plan(user, request.get("routeId"));
        if (plan == null) {
            return null;
        }
        List<JsonObject> rows = objects(request.getAsJsonArray("rows")).collect(Collectors.toList());
        for (JsonObject row : rows) {
            if (find(plan.getAsJsonArray("stops"), "id", row.get("id")) == null || (row.has("status") && !STATUSES.contains(text(row, "status")))) {
                return 400;
            }
        }
        for (JsonObject row : rows) {
            JsonObject stop = find(plan.getAsJsonArray("stops"), "id", row.get("id"));
            UPDATED_FIELDS.stream().filter(row::has).forEach(field -> stop.add(field, row.get(field)));
        }
        return route(plan, user, true);
    }

    /** The final customers' stops of every plan matching the filters that are given: date (dd/MM/yyyy), fcId, orderCode, tripCode. */
    private JsonArray search(JsonObject request) {
        String date = text(request, "date");
        String orderCode = text(request, "orderCode");
        String tripCode = text(request, "tripCode");
        Long fcId = text(request, "fcId") != null ? request.get("fcId").getAsLong() : null;
        JsonArray result = new JsonArray();
        for (JsonObject plan : objects(data.getAsJsonArray("plans")).collect(Collectors.toList())) {
            if (date != null && !LocalDate.now().plusDays(plan.get("dayOffset").getAsInt()).equals(LocalDate.parse(date, SEARCH_DATE))) {
                continue;
            }
            JsonObject driver = find("drivers", "id", plan.get("driverId"));
            JsonObject truck = find("trucks", "truckCode", plan.get("truckCode"));
            for (JsonObject stop : objects(plan.getAsJsonArray("stops")).collect(Collectors.toList())) {
                JsonObject customer = find("finalCustomers", "id", stop.get("finalCustomerId"));
                if (customer == null || (fcId != null && customer.get("id").getAsLong() != fcId)
                        || (orderCode != null && !orderCode.equals(text(stop, "orderCode")))
                        || (tripCode != null && !tripCode.equals(text(stop, "tripCode")))) {
                    continue;
                }
                JsonObject found = new JsonObject();
                found.addProperty("orderCode", text(stop, "orderCode"));
                found.addProperty("tripCode", text(stop, "tripCode"));
                found.addProperty("driverName", text(driver, "name"));
                found.addProperty("driverSurname", text(driver, "surname"));
                found.addProperty("truckCode", text(truck, "truckCode"));
                found.addProperty("truckPlate", text(truck, "plate"));
                found.addProperty("fcCode", text(customer, "code"));
                found.addProperty("fcCompanyName", text(customer, "fullName"));
                found.addProperty("zone", text(customer, "zone"));
                found.addProperty("sequence", text(stop, "sequence"));
                result.add(found);
            }
        }
        return result;
    }

    /** Stores the km of a known truck (and driving truck, if given): 200; 400 without truck, 404 for an unknown one. */
    private Object storeKm(JsonObject request, JsonObject user) {
        if (text(request, "truckCode") == null) {
            return 400;
        }
        if (find("trucks", "truckCode", request.get("truckCode")) == null
                || (text(request, "drivingTruckCode") != null && find("trucks", "truckCode", request.get("drivingTruckCode")) == null)) {
            return 404;
        }
        kmEntries.add(stamp(request, user));
        return 200;
    }

    /** The parcels of a trip with an rfid, or those without, as [{code, rfid}]. */
    private JsonArray parcels(JsonObject request, boolean withRfid) {
        JsonArray parcels = new JsonArray();
        objects(data.getAsJsonArray("parcels"))
                .filter(p -> p.get("tripCode").equals(request.get("tripCode")) && (text(p, "rfid") != null) == withRfid)
                .forEach(p -> {
                    JsonObject parcel = new JsonObject();
                    parcel.add("code", p.get("code"));
                    parcel.add("rfid", p.get("rfid"));
                    parcels.add(parcel);
                });
        return parcels;
    }

    /** {code, rfid, tripCode} of the parcel whose code or rfid is the one asked, or null (404). */
    private JsonObject parcelLabel(JsonObject request) {
        String code = text(request, "code");
        return objects(data.getAsJsonArray("parcels"))
                .filter(p -> code != null && (code.equals(text(p, "code")) || code.equals(text(p, "rfid"))))
                .map(JsonObject::deepCopy).findFirst().orElse(null);
    }

    private JsonObject stamp(JsonObject request, JsonObject user) {
        JsonObject entry = request.deepCopy();
        entry.add("username", user.get("username"));
        entry.addProperty("time", DATE_TIME.format(LocalDateTime.now()));
        return entry;
    }

    private JsonObject find(String list, String key, JsonElement value) {
        return find(data.getAsJsonArray(list), key, value);
    }

    private static JsonObject find(JsonArray array, String key, JsonElement value) {
        return value == null || value.isJsonNull() ? null
                : objects(array).filter(o -> value.equals(o.get(key))).findFirst().orElse(null);
    }

    private static Stream<JsonObject> objects(JsonArray array) {
        return StreamSupport.stream(array.spliterator(), false).map(JsonElement::getAsJsonObject);
    }

    private static List<JsonObject> copies(Stream<JsonObject> objects) {
        return objects.map(JsonObject::deepCopy).collect(Collectors.toList());
    }

    /** The value as text, null when missing or null (also for a null object). */
    private static String text(JsonObject object, String key) {
        JsonElement value = object != null ? object.get(key) : null;
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean isTrue(JsonObject object, String key) {
        return object.has(key) && object.get(key).getAsBoolean();
    }
}
