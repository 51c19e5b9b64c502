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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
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
    /** The answer flag of a payment the gateway has received. */
    static final int TELR_PAYMENT_SUCCESS = 230;
    /** A scheduled ride is looked at for a driver from this long before its pickup time. */
    static final long SCHEDULE_PROCESS_BEFORE_MS = 30 * 60 * 1000;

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

        // Referrals: the user's own code, who referred them and when they signed up.
        User referredBy;
        long signedUpAt = System.currentTimeMillis();

        String referralCode() {
            String letters = name.toUpperCase().replaceAll("[^A-Z]", "");
            return letters.substring(0, Math.min(4, letters.length())) + id;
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

    static final class ScheduledRide {
        final int id;
        final User user;
        final String pickupAddress;
        final String dropAddress;
        final String vehicleName;
        final long pickupTime;

        ScheduledRide(int id, User user, String pickupAddress, String dropAddress, String vehicleName, long pickupTime) {
            this.id = id;
            this.user = user;
            this.pickupAddress = pickupAddress;
            this.dropAddress = dropAddress;
            this.vehicleName = vehicleName;
            this.pickupTime = pickupTime;
        }
    }

    /** A page of the tutorial of a section, shown within a radius of a point. */
    static final class TutorialPage {
        final int section;
        final double latitude;
        final double longitude;
        final double radiusKm;
        final String title;
        final String text;

        TutorialPage(int section, double latitude, double longitude, double radiusKm, String title, String text) {
            this.section = section;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radiusKm = radiusKm;
            this.title = title;
            this.text = text;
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
    private final Map<String, Payment> payments = new ConcurrentHashMap<>();
    private final Map<String, Payment> lastPayments = new ConcurrentHashMap<>();
    /** Drivers whom users referred, by phone number. */
    private final Map<String, User> referredDrivers = new ConcurrentHashMap<>();
    /** The leaderboard lists this many users; the user's own rank comes besides. */
    static final int LEADERBOARD_SIZE = 5;
    static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private final List<ScheduledRide> scheduledRides = new CopyOnWriteArrayList<>();
    private final List<TutorialPage> tutorialPages = new CopyOnWriteArrayList<>();
    /** The tip on each ride (by engagement id) and who gave it. */
    private final Map<Integer, Double> tips = new ConcurrentHashMap<>();
    private final Map<Integer, User> tippers = new ConcurrentHashMap<>();
    /** Paytm recharges sent to a user, by transfer id: whether the user took each. */
    private final Map<String, User> paytmTransfers = new ConcurrentHashMap<>();
    private final Map<String, Boolean> paytmRecharged = new ConcurrentHashMap<>();
    /** The team each ride's customer picked, by engagement id. */
    private final Map<Integer, String> t20Picks = new ConcurrentHashMap<>();
    private final List<Place> places = new CopyOnWriteArrayList<>();
    private final Map<String, double[]> customerLocations = new ConcurrentHashMap<>();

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
        endpoints.put("/get_leaderboard_info", this::leaderboard);
        endpoints.put("/refer_driver", this::referDriver);
        endpoints.put("/get_scheduled_rides", this::getScheduledRides);
        endpoints.put("/get_tutorial_data", this::getTutorialData);
        endpoints.put("/add_tip", this::addTip);
        endpoints.put("/remove_tip", this::removeTip);
        endpoints.put("/paytm/accept_recharge", this::acceptPaytmRecharge);
        endpoints.put("/t20/select_team", this::selectT20Team);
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

    /** A user who signed up with another's referral code at the given time (epoch ms). */
    public String addReferredUser(String name, String phone, String referralCode, long signedUpAt) {
        String accessToken = addUser(name, phone);
        User user = usersByToken.get(accessToken);
        for (User referrer : usersByToken.values()) {
            if (referrer.referralCode().equalsIgnoreCase(referralCode)) {
                user.referredBy = referrer;
            }
        }
        user.signedUpAt = signedUpAt;
        return accessToken;
    }

    public String referralCode(String accessToken) {
        return usersByToken.get(accessToken).referralCode();
    }

    public boolean isDriverReferred(String phone) {
        return referredDrivers.containsKey(phone);
    }

    /** The user schedules a ride for the given time (ms since 1970); the answer is its id. */
    public int scheduleRide(String accessToken, String pickupAddress, String dropAddress, String vehicleName, long pickupTime) {
        ScheduledRide ride = new ScheduledRide(ids.incrementAndGet(), usersByToken.get(accessToken), pickupAddress,
                dropAddress, vehicleName, pickupTime);
        scheduledRides.add(ride);
        return ride.id;
    }

    /** The operator adds a tutorial page for a section, shown within radiusKm of the point. */
    public void addTutorialPage(int section, double latitude, double longitude, double radiusKm, String title, String text) {
        tutorialPages.add(new TutorialPage(section, latitude, longitude, radiusKm, title, text));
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
        userData.put("referral_code", user.referralCode());
        userData.put("short_message", "Share your code " + user.referralCode()
                + " with friends: each sign-up with it moves you up the leaderboard.");
        userData.put("details_message", "<b>How it works</b><br/>1. Share your code.<br/>"
                + "2. A friend signs up with it.<br/>3. That counts as one download for you.");
        userData.put("sharing_message", "Ride with Ping: sign up with my code " + user.referralCode() + ".");
        userData.put("logo_url", "");
        userData.put("referral_leaderboard_enabled", 1);
        userData.put("refer_driver_enabled", 1);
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

    /**
     * Daily (last 24 h) and weekly (last 7 days) ranks by downloads: sign-ups with each user's
     * code. All users here are in the server's one city, so the local board is the global one.
     */
    private Map<String, Object> leaderboard(Map<String, String> params) {
        User user = user(params);
        if (user == null) {
            return answer(INVALID_ACCESS_TOKEN, "error", "Your session has expired. Please sign in again.");
        }
        long now = System.currentTimeMillis();
        Map<String, Object> board = new LinkedHashMap<>();
        board.put("daily", ranks(user, now - DAY_MILLIS));
        board.put("weekly", ranks(user, now - 7 * DAY_MILLIS));
        Map<String, Object> answer = answer(ACTION_COMPLETE, "message", "Leaderboard");
        answer.put("local", board);
        answer.put("global", board);
        return answer;
    }

    /** The top users by downloads since the given time (ties: the earlier sign-up first), and the user's own rank (-1: none). */
    private Map<String, Object> ranks(User user, long since) {
        Map<User, Integer> downloads = new HashMap<>();
        for (User referred : usersByToken.values()) {
            if (referred.referredBy != null && referred.signedUpAt >= since) {
                downloads.merge(referred.referredBy, 1, Integer::sum);
            }
        }
        List<User> ranked = new ArrayList<>(downloads.keySet());
        ranked.sort(Comparator.comparing((User u) -> -downloads.get(u)).thenComparingInt(u -> u.id));
        List<Map<String, Object>> ranklist = new ArrayList<>();
        for (int i = 0; i < Math.min(LEADERBOARD_SIZE, ranked.size()); i++) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("rank", i + 1);
            entry.put("downloads", downloads.get(ranked.get(i)));
            entry.put("user_name", ranked.get(i).name);
            ranklist.add(entry);
        }
        Map<String, Object> userinfo = new LinkedHashMap<>();
        userinfo.put("rank", ranked.contains(user) ? ranked.indexOf(user) + 1 : -1);
        userinfo.put("downloads", downloads.getOrDefault(user, 0));
        Map<String, Object> ranks = new LinkedHashMap<>();
        ranks.put("ranklist", ranklist);
        ranks.put("userinfo", userinfo);
        return ranks;
    }

    private Map<String, Object> referDriver(Map<String, String> params) {
        User user = user(params);
        if (user == null) {
            return answer(INVALID_ACCESS_TOKEN, "error", "Your session has expired. Please sign in again.");
        }
        String name = params.getOrDefault("driver_name", "").trim();
        String phone = params.getOrDefault("driver_phone_no", "").replaceAll("[^+0-9]", "");
        if (name.isEmpty() || phone.length() < 6) {
            return answer(ACTION_FAILED, "error", "Please enter the driver's name and phone number.");
        }
        if (referredDrivers.putIfAbsent(phone, user) != null) {
            return answer(ACTION_FAILED, "error", "This driver has already been referred.");
        }
        return answer(ACTION_COMPLETE, "message", "Thank you! We will get in touch with " + name + ".");
    }

    /**
     * The user's scheduled rides, soonest first. Status: 0 scheduled (modifiable), 1 in progress
     * (a driver is looked for, from SCHEDULE_PROCESS_BEFORE_MS before pickup), 2 processed (the
     * pickup time has come).
     */
    private Map<String, Object> getScheduledRides(Map<String, String> params) {
        User user = user(params);
        if (user == null) {
            return answer(INVALID_ACCESS_TOKEN, "error", "Your session has expired. Please sign in again.");
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        List<Map<String, Object>> rides = new ArrayList<>();
        scheduledRides.stream().filter(r -> r.user == user).sorted((a, b) -> Long.compare(a.pickupTime, b.pickupTime))
                .forEach(r -> {
                    int status = r.pickupTime - now > SCHEDULE_PROCESS_BEFORE_MS ? 0 : r.pickupTime > now ? 1 : 2;
                    Map<String, Object> ride = new LinkedHashMap<>();
                    ride.put("pickup_id", String.valueOf(r.id));
                    ride.put("pickup_location_address", r.pickupAddress);
                    ride.put("drop_location_address", r.dropAddress);
                    ride.put("vehicle_name", r.vehicleName);
                    ride.put("pickup_time", utc.format(new Date(r.pickupTime)));
                    ride.put("modifiable", status == 0 ? 1 : 0);
                    ride.put("status", status);
                    rides.add(ride);
                });
        Map<String, Object> answer = answer(ACTION_COMPLETE, "message", rides.size() + " scheduled rides");
        answer.put("data", rides);
        return answer;
    }

    /** The pages of the requested section whose area holds the requested point. */
    private Map<String, Object> getTutorialData(Map<String, String> params) {
        List<Map<String, Object>> pages = new ArrayList<>();
        try {
            int section = Integer.parseInt(params.getOrDefault("section", ""));
            double latitude = Double.parseDouble(params.getOrDefault("latitude", ""));
            double longitude = Double.parseDouble(params.getOrDefault("longitude", ""));
            for (TutorialPage page : tutorialPages) {
                if (page.section == section && distanceKm(latitude, longitude, page.latitude, page.longitude) <= page.radiusKm) {
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("title", page.title);
                    info.put("text", page.text);
                    pages.add(info);
                }
            }
        } catch (NumberFormatException e) {
            return answer(ACTION_FAILED, "error", "Give the section and the point.");
        }
        Map<String, Object> answer = answer(ACTION_COMPLETE, "message", pages.size() + " pages");
        answer.put("data", pages);
        return answer;
    }

    /** Great-circle distance. */
    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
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
