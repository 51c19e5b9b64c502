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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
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

    private final HttpServer http;
    private final String cityName;
    private final String currency;
    private final Gson gson = new Gson();
    private final AtomicInteger ids = new AtomicInteger(100);
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    private final Map<Integer, Bid> bids = new ConcurrentHashMap<>();
    /** The tip on each ride (by engagement id) and who gave it. */
    private final Map<Integer, Double> tips = new ConcurrentHashMap<>();
    private final Map<Integer, User> tippers = new ConcurrentHashMap<>();
    /** Paytm recharges sent to a user, by transfer id: whether the user took each. */
    private final Map<String, User> paytmTransfers = new ConcurrentHashMap<>();
    private final Map<String, Boolean> paytmRecharged = new ConcurrentHashMap<>();
    /** The team each ride's customer picked, by engagement id. */
    private final Map<Integer, String> t20Picks = new ConcurrentHashMap<>();

    private PingServer(int port, String cityName, String currency) throws IOException {
        this.cityName = cityName;
        this.currency = currency;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        endpoints.put("/login_using_access_token", this::loginUsingAccessToken);
        endpoints.put("/select_bid", this::selectBid);
        endpoints.put("/add_tip", this::addTip);
        endpoints.put("/remove_tip", this::removeTip);
        endpoints.put("/paytm/accept_recharge", this::acceptPaytmRecharge);
        endpoints.put("/t20/select_team", this::selectT20Team);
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

    /** Someone sends the user a Paytm recharge; the answer is its transfer id. */
    public String sendPaytmRecharge(String accessToken) {
        String transferId = String.valueOf(ids.incrementAndGet());
        paytmTransfers.put(transferId, usersByToken.get(accessToken));
        paytmRecharged.put(transferId, false);
        return transferId;
    }

    public boolean isPaytmRecharged(String transferId) {
        return paytmRecharged.getOrDefault(transferId, false);
    }

    /** The tip on the ride, 0 when none. */
    public double tipOf(int engagementId) {
        return tips.getOrDefault(engagementId, 0d);
    }

    public String t20PickOf(int engagementId) {
        return t20Picks.get(engagementId);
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

    private static int engagementId(Map<String, String> params) {
        try {
            return Integer.parseInt(params.getOrDefault("engagement_id", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private Map<String, Object> addTip(Map<String, String> params) {
        User user = user(params);
        if (user == null) {
            return answer(INVALID_ACCESS_TOKEN, "error", "Your session has expired. Please sign in again.");
        }
        int engagementId = engagementId(params);
        double amount;
        try {
            amount = Double.parseDouble(params.getOrDefault("tip_amount", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (engagementId < 0 || tippers.getOrDefault(engagementId, user) != user) {
            return answer(ACTION_FAILED, "error", "This ride can't be tipped.");
        }
        if (!(amount > 0)) {
            return answer(ACTION_FAILED, "error", "Please enter a tip above 0.");
        }
        tips.put(engagementId, amount);
        tippers.put(engagementId, user);
        return answer(ACTION_COMPLETE, "message", "A tip of " + amount + " " + currency + " is added to your ride.");
    }

    private Map<String, Object> removeTip(Map<String, String> params) {
        User user = user(params);
        if (user == null) {
            return answer(INVALID_ACCESS_TOKEN, "error", "Your session has expired. Please sign in again.");
        }
        int engagementId = engagementId(params);
        if (tippers.get(engagementId) != user) {
            return answer(ACTION_FAILED, "error", "There is no tip on this ride.");
        }
        tips.remove(engagementId);
        tippers.remove(engagementId);
        return answer(ACTION_COMPLETE, "message", "The tip is removed.");
    }

    private Map<String, Object> acceptPaytmRecharge(Map<String, String> params) {
        User user = user(params);
        if (user == null) {
            return answer(INVALID_ACCESS_TOKEN, "error", "Your session has expired. Please sign in again.");
        }
        String transferId = params.getOrDefault("transfer_id", "");
        if (paytmTransfers.get(transferId) != user || paytmRecharged.get(transferId)) {
            return answer(ACTION_FAILED, "error", "This recharge is no longer available.");
        }
        paytmRecharged.put(transferId, true);
        return answer(ACTION_COMPLETE, "message", "Your Paytm wallet is recharged.");
    }

    private Map<String, Object> selectT20Team(Map<String, String> params) {
        User user = user(params);
        if (user == null) {
            return answer(INVALID_ACCESS_TOKEN, "error", "Your session has expired. Please sign in again.");
        }
        int engagementId = engagementId(params);
        String team = params.getOrDefault("team", "");
        if (engagementId < 0 || team.isEmpty() || t20Picks.containsKey(engagementId)) {
            return answer(ACTION_FAILED, "error", "Your pick could not be taken.");
        }
        t20Picks.put(engagementId, team);
        return answer(ACTION_COMPLETE, "message", "You picked " + team + ".");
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
