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

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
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
import java.util.ArrayList;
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

import javax.imageio.ImageIO;

public class PingServer {

    /** The answer flags of the app's protocol. */
    static final int ACTION_COMPLETE = 200;
    static final int ACTION_FAILED = 400;
    static final int INVALID_ACCESS_TOKEN = 401;
    /** The payment option number of cash. */
    static final int PAYMENT_CASH = 1;
    /** A driver who takes cash and online payments (DriverInfo.PaymentMethod.BOTH). */
    static final int PAYMENT_BOTH = 2;
    /** The one operator whose drivers and vehicle types the stand-in has. */
    static final int OPERATOR_ID = 1;
    /** The answer flag of a payment the gateway has received. */
    static final int TELR_PAYMENT_SUCCESS = 230;
    /** A scheduled ride is looked at for a driver from this long before its pickup time. */
    static final long SCHEDULE_PROCESS_BEFORE_MS = 30 * 60 * 1000;
    /** The size of the campaigns' images. */
    static final int CAMPAIGN_IMAGE_WIDTH = 300, CAMPAIGN_IMAGE_HEIGHT = 200;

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
    /** The tutorial section of tolls on the way, which the home screen's banner opens. */
    private static final int TOLL_TUTORIAL = 10;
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
        http.createContext("/images/", this::campaignImage);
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
        // the home screen's calls
        endpoints.put("/find_a_driver", this::findADriver);
        endpoints.put("/get_fare_estimate", this::fareEstimate);
        endpoints.put("/maps/directions", this::directions);
        endpoints.put("/maps/geocode", this::geocode);
        endpoints.put("/request_ride", this::requestRide);
        endpoints.put("/schedule_ride", this::scheduleRideRequest);
        endpoints.put("/cancel_the_request", this::cancelRequest);
        endpoints.put("/get_current_user_status", this::userStatus);
        endpoints.put("/get_driver_current_location", this::driverLocation);
        endpoints.put("/get_ongoing_ride_path", this::ridePath);
        endpoints.put("/add_drop_location", this::addDropLocation);
        endpoints.put("/rate_the_driver", params -> rate(params, true));
        endpoints.put("/skip_rating_by_customer", params -> rate(params, false));
        endpoints.put("/get_ride_summary", this::rideSummary);
        endpoints.put("/payment/initiate_ride_end_payment", this::rideEndPayment);
        endpoints.put("/rentals/update_lock_status", this::updateLockStatus);
        endpoints.put("/rentals/get_lock_status", this::lockStatus);
        endpoints.put("/get_wallet_balance", this::walletBalance);
        endpoints.put("/fetch_user_address", this::savedPlaces);
        endpoints.put("/avail_campaign", params -> campaign(params, true));
        endpoints.put("/cancel_campaign", params -> campaign(params, false));
        endpoints.put("/emergency/disable", this::disableEmergency);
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
        // the home screen's settings: this server serves rides only; its places are the landmarks shown
        userData.put("services_enabled", List.of(1));
        userData.put("pokestop_enabled", places.isEmpty() ? 0 : 1);
        userData.put("emergency_contacts", emergencyContacts.getOrDefault(user, List.of()));
        answer.put("user_data", userData);
        Map<String, Object> autos = new LinkedHashMap<>();
        autos.put("city_name", cityName);
        autos.put("currency", currency);
        autos.put("customer_bid_increment", BID_STEP);
        autos.put("schedule_enabled", serviceTypes.stream().anyMatch(type -> type.get("schedule_available").equals(1)) ? 1 : 0);
        // rides may be shared (the city has a pool ride type): the driver may be tipped
        autos.put("shared_ride", regions.values().stream().anyMatch(region -> region.rideType == 2) ? 1 : 0);
        autos.put("referral_text", "Invite friends with your code " + user.referralCode());
        autos.put("referral_sub_text", "Each friend who rides with it moves you up the leaderboard.");
        List<Map<String, Object>> cityRegions = new ArrayList<>();
        for (Region region : regions.values()) {
            cityRegions.add(regionJson(region, 0, 0));
        }
        autos.put("regions", cityRegions);
        // a ride's pickup or drop that isn't among the user's saved places is offered to be saved
        autos.put("customer_show_save_location_dialog", 1);
        // the banner names the city's toll tutorial (the section the home screen's banner opens), if it has pages
        for (TutorialPage page : tutorialPages) {
            if (page.section == TOLL_TUTORIAL && !autos.containsKey("customer_tutorial_banner_text")) {
                autos.put("customer_tutorial_banner_text", page.title);
            }
        }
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
        assignBidder(bid);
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
            // or an ended ride, for what is left to pay
            synchronized (this) {
                Ride ride = ride(engagementId(params));
                if (ride != null && ride.status == RideStatus.ENDED && toPay(ride) > 0) {
                    return startPayment(ride.user, "ride", String.valueOf(ride.engagementId), toPay(ride));
                }
            }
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
        synchronized (this) {
            Ride ride = payment.what.equals("ride") ? ride(Integer.parseInt(payment.orderId)) : null;
            if (ride != null) {
                ride.paid = true;
            }
        }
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

    /** A campaign's image (/images/campaign_ID.png): a plain placeholder, the campaign's own colour. */
    private void campaignImage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int id = Integer.parseInt(path.replaceAll("\\D", ""));
        BufferedImage image = new BufferedImage(CAMPAIGN_IMAGE_WIDTH, CAMPAIGN_IMAGE_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((id * 0.13f) % 1, 0.6f, 0.9f));
        graphics.fillRect(0, 0, CAMPAIGN_IMAGE_WIDTH, CAMPAIGN_IMAGE_HEIGHT);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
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

    // ---- the home screen: drivers, regions, requests and rides, wallet, saved places, campaigns ----

    static final int RIDE_ACCEPTED = 210;
    static final int RIDE_ARRIVED = 211;
    static final int RIDE_STARTED = 212;
    static final int RIDE_ENDED = 213;
    static final int DRIVER_LOCATION = 220;
    static final int RIDE_PATH_INFO_SUCCESS = 221;
    /** The bike-lock states (the app's GpsLockStatus ordinals). */
    static final int LOCK = 0, UNLOCK = 1, REQ_LOCK = 2, REQ_UNLOCK = 3, REQ_END_RIDE_LOCK = 4, END_RIDE_LOCK = 5;
    /** Drivers farther than this from a pickup are not offered. */
    static final double SEARCH_RADIUS_KM = 5;
    /** A pickup this close to a fixed pickup point moves onto it. */
    static final double PICKUP_SNAP_METRES = 100;
    /** The ride type of bike rentals (their lock is reported with the ride). */
    static final int BIKE_RENTAL = 3;
    /** The speed that ETAs and route durations assume. */
    static final double CITY_SPEED_KMH = 25;

    enum RideStatus { ASSIGNING, ACCEPTED, ARRIVED, STARTED, ENDED, CANCELLED }

    /** A ride type the city offers, with its fare: fixed part, per km after the first km, per minute. */
    static final class Region {
        final int id;
        final String name;
        final int rideType;
        final double fareFixed, farePerKm, farePerMin;
        /** The fares of its packages (rentals), package ids counting from 1. */
        final List<Double> packages = new ArrayList<>();

