/*
 * Stand-in for the app's server (the ride-hailing back end), which can't be had here: the JDK's
 * HTTP server on 127.0.0.1, its state in memory. It answers the calls the app makes with form
 * fields in and JSON out, in the app's common answer form (flag, message or error), computing each
 * answer from the request and its state. What drivers do on their own phones is driven by calls a
 * run makes to this class (e.g. placeBid).
 */
package pingserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PingServer {

    /** The answer flags of the app's protocol. */
    static final int ACTION_COMPLETE = 200;
    static final int ACTION_FAILED = 400;
    static final int INVALID_ACCESS_TOKEN = 401;
    /** The payment option number of cash. */
    static final int PAYMENT_CASH = 1;

    interface Endpoint {
        Map<String, Object> answer(Map<String, String> params);
    }

    static final class User {
        final int id;
        final String name;
        final String phone;
        final String accessToken;

        User(int id, String name, String phone, String accessToken) {
            this.id = id;
            this.name = name;
            this.phone = phone;
            this.accessToken = accessToken;
        }
    }

    static final class Bid {
        final int engagementId;
        final User user;
        final String driverName;
        final double value;
        boolean accepted;

        Bid(int engagementId, User user, String driverName, double value) {
            this.engagementId = engagementId;
            this.user = user;
            this.driverName = driverName;
            this.value = value;
        }
    }

    static final class Place {
        final String placeId;
        final String name;
        final String address;
        final double latitude;
        final double longitude;

        Place(String placeId, String name, String address, double latitude, double longitude) {
            this.placeId = placeId;
            this.name = name;
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /** The places of Chandigarh the place search knows from the start (name, area, position). */
    private static final Object[][] CHANDIGARH_PLACES = {
            {"Sector 17 Plaza", "Sector 17, Chandigarh", 30.7412, 76.7788},
            {"Rock Garden", "Sector 1, Chandigarh", 30.7525, 76.8101},
            {"Sukhna Lake", "Sector 1, Chandigarh", 30.7421, 76.8188},
            {"Elante Mall", "Industrial Area Phase I, Chandigarh", 30.7056, 76.8013},
            {"PGIMER", "Sector 12, Chandigarh", 30.7649, 76.7756},
            {"ISBT Sector 43", "Sector 43, Chandigarh", 30.7225, 76.7505},
            {"Chandigarh Railway Station", "Daria, Chandigarh", 30.6683, 76.8225},
            {"Chandigarh Airport", "Jhiurheri, Chandigarh", 30.6735, 76.7885},
            {"Rose Garden", "Sector 16, Chandigarh", 30.7461, 76.7820},
    };

    private final HttpServer http;
    private final String cityName;
    private final String currency;
    private final Gson gson = new Gson();
    private final AtomicInteger ids = new AtomicInteger(100);
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    private final Map<Integer, Bid> bids = new ConcurrentHashMap<>();
    private final List<Place> places = new CopyOnWriteArrayList<>();
    private final Map<String, double[]> customerLocations = new ConcurrentHashMap<>();

    private PingServer(int port, String cityName, String currency) throws IOException {
        this.cityName = cityName;
        this.currency = currency;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        endpoints.put("/login_using_access_token", this::loginUsingAccessToken);
        endpoints.put("/select_bid", this::selectBid);
        endpoints.put("/places/search", this::searchPlaces);
        endpoints.put("/pokestops", this::pokestops);
        endpoints.put("/update_customer_location", this::updateCustomerLocation);
        if ("Chandigarh".equalsIgnoreCase(cityName)) {
            for (Object[] place : CHANDIGARH_PLACES) {
                addPlace((String) place[0], (String) place[1], (Double) place[2], (Double) place[3]);
            }
        }
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port) for users in the given city. */
    public static PingServer start(int port, String cityName, String currency) throws IOException {
        PingServer server = new PingServer(port, cityName, currency);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- what happens outside the app ----

    /** A user who signed up; the answer is the access token the server gave them. */
    public String addUser(String name, String phone) {
        User user = new User(ids.incrementAndGet(), name, phone, UUID.randomUUID().toString());
        usersByToken.put(user.accessToken, user);
        return user.accessToken;
    }

    /** A driver bids on the user's ride request; the answer is the bid's engagement id. */
    public int placeBid(String accessToken, String driverName, double value) {
        Bid bid = new Bid(ids.incrementAndGet(), usersByToken.get(accessToken), driverName, value);
        bids.put(bid.engagementId, bid);
        return bid.engagementId;
    }

    public boolean isBidAccepted(int engagementId) {
        Bid bid = bids.get(engagementId);
        return bid != null && bid.accepted;
    }

    /** A place the map data of the city holds; the answer is its place id. */
    public String addPlace(String name, String address, double latitude, double longitude) {
        Place place = new Place("place" + ids.incrementAndGet(), name, address, latitude, longitude);
        places.add(place);
        return place.placeId;
    }

    /** Where the customer of the ride last told the server they are (latitude, longitude), or null. */
    public double[] customerLocation(String engagementId) {
        return customerLocations.get(engagementId);
    }

    // ---- the endpoints ----

    private static Map<String, Object> answer(int flag, String key, String text) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("flag", flag);
        answer.put(key, text);
        return answer;
    }

    private User user(Map<String, String> params) {
        String token = params.get("access_token");
        return token == null ? null : usersByToken.get(token);
    }

    private Map<String, Object> loginUsingAccessToken(Map<String, String> params) {
        User user = user(params);
        if (user == null) {
            return answer(INVALID_ACCESS_TOKEN, "error", "Your session has expired. Please sign in again.");
        }
        Map<String, Object> answer = answer(ACTION_COMPLETE, "message", "Signed in");
        Map<String, Object> userData = new LinkedHashMap<>();
        userData.put("access_token", user.accessToken);
        userData.put("user_id", String.valueOf(user.id));
        userData.put("user_name", user.name);
        userData.put("phone_no", user.phone);
        answer.put("user_data", userData);
        Map<String, Object> autos = new LinkedHashMap<>();
        autos.put("city_name", cityName);
        autos.put("currency", currency);
        answer.put("autos", autos);
        Map<String, Object> cash = new LinkedHashMap<>();
        cash.put("payment_option", PAYMENT_CASH);
        cash.put("enabled", 1);
        answer.put("payment_mode_config_data", List.of(cash));
        return answer;
    }

    private Map<String, Object> selectBid(Map<String, String> params) {
        User user = user(params);
        if (user == null) {
            return answer(INVALID_ACCESS_TOKEN, "error", "Your session has expired. Please sign in again.");
        }
        Bid bid;
        try {
            bid = bids.get(Integer.parseInt(params.getOrDefault("engagement_id", "")));
        } catch (NumberFormatException e) {
            bid = null;
        }
        if (bid == null || bid.user != user) {
            return answer(ACTION_FAILED, "error", "This bid is no longer available.");
        }
        bid.accepted = true;
        return answer(ACTION_COMPLETE, "message", bid.driverName + " accepted your ride.");
    }

    /**
     * The places whose name or address holds every word typed ("input"), nearest first to the
     * point sent (latitude, longitude), at most ten.
     */
    private Map<String, Object> searchPlaces(Map<String, String> params) {
        if (user(params) == null) {
            return answer(INVALID_ACCESS_TOKEN, "error", "Your session has expired. Please sign in again.");
        }
        String[] words = params.getOrDefault("input", "").trim().toLowerCase(Locale.ROOT).split("\\s+");
        double latitude = parseDouble(params.get("latitude"));
        double longitude = parseDouble(params.get("longitude"));
        List<Map<String, Object>> found = new ArrayList<>();
        places.stream()
                .filter(place -> {
                    String text = (place.name + " " + place.address).toLowerCase(Locale.ROOT);
                    return Arrays.stream(words).allMatch(text::contains);
                })
                .sorted(Comparator.comparingDouble(place -> distanceMetres(latitude, longitude, place.latitude, place.longitude)))
                .limit(10)
                .forEach(place -> {
                    Map<String, Object> item = place(place);
                    item.put("distance", Math.round(distanceMetres(latitude, longitude, place.latitude, place.longitude)));
                    found.add(item);
                });
        Map<String, Object> answer = answer(ACTION_COMPLETE, "message", found.size() + " places found");
        answer.put("places", found);
        return answer;
    }

    private static Map<String, Object> place(Place place) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("place_id", place.placeId);
        item.put("name", place.name);
        item.put("address", place.address);
        item.put("latitude", place.latitude);
        item.put("longitude", place.longitude);
        return item;
    }

    /** The landmarks (the places it holds) of the city asked for, if it is the server's city. */
    private Map<String, Object> pokestops(Map<String, String> params) {
        if (user(params) == null) {
            return answer(INVALID_ACCESS_TOKEN, "error", "Your session has expired. Please sign in again.");
        }
        List<Map<String, Object>> found = new ArrayList<>();
        if (cityName.equalsIgnoreCase(params.getOrDefault("city", ""))) {
            places.forEach(place -> found.add(place(place)));
        }
        Map<String, Object> answer = answer(ACTION_COMPLETE, "message", found.size() + " pokestops");
        answer.put("places", found);
        return answer;
    }

    private Map<String, Object> updateCustomerLocation(Map<String, String> params) {
        if (user(params) == null) {
            return answer(INVALID_ACCESS_TOKEN, "error", "Your session has expired. Please sign in again.");
        }
        customerLocations.put(params.getOrDefault("engagement_id", ""),
                new double[]{parseDouble(params.get("latitude")), parseDouble(params.get("longitude"))});
        return answer(ACTION_COMPLETE, "message", "Location updated");
    }

    private static double parseDouble(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** Great-circle distance in metres. */
    static double distanceMetres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
        if (endpoint == null) {
            status = 404;
            body = gson.toJson(answer(ACTION_FAILED, "error", "No such call: " + exchange.getRequestURI().getPath()));
        } else {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = gson.toJson(endpoint.answer(parseForm(form)));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
