/*
 * Stand-in for the app's server (the ride-hailing back end), which can't be had here: the JDK's
 * HTTP server on 127.0.0.1, its state in memory. It answers the calls the app makes with form
 * fields in and JSON out, in the app's common answer form (flag, message or error), computing each
 * answer from the request and its state. What drivers do on their own phones is driven by calls a
 * run makes to this class (e.g. placeBid).
 * It also stands in for the payment gateway (its pages under /gateway/): a billing service, so a
 * payment stays unpaid until a run's own call (payAtGateway) pays it.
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
    /** The answer flag of a payment the gateway has received. */
    static final int TELR_PAYMENT_SUCCESS = 230;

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

    /** A payment at the gateway: of a ride (its engagement id) or of an order. */
    static final class Payment {
        final String checkoutId;
        final User user;
        final String what;
        final String orderId;
        final double amount;
        boolean paid;
        boolean confirmed;

        Payment(String checkoutId, User user, String what, String orderId, double amount) {
            this.checkoutId = checkoutId;
            this.user = user;
            this.what = what;
            this.orderId = orderId;
            this.amount = amount;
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
    private final Map<String, Payment> payments = new ConcurrentHashMap<>();
    private final Map<String, Payment> lastPayments = new ConcurrentHashMap<>();

    private PingServer(int port, String cityName, String currency) throws IOException {
        this.cityName = cityName;
        this.currency = currency;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        endpoints.put("/login_using_access_token", this::loginUsingAccessToken);
        endpoints.put("/select_bid", this::selectBid);
        endpoints.put("/thiwani/initiate_end_payment", this::initiateEndPayment);
        endpoints.put("/thiwani/menus/pay_for_order", params -> payForOrder(params, "menus order"));
        endpoints.put("/thiwani/feed/pay_for_order", params -> payForOrder(params, "feed order"));
        endpoints.put("/thiwani/payment_callback", this::paymentCallback);
        http.createContext("/gateway/", this::gatewayPage);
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

    /** The user pays at the payment gateway (only a run's own call does this). */
    public void payAtGateway(String checkoutId) {
        payments.get(checkoutId).paid = true;
    }

    /** The last payment started for a ride's engagement id or an order id, as "what amount state"; null if none. */
    public String paymentOf(String orderId) {
        Payment last = lastPayments.get(orderId);
        return last == null ? null : last.what + " " + last.amount
                + (last.confirmed ? " confirmed" : last.paid ? " paid" : " unpaid");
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

    private Map<String, Object> startPayment(User user, String what, String orderId, double amount) {
        Payment payment = new Payment(String.valueOf(ids.incrementAndGet()), user, what, orderId, amount);
        payments.put(payment.checkoutId, payment);
        lastPayments.put(orderId, payment);
        Map<String, Object> paymentObject = new LinkedHashMap<>();
        paymentObject.put("amount", amount);
        paymentObject.put("checkout_id", payment.checkoutId);
        paymentObject.put("payment_url", url() + "/gateway/pay?checkout_id=" + payment.checkoutId);
        paymentObject.put("currency", currency);
        Map<String, Object> answer = answer(ACTION_COMPLETE, "message", "Pay " + amount + " " + currency);
        answer.put("data", Map.of("payment_object", paymentObject));
        return answer;
    }

    /** Pays the fare of a ride: the accepted bid with that engagement id. */
    private Map<String, Object> initiateEndPayment(Map<String, String> params) {
        Bid bid;
        try {
            bid = bids.get(Integer.parseInt(params.getOrDefault("engagement_id", "")));
        } catch (NumberFormatException e) {
            bid = null;
        }
        if (bid == null || !bid.accepted) {
            return answer(ACTION_FAILED, "error", "There is no ride to pay for.");
        }
        return startPayment(bid.user, "ride", String.valueOf(bid.engagementId), bid.value);
    }

    private Map<String, Object> payForOrder(Map<String, String> params, String what) {
        User user = user(params);
        if (user == null) {
            return answer(INVALID_ACCESS_TOKEN, "error", "Your session has expired. Please sign in again.");
        }
        double amount;
        try {
            amount = Double.parseDouble(params.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0 || params.getOrDefault("order_id", "").isEmpty()) {
            return answer(ACTION_FAILED, "error", "There is no order to pay for.");
        }
        return startPayment(user, what, params.get("order_id"), amount);
    }

    /** The app asks whether the gateway received the payment. */
    private Map<String, Object> paymentCallback(Map<String, String> params) {
        User user = user(params);
        if (user == null) {
            return answer(INVALID_ACCESS_TOKEN, "error", "Your session has expired. Please sign in again.");
        }
        Payment payment = payments.get(params.getOrDefault("checkout_id", ""));
        if (payment == null || payment.user != user || !payment.paid) {
            return answer(ACTION_FAILED, "error", "The payment was not received.");
        }
        payment.confirmed = true;
        return answer(TELR_PAYMENT_SUCCESS, "message", "Payment of " + payment.amount + " " + currency + " received.");
    }

    /**
     * The payment gateway's pages. /gateway/pay shows what is due and looks again every 5 s until
     * the payment is made; then it sends the browser to /gateway/return with status=paid.
     */
    private void gatewayPage(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Payment payment = payments.get(parseForm(query == null ? "" : query).getOrDefault("checkout_id", ""));
        boolean payPage = exchange.getRequestURI().getPath().equals("/gateway/pay");
        int status = 200;
        String text;
        String head = "";
        if (payment == null) {
            status = 404;
            text = "No such payment.";
        } else if (payPage && payment.paid) {
            exchange.getResponseHeaders().set("Location",
                    url() + "/gateway/return?status=paid&checkout_id=" + payment.checkoutId);
            status = 302;
            text = "Paid.";
        } else if (payPage) {
            head = "<meta http-equiv=\"refresh\" content=\"5\">";
            text = "Amount due: " + payment.amount + " " + currency + ". Waiting for the payment.";
        } else {
            text = payment.paid ? "Payment received." : "Not paid.";
        }
        byte[] bytes = ("<html><head>" + head + "<title>Payment</title></head><body><p>" + text + "</p></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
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