        Region(int id, String name, int rideType, double fareFixed, double farePerKm, double farePerMin) {
            this.id = id;
            this.name = name;
            this.rideType = rideType;
            this.fareFixed = fareFixed;
            this.farePerKm = farePerKm;
            this.farePerMin = farePerMin;
        }

        double fare(double km, double minutes, double factor) {
            double[] parts = fareParts(km, minutes, factor);
            return Math.round(parts[0] + parts[1] + parts[2]);
        }

        /** The parts the fare is made of: the fixed part, the km after the first, the minutes. */
        double[] fareParts(double km, double minutes, double factor) {
            return new double[]{fareFixed * factor, farePerKm * Math.max(0, km - 1) * factor, farePerMin * minutes * factor};
        }
    }

    static final class Driver {
        final int id;
        final String name, phone, carNumber;
        final Region region;
        double lat, lng, ratingSum = 4.5;
        int ratings = 1;
        Ride ride;

        Driver(int id, String name, String phone, String carNumber, Region region, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.phone = phone;
            this.carNumber = carNumber;
            this.region = region;
            this.lat = lat;
            this.lng = lng;
        }
    }

    static final class Ride {
        final int sessionId, engagementId;
        final User user;
        final Region region;
        final double pickupLat, pickupLng;
        double dropLat, dropLng, km, fare, bidFare, offeredFare;
        String dropAddress = "";
        Campaign coupon;
        /** An ended ride's fare parts (fixed, distance, time) and what its coupon took off. */
        double[] fareParts = new double[3];
        double discount;
        Driver driver;
        RideStatus status = RideStatus.ASSIGNING;
        long startMillis, endMillis, acceptedMillis;
        boolean rated, paid, emergency, lockFailed;
        int lockStatus = UNLOCK;
        int packageId;
        /** The payment option the request was made with. */
        int paymentMode = PAYMENT_CASH;
        final List<double[]> path = new ArrayList<>();

        Ride(int sessionId, int engagementId, User user, Region region, double pickupLat, double pickupLng) {
            this.sessionId = sessionId;
            this.engagementId = engagementId;
            this.user = user;
            this.region = region;
            this.pickupLat = pickupLat;
            this.pickupLng = pickupLng;
        }
    }

    /** A campaign offered on the map: a discount the user may avail once. */
    static final class Campaign {
        final int id;
        final String text;
        final double discount;

        Campaign(int id, String text, double discount) {
            this.id = id;
            this.text = text;
            this.discount = discount;
        }
    }

    private final Map<Integer, Region> regions = new LinkedHashMap<>();
    private final Map<Integer, Driver> drivers = new ConcurrentHashMap<>();
    private final List<Ride> rides = new ArrayList<>();
    private final Map<User, Double> wallets = new ConcurrentHashMap<>();
    private final Map<User, List<Map<String, Object>>> savedPlaces = new ConcurrentHashMap<>();
    private final Map<User, List<String>> emergencyContacts = new ConcurrentHashMap<>();
    private final Map<String, double[]> landmarks = new LinkedHashMap<>();
    private final List<Campaign> campaigns = new ArrayList<>();
    private final Map<User, Campaign> availedCampaigns = new ConcurrentHashMap<>();
    private final Map<String, double[]> pickupPoints = new LinkedHashMap<>();
    /** The coupons each user holds (a discount off one ride each). */
    private final Map<User, List<Campaign>> coupons = new ConcurrentHashMap<>();
    private volatile double fareFactor = 1;
    /** What every fare of the city carries besides the ride: a convenience charge and a toll. */
    private volatile double convenienceCharge, tollCharge;
    /** The ride types (region ids) that take requests only with a drop; pool rides always need one. */
    private final java.util.Set<Integer> dropRequired = ConcurrentHashMap.newKeySet();
    /** How long drivers may bid on a request; 0: no bidding. */
    private volatile int bidSeconds;
    /** The step by which the customer raises or lowers an offered fare. */
    private static final String BID_STEP = "10";
    /** The kinds of booking offered (service types), each as its answer; none: the app's own default. */
    private final List<Map<String, Object>> serviceTypes = new CopyOnWriteArrayList<>();
    private volatile boolean vehicleTabs;
    /** How long after a driver accepts the customer may cancel without charges. */
    private volatile int freeCancelSeconds = 300;
    /** The stations where rented bikes are left: name to point. */
    private final Map<String, double[]> stations = new LinkedHashMap<>();

    {
        regions.put(1, new Region(1, "Auto", 1, 25, 10, 1));
        regions.put(2, new Region(2, "Pool", 2, 15, 7, 0.5));
        regions.put(3, new Region(3, "Bike", 3, 10, 3, 1));
    }

    /** A driver of the region's vehicles comes online at a point; the answer is their id. */
    public int addDriver(String name, int regionId, double lat, double lng) {
        int id = ids.incrementAndGet();
        drivers.put(id, new Driver(id, name, "+91980" + id, "CH01 " + id, regions.get(regionId), lat, lng));
        return id;
    }

    /** A named place that addresses are given from. */
    public void addLandmark(String name, double lat, double lng) {
        landmarks.put(name, new double[]{lat, lng});
    }

    /** A fixed pickup point (e.g. a gate of a station) that is offered to pickups within a km. */
    public void addPickupPoint(String text, double lat, double lng) {
        pickupPoints.put(text, new double[]{lat, lng});
    }

    /** A coupon the user holds: money off one ride, used up when that ride ends; the answer is its id. */
    public int addCoupon(String accessToken, String title, double discount) {
        Campaign coupon = new Campaign(ids.incrementAndGet(), title, discount);
        coupons.computeIfAbsent(usersByToken.get(accessToken), u -> new ArrayList<>()).add(coupon);
        return coupon.id;
    }

    /** A place the user saved (on the add-place screen). */
    public void addSavedPlace(String accessToken, String name, String address, double lat, double lng) {
        Map<String, Object> place = new LinkedHashMap<>();
        place.put("type", name);
        place.put("addr", address);
        place.put("lat", lat);
        place.put("lng", lng);
        savedPlaces.computeIfAbsent(usersByToken.get(accessToken), u -> new ArrayList<>()).add(place);
    }

    /** A phone number the user named to be told in an emergency. */
    public void addEmergencyContact(String accessToken, String phone) {
        emergencyContacts.computeIfAbsent(usersByToken.get(accessToken), u -> new ArrayList<>()).add(phone);
    }

    /** Money the user added to their wallet (paid through a gateway outside the app). */
    public void addWalletMoney(String accessToken, double amount) {
        wallets.merge(usersByToken.get(accessToken), amount, Double::sum);
    }

    public int addCampaign(String text, double discount) {
        Campaign campaign = new Campaign(ids.incrementAndGet(), text, discount);
        synchronized (campaigns) {
            campaigns.add(campaign);
        }
        return campaign.id;
    }

    /** The city offers another ride type (e.g. rentals: 4, outstation: 5); the answer is its region id. */
    public synchronized int addRegion(String name, int rideType, double fareFixed, double farePerKm, double farePerMin) {
        int id = regions.size() + 1;
        regions.put(id, new Region(id, name, rideType, fareFixed, farePerKm, farePerMin));
        return id;
    }

