/*
 * Runs the find-a-driver search for a pickup, optionally with a drop. On success it rewrites the
 * shared Data.autoData with the nearby drivers, regions, coupons, campaign, fixed pickup points,
 * and bid and fare options. It remembers the parameters and pickup of the last answered search,
 * which findADriverNeeded and isSpecialPickup use to tell whether a point was already searched;
 * setSelectedLatLng picks a fixed pickup point out of that answer. After a success the callback
 * hears onUpdatePanel, the menu if one was sent, onFareUpdated when the fare factor moved,
 * onCompleteFindADriver and, if requested, continueRideRequest. Every attempt ends with onFinish.
 */
package product.clicklabs.jugnoo.apis;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.home.models.MenuInfo;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.Campaigns;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.MapUtils;
import production.ping.customer.R;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Asks the server what is on offer at a pickup (and drop): the drivers near it, the regions
 * (ride types with fares and ETAs), campaigns, fixed pickup points and the menu, and fills
 * Data.autoData with them.
 */
public class ApiFindADriver {

    /** A pickup this far (metres) from the last one searched needs a new search. */
    private static final double SAME_PICKUP_METRES = 100;

    private final Activity activity;
    /**
     * The default region for searches that pass no selectedRegion.
     */
    private final Region region;
    private final Callback callback;
    /**
     * Set only after an ACTION_COMPLETE answer; a non-null value also marks that an earlier search
     * exists for the fare-change check.
     */
    private HashMap<String, String> params;
    /**
     * The pickup of the last answered search; null until one succeeds.
     */
    private LatLng lastPickup;
    /**
     * Set by setSelectedLatLng, and null when no fixed point lay near the last point given.
     */
    private NearbyPickupRegions.HoverInfo selectedPickup;

    public ApiFindADriver(Activity activity, Region region, Callback callback) {
        this.activity = activity;
        this.region = region;
        this.callback = callback;
    }