    /** A package (e.g. hours of a rental) of a region at a fixed fare; the answer is its id. */
    public synchronized int addPackage(int regionId, double fare) {
        regions.get(regionId).packages.add(fare);
        return regions.get(regionId).packages.size();
    }

    /** A kind of booking (service type) covering the given ride types; schedulable: it can be booked ahead. */
    public void addServiceType(String name, String description, boolean schedulable, Integer... rideTypes) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("name", name);
        json.put("description", description);
        json.put("service_type", serviceTypes.size() + 1);
        json.put("supported_ride_types", List.of(rideTypes));
        json.put("supported_service_types", List.of(rideTypes));
        json.put("schedule_available", schedulable ? 1 : 0);
        serviceTypes.add(json);
    }

    /** The user's scheduled rides, soonest first, each as "vehicle, pickup to drop, at HH:mm" (local time). */
    public List<String> scheduledRides(String accessToken) {
        User user = usersByToken.get(accessToken);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        List<String> rides = new ArrayList<>();
        scheduledRides.stream().filter(r -> r.user == user).sorted((a, b) -> Long.compare(a.pickupTime, b.pickupTime))
                .forEach(r -> rides.add(r.vehicleName + ", " + r.pickupAddress + " to " + r.dropAddress
                        + ", at " + time.format(new Date(r.pickupTime))));
        return rides;
    }

    /** The confirm screen offers the ride types as tabs. */
    public void setVehicleTabs(boolean vehicleTabs) {
        this.vehicleTabs = vehicleTabs;
    }

    /** A rental bike stands at a point; its QR code carries its number. The answer is its id. */
    public int addBike(String number, double lat, double lng) {
        int id = ids.incrementAndGet();
        drivers.put(id, new Driver(id, "Bike " + number, number, number, regions.get(BIKE_RENTAL), lat, lng));
        return id;
    }

    /** A station where rented bikes are left. */
    public void addStation(String name, double lat, double lng) {
        stations.put(name, new double[]{lat, lng});
    }

    /** The user rented the bike with this number earlier (scanned its code); the answer is the engagement id. */
    public int addRental(String accessToken, String bikeNumber) {
        return (int) requestRide(Map.of("access_token", accessToken, "region_id", "" + BIKE_RENTAL,
                "latitude", "" + 0, "longitude", "" + 0, "qr_code", bikeNumber)).get("engagement_id");
    }

    /** Drivers bid on requests for this many seconds (0: they don't). */
    public void setBidSeconds(int bidSeconds) {
        this.bidSeconds = bidSeconds;
    }

    /** The customer may cancel without charges for this long after a driver accepts. */
    public void setFreeCancelSeconds(int freeCancelSeconds) {
        this.freeCancelSeconds = freeCancelSeconds;
    }

    /** The ride type takes requests only with a drop (required) or without one too. */
    public void setDropRequired(int regionId, boolean required) {
        if (required) {
            dropRequired.add(regionId);
        } else {
            dropRequired.remove(regionId);
        }
    }

    /** Every fare estimate includes a convenience charge and the toll of the city's roads. */
    public void setExtraCharges(double convenienceCharge, double tollCharge) {
        this.convenienceCharge = convenienceCharge;
        this.tollCharge = tollCharge;
    }

    /** Demand is high: every fare is multiplied by the factor. */
    public void setFareFactor(double fareFactor) {
        this.fareFactor = fareFactor;
    }

    /** The user's session ends on the server (signed out elsewhere): their access token is no longer known. */
    public void expireSession(String accessToken) {
        usersByToken.remove(accessToken);
    }

    /** A request the user made earlier (on the confirm button) at a point; the answer is its session id. */
    public int addRequest(String accessToken, int regionId, double lat, double lng) {
        return (int) requestRide(Map.of("access_token", accessToken, "region_id", "" + regionId,
                "latitude", "" + lat, "longitude", "" + lng)).get("session_id");
    }

    /** The same, with a coupon the user holds (addCoupon) applied. */
    public int addRequest(String accessToken, int regionId, double lat, double lng, int paymentMode, int couponId) {
        return (int) requestRide(Map.of("access_token", accessToken, "region_id", "" + regionId, "latitude", "" + lat,
                "longitude", "" + lng, "preferred_payment_mode", "" + paymentMode, "coupon_to_apply", "" + couponId)).get("session_id");
    }

    /** The same, to be paid with the given payment option (e.g. 7: online, at the gateway). */
    public int addRequest(String accessToken, int regionId, double lat, double lng, int paymentMode) {
        return (int) requestRide(Map.of("access_token", accessToken, "region_id", "" + regionId, "latitude", "" + lat,
                "longitude", "" + lng, "preferred_payment_mode", "" + paymentMode)).get("session_id");
    }

    /** The driver accepts the oldest request of their region; the answer is its engagement id, or -1. */
    public synchronized int acceptRequest(int driverId) {
        Driver driver = drivers.get(driverId);
        for (Ride ride : rides) {
            if (ride.status == RideStatus.ASSIGNING && ride.region == driver.region && driver.ride == null) {
                ride.driver = driver;
                ride.status = RideStatus.ACCEPTED;
                ride.acceptedMillis = System.currentTimeMillis();
                driver.ride = ride;
                return ride.engagementId;
            }
        }
        return -1;
    }

    /** The driver's phone reports a new position; during a ride it adds to the ride's path. */
    public synchronized void moveDriver(int driverId, double lat, double lng) {
        Driver driver = drivers.get(driverId);
        Ride ride = driver.ride;
        if (ride != null && ride.status == RideStatus.STARTED) {
            ride.path.add(new double[]{ids.incrementAndGet(), driver.lat, driver.lng, lat, lng});
            ride.km += km(driver.lat, driver.lng, lat, lng);
        }
        driver.lat = lat;
        driver.lng = lng;
    }

    public synchronized void arrive(int driverId) {
        advance(driverId, RideStatus.ACCEPTED, RideStatus.ARRIVED);
    }

    public synchronized void startRide(int driverId) {
        advance(driverId, RideStatus.ARRIVED, RideStatus.STARTED).startMillis = System.currentTimeMillis();
    }

    /**
     * Ends the ride where the driver is; the fare is the selected bid, or else comes from the
     * distance driven and the time taken.
     */
    public synchronized double endRide(int driverId) {
        Ride ride = advance(driverId, RideStatus.STARTED, RideStatus.ENDED);
        ride.endMillis = System.currentTimeMillis();
        ride.dropLat = ride.driver.lat;
        ride.dropLng = ride.driver.lng;
        double minutes = (ride.endMillis - ride.startMillis) / 60000.0;
        ride.fare = ride.bidFare > 0 ? ride.bidFare : ride.region.fare(ride.km, minutes, fareFactor);
        ride.fareParts = ride.bidFare > 0 ? new double[]{ride.bidFare, 0, 0} : ride.region.fareParts(ride.km, minutes, fareFactor);
        if (ride.coupon != null) {
            ride.discount = Math.min(ride.fare, ride.coupon.discount);
            ride.fare -= ride.discount;
            coupons.get(ride.user).remove(ride.coupon);
        }
        ride.driver.ride = null;
        return ride.fare;
    }

    /** The user's pending request (still looking for a driver) as "region name, pickup[, coupon title]", or null. */
    public synchronized String pendingRequest(String accessToken) {
        Ride ride = currentRide(usersByToken.get(accessToken));
        return ride == null || ride.status != RideStatus.ASSIGNING ? null
                : ride.region.name + (ride.packageId > 0 ? " package " + ride.packageId : "") + ", " + ride.pickupLat + "," + ride.pickupLng + (ride.coupon == null ? "" : ", " + ride.coupon.text);
    }

    /** The fare the user offered drivers with their pending request (0 if none); -1 without a pending request. */
    public synchronized double offeredFare(String accessToken) {
        Ride ride = currentRide(usersByToken.get(accessToken));
        return ride == null || ride.status != RideStatus.ASSIGNING ? -1 : ride.offeredFare;
    }

    /** No driver took the user's pending request in time: it ends unanswered (the app is told by push). */
    public synchronized void noDriverAccepts(String accessToken) {
        currentRide(usersByToken.get(accessToken)).status = RideStatus.CANCELLED;
    }

    /** The rented bike's lock reports that it closed (ending the rental's lock if asked) or opened. */
    public synchronized void bikeLocked(int engagementId, boolean locked) {
        Ride ride = ride(engagementId);
        ride.lockStatus = !locked ? UNLOCK : ride.lockStatus == REQ_END_RIDE_LOCK ? END_RIDE_LOCK : LOCK;
        if (ride.lockStatus == END_RIDE_LOCK) {
            endRide(ride.driver.id);
        }
    }

    /** The rented bike's lock did not do what was asked: it stays open, and its status asked fails until the next ask. */
    public synchronized void bikeLockFailed(int engagementId) {
        Ride ride = ride(engagementId);
        ride.lockStatus = UNLOCK;
        ride.lockFailed = true;
    }

    public synchronized boolean isEmergency(int engagementId) {
        return ride(engagementId).emergency;
    }

    public synchronized boolean isRated(int engagementId) {
        return ride(engagementId).rated;
    }

    /** Emergency mode turned on (by the emergency screen). */
    public synchronized void setEmergency(int engagementId) {
        ride(engagementId).emergency = true;
    }

    /** The driver (by name) whose bid was selected takes the user's pending request at the bid's fare. */
    private synchronized void assignBidder(Bid bid) {
        Ride ride = currentRide(bid.user);
        for (Driver driver : drivers.values()) {
            if (ride != null && ride.status == RideStatus.ASSIGNING && driver.ride == null && driver.name.equals(bid.driverName)) {
                ride.driver = driver;
                ride.status = RideStatus.ACCEPTED;
                ride.acceptedMillis = System.currentTimeMillis();
                ride.bidFare = bid.value;
                driver.ride = ride;
                return;
            }
        }
    }

    private Ride advance(int driverId, RideStatus from, RideStatus to) {
        Ride ride = drivers.get(driverId).ride;
        if (ride == null || ride.status != from) {
            throw new IllegalStateException("driver " + driverId + " has no ride that is " + from);
        }
        ride.status = to;
        return ride;
    }

    private Ride ride(int engagementId) {
        for (Ride ride : rides) {
            if (ride.engagementId == engagementId) {
                return ride;
            }
        }
        return null;
    }

    /** The user's latest ride that is not over and rated, or null. */
    private Ride currentRide(User user) {
        for (int i = rides.size() - 1; i >= 0; i--) {
            Ride ride = rides.get(i);
            if (ride.user == user) {
                return ride.status == RideStatus.CANCELLED || ride.status == RideStatus.ENDED && ride.rated ? null : ride;
            }
        }
        return null;
    }

    private Ride usersRide(Map<String, String> params, String key) {
        Ride ride = null;
        for (Ride r : rides) {
            if (String.valueOf(key.equals("session_id") ? r.sessionId : r.engagementId).equals(params.get(key))) {
                ride = r;
            }
        }
        return ride != null && ride.user == user(params) ? ride : null;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.009 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static int etaMinutes(double km) {
        return (int) Math.max(1, Math.round(km / CITY_SPEED_KMH * 60));
    }

    private static double number(Map<String, String> params, String key) {
        try {
            return Double.parseDouble(params.get(key));
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static Map<String, Object> expired() {
        return answer(INVALID_ACCESS_TOKEN, "error", "Your session has expired. Please sign in again.");
    }

    private Map<String, Object> regionJson(Region region, double km, double minutes) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("region_id", region.id);
        json.put("region_name", region.name);
        json.put("ride_type", region.rideType);
        Map<String, Object> fare = new LinkedHashMap<>();
        fare.put("fare_fixed", region.fareFixed);
        fare.put("fare_per_km", region.farePerKm);
        fare.put("fare_per_min", region.farePerMin);
        fare.put("currency", currency);
        json.put("fare_structure", fare);
        json.put("vehicle_type", region.id);
        json.put("operator_id", OPERATOR_ID);
        json.put("destination_mandatory", region.rideType == 2 || dropRequired.contains(region.id) ? 1 : 0);
        json.put("show_fare_estimate", 1);
        json.put("allowed_payment_modes", List.of(PAYMENT_CASH));
        json.put("show_notes", 1);
        // while drivers bid, the customer offers a fare for them to bid on
        json.put("reverse_bid", bidSeconds > 0 ? 1 : 0);
        json.put("bid_mode", bidSeconds > 0 ? 1 : 0);
        List<Map<String, Object>> packages = new ArrayList<>();
        for (int i = 0; i < region.packages.size(); i++) {
            packages.add(Map.of("package_id", i + 1, "fare", region.packages.get(i)));
        }
        json.put("packages", packages);
        if (region.rideType == BIKE_RENTAL) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, double[]> station : stations.entrySet()) {
                list.add(Map.of("station_id", String.valueOf(list.size() + 1), "name", station.getKey(),
                        "address", station.getKey() + ", " + cityName, "latitude", station.getValue()[0],
                        "longitude", station.getValue()[1]));
            }
            json.put("stations", list);
        }
        if (!Double.isNaN(km) && !Double.isNaN(minutes)) {
            Map<String, Object> regionFare = new LinkedHashMap<>();
            regionFare.put("fare", region.fare(km, minutes, fareFactor));
            regionFare.put("min_fare", region.fare(km, minutes, fareFactor));
            regionFare.put("max_fare", region.fare(km, minutes * 1.5, fareFactor));
            json.put("region_fare", regionFare);
        }
        return json;
    }

    private synchronized Map<String, Object> findADriver(Map<String, String> params) {
        User user = user(params);
        if (user == null) {
            return expired();
        }
        double lat = number(params, "latitude"), lng = number(params, "longitude");
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return answer(ACTION_FAILED, "error", "Set your pickup location.");
        }
        List<Driver> near = new ArrayList<>();
        for (Driver driver : drivers.values()) {
            if (driver.ride == null && km(lat, lng, driver.lat, driver.lng) <= SEARCH_RADIUS_KM) {
                near.add(driver);
            }
        }
        near.sort(Comparator.comparingDouble(d -> km(lat, lng, d.lat, d.lng)));
        Map<String, Object> answer = answer(ACTION_COMPLETE, "message", near.size() + " drivers nearby");
        List<Map<String, Object>> driverList = new ArrayList<>();
        Map<Integer, Integer> etas = new LinkedHashMap<>();
        for (Driver driver : near) {
            double km = km(lat, lng, driver.lat, driver.lng);
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("user_id", driver.id);
            json.put("user_name", driver.name);
            json.put("latitude", driver.lat);
            json.put("longitude", driver.lng);
            json.put("region_id", driver.region.id);
            json.put("distance", Math.round(km * 1000));
            json.put("eta", etaMinutes(km));
            json.put("vehicle_type", driver.region.id);
            json.put("operator_id", OPERATOR_ID);
            json.put("payment_method", PAYMENT_BOTH);
            driverList.add(json);
            etas.putIfAbsent(driver.region.id, etaMinutes(km));
        }
        answer.put("drivers", driverList);
        List<Map<String, Object>> regionList = new ArrayList<>();
        for (Region region : regions.values()) {
            Map<String, Object> json = regionJson(region, number(params, "ride_distance"), number(params, "ride_time"));
            json.put("eta", etas.getOrDefault(region.id, 0));
            regionList.add(json);
        }
        answer.put("regions", regionList);
        answer.put("eta", near.isEmpty() ? 0 : etaMinutes(km(lat, lng, near.get(0).lat, near.get(0).lng)));
        answer.put("fare_factor", fareFactor);
        answer.put("bid_mode", bidSeconds > 0 ? 1 : 0);
        answer.put("bid_timeout", bidSeconds * 1000L);
        answer.put("bid_text", bidSeconds > 0 ? "Drivers bid on your ride for " + bidSeconds + " seconds" : "");
        answer.put("show_fare_estimate", "1");
        answer.put("route_based_fare", 1);
        if (!serviceTypes.isEmpty()) {
            answer.put("service_types", serviceTypes);
        }
        answer.put("vehicle_tabs_enabled", vehicleTabs ? 1 : 0);
        List<Map<String, Object>> points = new ArrayList<>();
        for (Map.Entry<String, double[]> point : pickupPoints.entrySet()) {
            if (km(lat, lng, point.getValue()[0], point.getValue()[1]) <= 1) {
                points.add(Map.of("text", point.getKey(), "latitude", String.valueOf(point.getValue()[0]),
                        "longitude", String.valueOf(point.getValue()[1])));
            }
        }
        points.sort(Comparator.comparingDouble(p -> km(lat, lng, Double.parseDouble((String) p.get("latitude")),
                Double.parseDouble((String) p.get("longitude")))));
        if (!points.isEmpty()) {
            answer.put("nearby_pickup_regions", Map.of("default_location", points.get(0), "hover_info", points));
        }
        answer.put("pickup_snap_enabled", points.isEmpty() ? 0 : 1);
        List<Map<String, Object>> couponList = new ArrayList<>();
        for (Campaign coupon : coupons.getOrDefault(user, List.of())) {
            couponList.add(Map.of("account_id", coupon.id, "title", coupon.text, "subtitle", "",
                    "is_valid", 1, "autos", 1, "discount", coupon.discount));
        }
        answer.put("coupons", couponList);
        answer.put("pickup_snap_distance", PICKUP_SNAP_METRES);
        synchronized (campaigns) {
            if (!campaigns.isEmpty()) {
                Map<String, Object> campaignJson = new LinkedHashMap<>();
                Campaign map = campaigns.get(campaigns.size() - 1);
                campaignJson.put("map_campaign", Map.of("campaign_id", map.id, "text", map.text));
                Campaign availed = availedCampaigns.get(user);
                if (availed != null) {
                    campaignJson.put("current_campaign", Map.of("campaign_id", availed.id, "text", availed.text));
                }
                answer.put("campaigns", campaignJson);
                // the home screen's campaign button plays the map campaign's animation: its image
                answer.put("home_animation", Map.of("animation",
                        Map.of("frames", List.of(url() + "/images/campaign_" + map.id + ".png"))));
            }
        }
        List<Map<String, Object>> menu = new ArrayList<>();
        menu.add(Map.of("tag", "wallet", "name", "Wallet"));
        menu.add(Map.of("tag", "offers", "name", "Offers"));
        menu.add(Map.of("tag", "free_rides", "name", "Free rides"));
        menu.add(Map.of("tag", "upcoming_rides", "name", "Upcoming rides"));
        answer.put("menu_info", menu);
        return answer;
    }

    private Map<String, Object> fareEstimate(Map<String, String> params) {
        if (user(params) == null) {
            return expired();
        }
        Region region = regions.get((int) number(params, "region_id"));
        double km = number(params, "ride_distance"), minutes = number(params, "ride_time");
        if (region == null || Double.isNaN(km) || Double.isNaN(minutes)) {
            return answer(ACTION_FAILED, "error", "No fare for this route.");
        }
        Map<String, Object> answer = answer(ACTION_COMPLETE, "message", "Fare estimate");
        double fare = region.fare(km, minutes, fareFactor) + convenienceCharge + tollCharge;
        answer.put("currency", currency);
        answer.put("min_fare", fare);
        answer.put("max_fare", region.fare(km, minutes * 1.5, fareFactor) + convenienceCharge + tollCharge);
        answer.put("convenience_charge", convenienceCharge);
        answer.put("toll_charge", tollCharge);
        if ("1".equals(params.get("is_pooled"))) {
            answer.put("pool_fare", Math.round(fare * 0.7));
            answer.put("fare_message", "Share the ride and pay less");
        }
        return answer;
    }

    /** A street-grid route: north-south first, then east-west, in ten steps each. */
    private Map<String, Object> directions(Map<String, String> params) {
        // Origin and destination are read only as "lat,lng" text. Google's Directions API, whose
        // answer shape (routes, overview_polyline, legs, status) this copies, also takes addresses
        // and place ids.
        String[] from = params.getOrDefault("origin", "").split(","), to = params.getOrDefault("destination", "").split(",");
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> routes = new ArrayList<>();
        answer.put("routes", routes);
        if (from.length != 2 || to.length != 2) {
            answer.put("status", "INVALID_REQUEST");
            return answer;
        }
        double lat1 = Double.parseDouble(from[0]), lng1 = Double.parseDouble(from[1]);
        double lat2 = Double.parseDouble(to[0]), lng2 = Double.parseDouble(to[1]);
        List<double[]> points = new ArrayList<>();
        // Unlike Google's road routes, the route is an L of 21 points. The first 11 walk the
        // latitude from start to end at the start longitude, and the last 10 walk the longitude at
        // the end latitude. From 30.70,76.70 to 30.75,76.80, point 5 is 30.725,76.70 and point 15
        // is 30.75,76.75.
        for (int i = 0; i <= 20; i++) {
            points.add(i <= 10 ? new double[]{lat1 + (lat2 - lat1) * i / 10, lng1}
                    : new double[]{lat2, lng1 + (lng2 - lng1) * (i - 10) / 10});
        }
        // Distance is the great-circle length of the two straight legs, and duration assumes
        // CITY_SPEED_KMH all the way, so 5 km gives 720 s. Google measures along roads with road
        // speeds. The one leg here carries only these two values, without the steps, addresses and
        // text that Google adds.
        double km = km(lat1, lng1, lat2, lng1) + km(lat2, lng1, lat2, lng2);
        Map<String, Object> leg = new LinkedHashMap<>();
        leg.put("distance", Map.of("value", Math.round(km * 1000)));
        leg.put("duration", Map.of("value", Math.round(km / CITY_SPEED_KMH * 3600)));
        routes.add(Map.of("overview_polyline", Map.of("points", encodePolyline(points)), "legs", List.of(leg)));
        answer.put("status", "OK");
        return answer;
    }

    static String encodePolyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    out.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                out.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    /** The address of a point: its distance and direction from the nearest landmark, in the city. */
    private Map<String, Object> geocode(Map<String, String> params) {
        String[] at = params.getOrDefault("latlng", "").split(",");
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> results = new ArrayList<>();
        answer.put("results", results);
        // A latlng without exactly one comma gives ZERO_RESULTS here. Google's Geocoding API
        // answers INVALID_REQUEST for a missing or malformed latlng.
        if (at.length != 2 || landmarks.isEmpty()) {
            answer.put("status", "ZERO_RESULTS");
            return answer;
        }
        // There is at most one result, built from landmarks. Google's reverse geocoding returns
        // several street and area addresses, most specific first.
        results.add(Map.of("formatted_address", address(Double.parseDouble(at[0]), Double.parseDouble(at[1]))));
        answer.put("status", "OK");
        return answer;
    }

    /** The address of a point (empty without landmarks). */
    private String address(double lat, double lng) {
        if (landmarks.isEmpty()) {
            return "";
        }
        String nearest = null;
        for (Map.Entry<String, double[]> landmark : landmarks.entrySet()) {
            if (nearest == null || km(lat, lng, landmark.getValue()[0], landmark.getValue()[1])
                    < km(lat, lng, landmarks.get(nearest)[0], landmarks.get(nearest)[1])) {
                nearest = landmark.getKey();
            }
        }
        double[] place = landmarks.get(nearest);
        long metres = Math.round(km(lat, lng, place[0], place[1]) * 1000);
        // An address names only the nearest landmark and the city, with a distance and compass
        // direction added once the point is 50 m or more away, unlike Google's street addresses.
        // For example, 30.7430,76.7788 against Sector 17 Plaza at 30.7412,76.7788 is about 200 m
        // away, giving "200 m north of Sector 17 Plaza, Chandigarh". The longitude differs by less
        // than 1e-4 degree, so no "east" or "west" is added.
        String address = nearest + ", " + cityName;
        if (metres >= 50) {
            String direction = (lat > place[0] + 1e-4 ? "north" : lat < place[0] - 1e-4 ? "south" : "")
                    + (lng > place[1] + 1e-4 ? "east" : lng < place[1] - 1e-4 ? "west" : "");
            address = metres + " m " + direction + " of " + address;
        }
        return address;
    }

    private synchronized Map<String, Object> requestRide(Map<String, String> params) {
        User user = user(params);
        if (user == null) {
            return expired();
        }
        Region region = regions.get((int) number(params, "region_id"));
        double lat = number(params, "latitude"), lng = number(params, "longitude");
        if (region == null || Double.isNaN(lat) || Double.isNaN(lng) || currentRide(user) != null) {
            return answer(ACTION_FAILED, "error", "A ride can't be requested now.");
        }
        int packageId = params.containsKey("package_id") ? (int) number(params, "package_id") : 0;
        if (params.containsKey("package_id") && (packageId < 1 || packageId > region.packages.size())) {
            return answer(ACTION_FAILED, "error", "This package is not offered.");
        }
        Driver bike = null; // a bike rented by its scanned code
        for (Driver driver : drivers.values()) {
            if (region.rideType == BIKE_RENTAL && driver.region == region && driver.ride == null
                    && driver.phone.equals(params.get("qr_code"))) {
                bike = driver;
            }
        }
        if (params.containsKey("qr_code") && bike == null) {
            return answer(ACTION_FAILED, "error", "This bike can't be rented now.");
        }
        Ride ride = new Ride(ids.incrementAndGet(), ids.incrementAndGet(), user, region, bike == null ? lat : bike.lat,
                bike == null ? lng : bike.lng);
        if (bike != null) { // the rental starts as the bike is taken, its lock open
            ride.driver = bike;
            bike.ride = ride;
            ride.status = RideStatus.STARTED;
            ride.startMillis = System.currentTimeMillis();
        }
        ride.offeredFare = params.containsKey("customer_fare") ? number(params, "customer_fare") : 0;
        ride.packageId = packageId;
        if (!Double.isNaN(number(params, "preferred_payment_mode"))) {
            ride.paymentMode = (int) number(params, "preferred_payment_mode");
        }
        if (params.containsKey("op_drop_latitude") && params.containsKey("op_drop_longitude")) {
            ride.dropLat = number(params, "op_drop_latitude");
            ride.dropLng = number(params, "op_drop_longitude");
            ride.dropAddress = params.getOrDefault("drop_location_address", "");
        }
        for (Campaign coupon : coupons.getOrDefault(user, List.of())) {
            if (String.valueOf(coupon.id).equals(params.get("coupon_to_apply"))) {
                ride.coupon = coupon;
            }
        }
        rides.add(ride);
        Map<String, Object> answer = answer(ACTION_COMPLETE, "message", "Finding a driver");
        answer.put("session_id", ride.sessionId);
        answer.put("engagement_id", ride.engagementId);
        return answer;
    }

    /** The user books a ride ahead: kept with their scheduled rides when its time is far enough ahead. */
    private Map<String, Object> scheduleRideRequest(Map<String, String> params) {
        User user = user(params);
        if (user == null) {
            return expired();
        }
        Region region = regions.get((int) number(params, "region_id"));
        double pickupTime = number(params, "pickup_time");
        if (region == null || Double.isNaN(pickupTime)) {
            return answer(ACTION_FAILED, "error", "This ride can't be scheduled.");
        }
        if (pickupTime < System.currentTimeMillis() + SCHEDULE_PROCESS_BEFORE_MS) {
            return answer(ACTION_FAILED, "error", "Schedule a ride at least 30 minutes ahead.");
        }
        scheduledRides.add(new ScheduledRide(ids.incrementAndGet(), user, params.getOrDefault("pickup_location_address", ""),
                params.getOrDefault("drop_location_address", ""), region.name, (long) pickupTime));
        return answer(ACTION_COMPLETE, "message", "Your ride is scheduled.");
    }

    private synchronized Map<String, Object> cancelRequest(Map<String, String> params) {
        if (user(params) == null) {
            return expired();
        }
        Ride ride = usersRide(params, "session_id");
        if (ride == null || ride.status != RideStatus.ASSIGNING) {
            return answer(ACTION_FAILED, "error", "This request can no longer be cancelled.");
        }
        ride.status = RideStatus.CANCELLED;
        return answer(ACTION_COMPLETE, "message", "Your request has been cancelled.");
    }

    private void putDriver(Map<String, Object> answer, Ride ride) {
        Driver driver = ride.driver;
        answer.put("driver_id", driver.id);
        answer.put("user_name", driver.name);
        answer.put("phone_no", driver.phone);
        answer.put("driver_car_no", driver.carNumber);
        answer.put("rating", String.format(java.util.Locale.ENGLISH, "%.1f", driver.ratingSum / driver.ratings));
        answer.put("latitude", driver.lat);
        answer.put("longitude", driver.lng);
        answer.put("eta", etaMinutes(km(driver.lat, driver.lng, ride.pickupLat, ride.pickupLng)));
        answer.put("ride_type", ride.region.rideType);
        answer.put("gps_lock_status", ride.lockStatus);
        answer.put("ride_info", Map.of("eta", String.valueOf(answer.get("eta")), "ride_type", ride.region.rideType));
        answer.put("tip_enabled", 1);
        if (ride.status == RideStatus.ACCEPTED || ride.status == RideStatus.ARRIVED) {
            answer.put("cancellation_charges", ride.region.fareFixed);
            answer.put("cancellation_charges_text", String.format(java.util.Locale.ENGLISH,
                    "Cancelling now costs %s %.0f: %s is on the way.", currency, ride.region.fareFixed, driver.name));
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            answer.put("cancel_ride_threshold_time", utc.format(new Date(ride.acceptedMillis + freeCancelSeconds * 1000L)));
        }
        answer.put("chat_enabled", 1);
        answer.put("emergency_mode", ride.emergency ? 1 : 0);
        answer.put("fugu_channel_id", "ride_" + ride.engagementId);
        answer.put("fugu_channel_name", "Ride " + ride.engagementId + " with " + driver.name);
        answer.put("fugu_tags", List.of(ride.region.name));
        if (ride.region.rideType == BIKE_RENTAL) {
            answer.put("rentals_data", Map.of("lock_status", ride.lockStatus));
        }
        answer.put("vehicle_type", ride.region.id);
        answer.put("operator_id", OPERATOR_ID);
        answer.put("is_pooled", ride.region.rideType == 2 ? 1 : 0);
        answer.put("currency", currency);
        answer.put("tip_amount", tipOf(ride.engagementId));
        answer.put("tip_status", tips.containsKey(ride.engagementId) ? 1 : 0);
        answer.put("ride_info", Map.of("ride_type", ride.region.rideType, "eta", String.valueOf(answer.get("eta"))));
    }

    private void putEndRide(Map<String, Object> answer, Ride ride) {
        answer.put("engagement_id", ride.engagementId);
        answer.put("driver_name", ride.driver.name);
        answer.put("driver_car_no", ride.driver.carNumber);
        answer.put("fare", ride.fare);
        answer.put("to_pay", toPay(ride));
        answer.put("preferred_payment_mode", ride.paymentMode);
        answer.put("distance", Math.round(ride.km * 100) / 100.0);
        answer.put("ride_time", Math.round((ride.endMillis - ride.startMillis) / 60000.0));
        answer.put("currency", currency);
        answer.put("drop_latitude", ride.dropLat);
        answer.put("drop_longitude", ride.dropLng);
        answer.put("pickup_address", address(ride.pickupLat, ride.pickupLng));
        answer.put("drop_address", address(ride.dropLat, ride.dropLng));
        answer.put("base_fare", Math.round(ride.fareParts[0] * 100) / 100.0);
        answer.put("distance_fare", Math.round(ride.fareParts[1] * 100) / 100.0);
        answer.put("time_fare", Math.round(ride.fareParts[2] * 100) / 100.0);
        answer.put("discount", ride.discount);
        answer.put("payment_info", Map.of("amount", toPay(ride), "payment_mode", ride.paymentMode,
                "discount", onlineDiscount(ride), "show_discount", onlineDiscount(ride) > 0 ? 1 : 0));
        answer.put("show_pay_online", ride.paid ? 0 : 1);
        answer.put("tip_enabled", 1);
        answer.put("tip_amount", tipOf(ride.engagementId));
        answer.put("tip_status", tips.containsKey(ride.engagementId) ? 1 : 0);
        answer.put("is_pooled", ride.region.rideType == 2 ? 1 : 0);
    }

    /** Paying a ride online takes this share off its fare. */
    static final double ONLINE_PAYMENT_DISCOUNT = 0.1;

    private static double onlineDiscount(Ride ride) {
        return ride.paid || ride.paymentMode == PAYMENT_CASH ? 0 : Math.round(ride.fare * ONLINE_PAYMENT_DISCOUNT);
    }

    /** What is left to pay for an ended ride: its fare and tip, less the discount for paying online. */
    private double toPay(Ride ride) {
        return ride.paid ? 0 : ride.fare + tipOf(ride.engagementId) - onlineDiscount(ride);
    }

    private synchronized Map<String, Object> userStatus(Map<String, String> params) {
        User user = user(params);
        if (user == null) {
            return expired();
        }
        Ride ride = currentRide(user);
        if (ride == null) {
            return answer(ACTION_COMPLETE, "message", "No ride");
        }
        int flag = ride.status == RideStatus.ASSIGNING ? ACTION_COMPLETE : ride.status == RideStatus.ACCEPTED
                ? RIDE_ACCEPTED : ride.status == RideStatus.ARRIVED ? RIDE_ARRIVED
                : ride.status == RideStatus.STARTED ? RIDE_STARTED : RIDE_ENDED;
        Map<String, Object> answer = answer(flag, "message", ride.status.name().toLowerCase());
        answer.put("session_id", ride.sessionId);
        answer.put("pickup_latitude", ride.pickupLat);
        answer.put("pickup_longitude", ride.pickupLng);
        if (!ride.dropAddress.isEmpty()) {
            answer.put("op_drop_latitude", ride.dropLat);
            answer.put("op_drop_longitude", ride.dropLng);
            answer.put("drop_address", ride.dropAddress);
        }
        if (ride.driver != null) {
            answer.put("engagement_id", ride.engagementId);
            putDriver(answer, ride);
        }
        if (ride.status == RideStatus.ENDED) {
            putEndRide(answer, ride);
        }
        List<Map<String, Object>> userBids = new ArrayList<>();
        for (Bid bid : bids.values()) {
            if (ride.status == RideStatus.ASSIGNING && bid.user == user && !bid.accepted) {
                userBids.add(Map.of("engagement_id", bid.engagementId, "bid_value", bid.value, "currency", currency,
                        "driver_name", bid.driverName));
            }
        }
        answer.put("bids", userBids);
        return answer;
    }

    private synchronized Map<String, Object> driverLocation(Map<String, String> params) {
        if (user(params) == null) {
            return expired();
        }
        Driver driver = drivers.get((int) number(params, "driver_id"));
        if (driver == null || driver.ride == null || driver.ride.user != user(params)) {
            return answer(ACTION_FAILED, "error", "This driver is not on your ride.");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("flag", DRIVER_LOCATION);
        answer.put("latitude", driver.lat);
        answer.put("longitude", driver.lng);
        answer.put("eta", String.valueOf(etaMinutes(km(driver.lat, driver.lng,
                number(params, "pickup_latitude"), number(params, "pickup_longitude")))));
        return answer;
    }

    private synchronized Map<String, Object> ridePath(Map<String, String> params) {
        if (user(params) == null) {
            return expired();
        }
        Ride ride = usersRide(params, "engagement_id");
        if (ride == null) {
            return answer(ACTION_FAILED, "error", "No such ride.");
        }
        double lastId = number(params, "last_sent_max_id");
        List<Map<String, Object>> locations = new ArrayList<>();
        for (double[] segment : ride.path) {
            if (Double.isNaN(lastId) || segment[0] > lastId) {
                locations.add(Map.of("id", (int) segment[0], "source_latitude", segment[1], "source_longitude", segment[2],
                        "destination_latitude", segment[3], "destination_longitude", segment[4]));
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("flag", RIDE_PATH_INFO_SUCCESS);
        answer.put("locations", locations);
        return answer;
    }

    private synchronized Map<String, Object> addDropLocation(Map<String, String> params) {
        if (user(params) == null) {
            return expired();
        }
        Ride ride = usersRide(params, "session_id");
        double lat = number(params, "op_drop_latitude"), lng = number(params, "op_drop_longitude");
        if (ride == null || ride.status == RideStatus.ENDED || ride.status == RideStatus.CANCELLED
                || Double.isNaN(lat) || Double.isNaN(lng)) {
            return answer(ACTION_FAILED, "error", "The drop can't be changed for this ride.");
        }
        ride.dropLat = lat;
        ride.dropLng = lng;
        ride.dropAddress = params.getOrDefault("drop_location_address", "");
        return answer(ACTION_COMPLETE, "message", "Drop location updated");
    }

    private synchronized Map<String, Object> rate(Map<String, String> params, boolean rating) {
        if (user(params) == null) {
            return expired();
        }
        Ride ride = usersRide(params, "engagement_id");
        if (ride == null || ride.status != RideStatus.ENDED || ride.rated) {
            return answer(ACTION_FAILED, "error", "This ride can't be rated.");
        }
        if (rating) {
            double given = number(params, "given_rating");
            if (Double.isNaN(given) || given < 1 || given > 5) {
                return answer(ACTION_FAILED, "error", "Give 1 to 5 stars.");
            }
            ride.driver.ratingSum += given;
            ride.driver.ratings++;
        }
        ride.rated = true;
        return answer(ACTION_COMPLETE, "message", rating ? "Thank you for your feedback" : "Rating skipped");
    }

    private synchronized Map<String, Object> rideSummary(Map<String, String> params) {
        if (user(params) == null) {
            return expired();
        }
        Ride ride = usersRide(params, "engagement_id");
        if (ride == null || ride.status != RideStatus.ENDED) {
            return answer(ACTION_FAILED, "error", "This ride has not ended.");
        }
        Map<String, Object> answer = answer(RIDE_ENDED, "message", "Ride summary");
        putEndRide(answer, ride);
        answer.put("ride_end_good_feedback_view_type", 1);
        return answer;
    }

    /** Pays an ended ride: from the wallet when it holds enough, in cash to the driver otherwise. */
    private synchronized Map<String, Object> rideEndPayment(Map<String, String> params) {
        User user = user(params);
        if (user == null) {
            return expired();
        }
        Ride ride = usersRide(params, "engagement_id");
        if (ride == null || ride.status != RideStatus.ENDED || ride.paid) {
            return answer(ACTION_FAILED, "error", "Nothing to pay for this ride.");
        }
        if ((int) number(params, "preferred_payment_mode") == PAYMENT_CASH) {
            return answer(ACTION_COMPLETE, "message", "Please pay " + currency + " " + ride.fare + " in cash to the driver.");
        }
        double balance = wallets.getOrDefault(user, 0.0);
        if (balance < ride.fare) {
            return answer(ACTION_FAILED, "error", "Your wallet balance is too low for this ride.");
        }
        wallets.put(user, balance - ride.fare);
        ride.paid = true;
        return answer(ACTION_COMPLETE, "message", currency + " " + ride.fare + " paid from your wallet.");
    }

    private synchronized Map<String, Object> updateLockStatus(Map<String, String> params) {
        if (user(params) == null) {
            return expired();
        }
        Ride ride = usersRide(params, "engagement_id");
        int status = (int) number(params, "lock_status");
        if (ride == null || ride.status != RideStatus.STARTED || status < REQ_LOCK || status > REQ_END_RIDE_LOCK) {
            return answer(ACTION_FAILED, "error", "The bike can't be asked for that now.");
        }
        ride.lockStatus = status;
        ride.lockFailed = false;
        return answer(ACTION_COMPLETE, "message", "Asked the bike");
    }

    private synchronized Map<String, Object> lockStatus(Map<String, String> params) {
        Ride ride = ride((int) number(params, "engagement_id"));
        if (ride == null) {
            return answer(ACTION_FAILED, "error", "No such ride.");
        }
        if (ride.lockFailed) {
            return answer(ACTION_FAILED, "error", "The bike's lock did not respond.");
        }
        Map<String, Object> answer = answer(ACTION_COMPLETE, "message", "Lock status");
        answer.put("lock_status", ride.lockStatus);
        return answer;
    }

    private Map<String, Object> walletBalance(Map<String, String> params) {
        User user = user(params);
        if (user == null) {
            return expired();
        }
        Map<String, Object> answer = answer(ACTION_COMPLETE, "message", "Wallet balance");
        answer.put("wallet_balance", wallets.getOrDefault(user, 0.0));
        answer.put("currency", currency);
        Map<String, Object> cash = new LinkedHashMap<>();
        cash.put("payment_option", PAYMENT_CASH);
        cash.put("enabled", 1);
        answer.put("payment_mode_config_data", List.of(cash));
        return answer;
    }

    private Map<String, Object> savedPlaces(Map<String, String> params) {
        User user = user(params);
        if (user == null) {
            return expired();
        }
        Map<String, Object> answer = answer(ACTION_COMPLETE, "message", "Saved places");
        answer.put("addresses", savedPlaces.getOrDefault(user, List.of()));
        return answer;
    }

    private Map<String, Object> campaign(Map<String, String> params, boolean avail) {
        User user = user(params);
        if (user == null) {
            return expired();
        }
        Campaign campaign = null;
        synchronized (campaigns) {
            for (Campaign c : campaigns) {
                if (String.valueOf(c.id).equals(params.get("campaign_id"))) {
                    campaign = c;
                }
            }
        }
        if (campaign == null || avail == (availedCampaigns.get(user) == campaign)) {
            return answer(ACTION_FAILED, "error", avail ? "This campaign is not available." : "This campaign is not availed.");
        }
        if (!avail) {
            availedCampaigns.remove(user);
            return answer(ACTION_COMPLETE, "message", "Campaign cancelled");
        }
        availedCampaigns.put(user, campaign);
        Map<String, Object> answer = answer(ACTION_COMPLETE, "message", campaign.text);
        answer.put("campaign_id", campaign.id);
        answer.put("discount", campaign.discount);
        answer.put("image", url() + "/images/campaign_" + campaign.id + ".png");
        answer.put("width", CAMPAIGN_IMAGE_WIDTH);
        answer.put("height", CAMPAIGN_IMAGE_HEIGHT);
        return answer;
    }

    private synchronized Map<String, Object> disableEmergency(Map<String, String> params) {
        if (user(params) == null) {
            return expired();
        }
        Ride ride = usersRide(params, "engagement_id");
        if (ride == null || !ride.emergency) {
            return answer(ACTION_FAILED, "error", "Emergency mode is not on for this ride.");
        }
        ride.emergency = false;
        return answer(ACTION_COMPLETE, "message", "Emergency mode disabled");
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