    /**
     * showPreLoader shows the loading dialog and a refusal's message; showProgress tells the
     * callback first (onPreExecute); requestFare continues the ride request once answered.
     */
    public void findADriverNetworkCall(String accessToken, final LatLng pickup, final LatLng drop, int showAllDrivers,
                                       int showDriverInfo, Region selectedRegion, final boolean requestFare,
                                       final boolean showPreLoader, boolean showProgress,
                                       HashMap<String, String> requestProps) {
        // Offline: no request and no retry are made. Any loader is closed, then onFailure and
        // onFinish are called.
        if (!MyApplication.getInstance().isOnline()) {
            DialogPopup.dismissLoadingDialog();
            callback.onFailure();
            callback.onFinish();
            return;
        }
        // A new map is built per call. requestProps go in first so the keys set below override any
        // with the same name, and the default parameters go in last.
        final HashMap<String, String> params = new HashMap<>();
        if (requestProps != null) {
            params.putAll(requestProps);
        }
        params.put("access_token", accessToken);
        params.put("latitude", String.valueOf(pickup.latitude));
        params.put("longitude", String.valueOf(pickup.longitude));
        if (drop != null) {
            params.put("op_drop_latitude", String.valueOf(drop.latitude));
            params.put("op_drop_longitude", String.valueOf(drop.longitude));
        }
        params.put("show_all_drivers", String.valueOf(showAllDrivers));
        params.put("show_driver_info", String.valueOf(showDriverInfo));
        // The given region overrides the constructor's region; without a region id, no region_id
        // is sent.
        Region region = selectedRegion != null ? selectedRegion : this.region;
        if (region != null && region.getRegionId() != null) {
            params.put("region_id", String.valueOf(region.getRegionId()));
        }
        product.clicklabs.jugnoo.home.HomeUtil.putDefaultParams(params);
        // onPreExecute is called before the loader is shown and the request sent.
        if (showProgress) {
            callback.onPreExecute();
        }
        if (showPreLoader) {
            DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
        }
        RestClient.getApiService().findADriverCall(params, new retrofit.Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                DialogPopup.dismissLoadingDialog();
                try {
                    JSONObject jObj = ApiHelper.json(result);
                    if (SplashNewActivity.checkIfTrivialAPIErrors(activity, jObj)) {
                        callback.onFailure();
                    } else if (jObj.getInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                        // Computed before parsing, because parsing overwrites the stored fare
                        // factor. It is false on the first answered search; later, a stored factor
                        // of 1.0 and a new fare_factor of 1.5 flags a change, and a missing
                        // fare_factor counts as 1.
                        boolean faresChanged = ApiFindADriver.this.params != null
                                && Data.autoData.getFareFactor() != jObj.optDouble("fare_factor", 1);
                        // Stored here, so findADriverNeeded treats this pickup as searched from
                        // now on.
                        ApiFindADriver.this.params = params;
                        lastPickup = pickup;
                        parseFindADriverResponse(jObj);
                        callback.onUpdatePanel();
                        if (jObj.has("menu_info")) {
                            callback.onMenuInfoUpdated(new Gson().<ArrayList<MenuInfo>>fromJson(
                                    jObj.getJSONArray("menu_info").toString(), new TypeToken<ArrayList<MenuInfo>>() {
                                    }.getType()));
                        }
                        if (faresChanged) {
                            // Passes whether a drop was given, that is, whether a shown estimate
                            // has to be redone.
                            callback.onFareUpdated(drop != null);
                        }
                        callback.onCompleteFindADriver();
                        if (requestFare) {
                            // Resumes the ride request with retrySearch on; this happens only
                            // after a successful search.
                            callback.continueRideRequest(false, true);
                        }
                    } else {
                        // A refusal's message is shown only when the caller used the pre-loader.
                        if (showPreLoader) {
                            DialogPopup.alertPopup(activity, "", JSONParser.getServerMessage(jObj));
                        }
                        callback.onFailure();
                    }
                } catch (Exception e) {
                    // Parsing errors, such as a missing drivers or regions array, report failure;
                    // Data.autoData may already be partly updated by then.
                    e.printStackTrace();
                    callback.onFailure();
                }
                // onFinish closes every answered attempt, whether it succeeded or not.
                callback.onFinish();
            }

            @Override
            public void failure(RetrofitError error) {
                // A transport failure is reported without a retry dialog.
                DialogPopup.dismissLoadingDialog();
                callback.onFailure();
                callback.onFinish();
            }
        });
    }

    /**
     * Requires "drivers" and "regions" arrays and throws without them, while other keys fall back
     * to defaults. The driver list held by Data.autoData is cleared and refilled in place, and the
     * other values are replaced.
     */
    private static void parseFindADriverResponse(JSONObject jObj) throws Exception {
        Gson gson = new Gson();
        ArrayList<DriverInfo> drivers = Data.autoData.getDriverInfos();
        drivers.clear();
        JSONArray driversJson = jObj.getJSONArray("drivers");
        for (int i = 0; i < driversJson.length(); i++) {
            JSONObject driver = driversJson.getJSONObject(i);
            ArrayList<Integer> regionIds = new ArrayList<>();
            // Each driver gets a one-element region list; a missing region_id becomes 0.
            regionIds.add(driver.optInt("region_id"));
            // Only user_id and the coordinates are required per driver; the other fields are
            // optional or fixed to empty or zero.
            DriverInfo driverInfo = new DriverInfo(driver.getString("user_id"), driver.getDouble("latitude"),
                    driver.getDouble("longitude"), driver.optString("user_name"), "", "", "", "", "",
                    driver.optInt("vehicle_type"), driver.optDouble("distance", 0), driver.optInt("payment_method"),
                    regionIds, "", driver.optInt("operator_id"), 0, "", "");
            driverInfo.setEta(driver.optString("eta"));
            drivers.add(driverInfo);
        }
        // The count equals the number of drivers in this answer.
        Data.autoData.setNearbyDriverCount(drivers.size());
        Data.autoData.setEtaMinutes(jObj.optInt("eta", 0));
        Data.autoData.setFareFactor(jObj.optDouble("fare_factor", 1));
        ArrayList<Region> regions = gson.fromJson(jObj.getJSONArray("regions").toString(),
                new TypeToken<ArrayList<Region>>() {
                }.getType());
        // Each region's update() runs before the list is stored.
        for (Region region : regions) {
            region.update();
        }
        Data.autoData.setRegions(regions);
        JSONArray coupons = jObj.optJSONArray("coupons");
        // No coupons gives an empty list, whereas no campaigns, nearby_pickup_regions or
        // home_animation gives null.
        Data.autoData.setPromoCoupons(coupons == null ? new ArrayList<>() : gson.fromJson(coupons.toString(),
                new TypeToken<ArrayList<CouponInfo>>() {
                }.getType()));
        JSONObject campaigns = jObj.optJSONObject("campaigns");
        Data.autoData.setCampaign(campaigns == null ? null : gson.fromJson(campaigns.toString(), Campaigns.class));
        JSONObject pickups = jObj.optJSONObject("nearby_pickup_regions");
        Data.autoData.setNearbyPickupRegions(pickups == null ? null : gson.fromJson(pickups.toString(), NearbyPickupRegions.class));
        Data.autoData.setBidMode(jObj.optInt("bid_mode", 0), jObj.optLong("bid_timeout", 0), jObj.optString("bid_text", ""));
        // These integer flags count as true only when they equal exactly 1.
        Data.autoData.setFareOptions(jObj.optString("show_fare_estimate", "0"), jObj.optInt("fare_details_hidden", 0) == 1,
                jObj.optInt("route_based_fare", 0) == 1, jObj.optInt("direct_request", 0) == 1);
        Data.autoData.setPickupSnap(jObj.optInt("pickup_snap_enabled", 0), jObj.optDouble("pickup_snap_distance", 0));
        // service_available defaults to 1, so a missing key means the service is available.
        Data.autoData.setService(jObj.optInt("service_available", 1) == 1, jObj.optString("service_name", ""),
                jObj.optString("schedule_message", ""));
        Data.autoData.setVehicleTabsEnabled(jObj.optInt("vehicle_tabs_enabled", 0) == 1);
        JSONArray serviceTypes = jObj.optJSONArray("service_types");
        // Without service_types, the earlier list stays as it was.
        if (serviceTypes != null) {
            Data.autoData.setServiceTypes(gson.fromJson(serviceTypes.toString(), new TypeToken<ArrayList<ServiceType>>() {
            }.getType()));
        }
        // change_payment_mode defaults to 1 when it is missing.
        Data.autoData.setChangePaymentMode(jObj.optInt("change_payment_mode", 1));
        JSONObject animation = jObj.optJSONObject("home_animation");
        Data.autoData.setHomeAnimation(animation == null ? null : gson.fromJson(animation.toString(), AutoData.HomeAnimation.class));
    }

    /** A pickup needs a new search unless it is where the last search was. */
    public boolean findADriverNeeded(LatLng pickup) {
        // A point 80 m from the last searched pickup needs no search, but one 150 m away does;
        // before any successful search, every pickup needs one.
        return lastPickup == null || MapUtils.distance(lastPickup, pickup) > SAME_PICKUP_METRES;
    }

    /** The parameters of the last search that was answered (null before any). */
    public HashMap<String, String> getParams() {
        return params;
    }

    /** Whether the server offers fixed pickup points at this (already searched) pickup. */
    public boolean isSpecialPickup(LatLng pickup) {
        NearbyPickupRegions regions = Data.autoData.getNearbyPickupRegions();
        // False before any search, when the point is more than 100 m from the last searched
        // pickup, or when the last answer had no fixed points.
        return pickup != null && !findADriverNeeded(pickup) && regions != null && !regions.getHoverInfo().isEmpty();
    }

    /** Selects the fixed pickup point at this point (none if no point is within a few metres). */
    public void setSelectedLatLng(LatLng latLng) {
        // Reset first, so a miss clears an earlier selection.
        selectedPickup = null;
        NearbyPickupRegions regions = Data.autoData.getNearbyPickupRegions();
        if (regions != null) {
            for (NearbyPickupRegions.HoverInfo point : regions.getHoverInfo()) {
                // Coordinates arrive as strings and are parsed here; a malformed one throws
                // NumberFormatException.
                LatLng at = new LatLng(Double.parseDouble(point.getLatitude()), Double.parseDouble(point.getLongitude()));
                // If several points are this close, the last one in the list wins.
                if (MapUtils.distance(at, latLng) < 5) {
                    selectedPickup = point;
                }
            }
        }
    }

    public NearbyPickupRegions.HoverInfo getSelectedPickup() {
        return selectedPickup;
    }

    public interface Callback {
        /**
         * Called before the request only when showProgress is set.
         */
        void onPreExecute();

        void onCompleteFindADriver();

        void onFailure();

        /** The server's fares changed since the last search; with a drop the estimate is stale. */
        void onFareUpdated(boolean updateEstimate);

        /** After a search asked for by a ride request: go on with it (retrying the driver search). */
        void continueRideRequest(boolean handleBackPress, boolean retrySearch);

        /**
         * Called after each successful parse, before the menu and fare updates.
         */
        void onUpdatePanel();

        /**
         * Called only when the answer has menu_info.
         */
        void onMenuInfoUpdated(ArrayList<MenuInfo> menuInfos);

        void onFinish();
    }
}
