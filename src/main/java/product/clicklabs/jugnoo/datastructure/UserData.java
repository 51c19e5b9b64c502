package product.clicklabs.jugnoo.datastructure;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.apis.ApiFetchUserAddress;
import product.clicklabs.jugnoo.home.models.MenuInfo;
import product.clicklabs.jugnoo.home.models.RateAppDialogContent;
import product.clicklabs.jugnoo.utils.Prefs;

/**
 * The signed-in user, as the server answered at login.
 */
public class UserData {
    public String accessToken;
    public String userName;
    public String userId = "";

    public UserData(String accessToken, String userName) {
        this.accessToken = accessToken;
        this.userName = userName;
    }

    // Referrals: the user's code, the texts that go with it and which referral screens are on.
    public String referralCode = "";
    private ReferralMessages referralMessages = new ReferralMessages("", "", "");
    private String logoUrl = "";
    private int referralLeaderboardEnabled, referDriverEnabled;

    public void setReferralData(String referralCode, ReferralMessages referralMessages, String logoUrl,
                                int referralLeaderboardEnabled, int referDriverEnabled) {
        this.referralCode = referralCode;
        this.referralMessages = referralMessages;
        this.logoUrl = logoUrl;
        this.referralLeaderboardEnabled = referralLeaderboardEnabled;
        this.referDriverEnabled = referDriverEnabled;
    }

    public ReferralMessages getReferralMessages() {
        return referralMessages;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getReferralLeaderboardEnabled() {
        return referralLeaderboardEnabled;
    }

    public int getReferDriverEnabled() {
        return referDriverEnabled;
    }

    // Filled from the server's answers by the apis classes and JSONParser
    private PaytmRechargeInfo paytmRechargeInfo;
    private ArrayList<MenuInfo> menuInfoList = new ArrayList<>();
    private double jugnooBalance;

    public PaytmRechargeInfo getPaytmRechargeInfo() {
        return paytmRechargeInfo;
    }

    public void setPaytmRechargeInfo(PaytmRechargeInfo paytmRechargeInfo) {
        this.paytmRechargeInfo = paytmRechargeInfo;
    }

    public ArrayList<MenuInfo> getMenuInfoList() {
        return menuInfoList;
    }

    public void setMenuInfoList(ArrayList<MenuInfo> menuInfoList) {
        this.menuInfoList = menuInfoList;
    }

    public double getJugnooBalance() {
        return jugnooBalance;
    }

    public void setJugnooBalance(double jugnooBalance) {
        this.jugnooBalance = jugnooBalance;
    }

    // The home screen's settings for the user, from the server's user data (updateUserData)
    private int fabEnabled, pokestopEnabled, rateAppFlag;
    // 1 for each of the nine services the user may switch to (first: rides)
    private final int[] servicesEnabled = new int[9];
    private RateAppDialogContent rateAppDialogContent;
    private ArrayList<String> emergencyContactsList;
    private TutorialData tutorialData;

    /**
     * Takes the user's settings from a server answer: on login (fromLogin) every setting, a missing
     * one going back to off; later answers change only the settings they hold.
     */
    public void updateUserData(JSONObject jObj, boolean fromLogin) {
        fabEnabled = jObj.optInt("fab_enabled", fromLogin ? 0 : fabEnabled);
        pokestopEnabled = jObj.optInt("pokestop_enabled", fromLogin ? 0 : pokestopEnabled);
        rateAppFlag = jObj.optInt("rate_app", fromLogin ? 0 : rateAppFlag);
        JSONArray services = jObj.optJSONArray("services_enabled");
        for (int i = 0; i < servicesEnabled.length; i++) {
            if (services != null || fromLogin) {
                servicesEnabled[i] = services == null ? 0 : services.optInt(i, 0);
            }
        }
        Gson gson = new Gson();
        if (jObj.has("rate_app_dialog_content") || fromLogin) {
            JSONObject content = jObj.optJSONObject("rate_app_dialog_content");
            rateAppDialogContent = content == null ? null : gson.fromJson(content.toString(), RateAppDialogContent.class);
        }
        if (jObj.has("emergency_contacts") || fromLogin) {
            JSONArray contacts = jObj.optJSONArray("emergency_contacts");
            emergencyContactsList = contacts == null ? null : gson.fromJson(contacts.toString(), new TypeToken<ArrayList<String>>() {}.getType());
        }
        if (jObj.has("tutorial_data") || fromLogin) {
            JSONObject tutorial = jObj.optJSONObject("tutorial_data");
            tutorialData = tutorial == null ? null : gson.fromJson(tutorial.toString(), TutorialData.class);
        }
    }

    public int getFabEnabled() {
        return fabEnabled;
    }

    public int getFirstServiceEnabled() {
        return servicesEnabled[0];
    }

    public int getSecondServiceEnabled() {
        return servicesEnabled[1];
    }

    public int getThirdServiceEnabled() {
        return servicesEnabled[2];
    }

    public int getFourthServiceEnabled() {
        return servicesEnabled[3];
    }

    public int getFifthServiceEnabled() {
        return servicesEnabled[4];
    }

    public int getSixthServiceEnabled() {
        return servicesEnabled[5];
    }

    public int getSeventhServiceEnabled() {
        return servicesEnabled[6];
    }

    public int getEighthServiceEnabled() {
        return servicesEnabled[7];
    }

    public int getNinthServiceEnabled() {
        return servicesEnabled[8];
    }

    /** Delivery is the fifth service. */
    public boolean isDeliveryEnabled() {
        return getFifthServiceEnabled() == 1;
    }

    /** 1 when the server offers the stops and the user has not turned them off. */
    public int getPokestopSetting() {
        return pokestopEnabled == 1
                && Prefs.with(MyApplication.getInstance()).getInt("sp_pokestop_enabled_by_user", 1) == 1 ? 1 : 0;
    }

    public int getRateAppFlag() {
        return rateAppFlag;
    }

    public RateAppDialogContent getRateAppDialogContent() {
        return rateAppDialogContent;
    }

    public ArrayList<String> getEmergencyContactsList() {
        return emergencyContactsList;
    }

    public TutorialData getTutorialData() {
        return tutorialData;
    }

    /** The places the user saved, as the last fetch of them left them. */
    public ArrayList<SearchResult> getSavedAddresses() {
        String json = Prefs.with(MyApplication.getInstance()).getString(ApiFetchUserAddress.SAVED_PLACES, "");
        ArrayList<SearchResult> places = json.isEmpty() ? null
                : new Gson().<ArrayList<SearchResult>>fromJson(json, new TypeToken<ArrayList<SearchResult>>() {}.getType());
        return places == null ? new ArrayList<SearchResult>() : places;
    }

    /** The ride's coupons that the product takes; with onlyValid, only those marked valid. */
    public ArrayList<PromoCoupon> getCouponsFor(ProductType productType, Activity activity, boolean onlyValid) {
        ArrayList<PromoCoupon> coupons = new ArrayList<>();
        if (Data.autoData == null) {
            return coupons;
        }
        for (PromoCoupon coupon : Data.autoData.getPromoCoupons()) {
            boolean forProduct = productType == ProductType.AUTO ? isOn(coupon.getAutos()) || isOn(coupon.getMasterCoupon()) : true;
            if (forProduct && (!onlyValid || isOn(coupon.getValid()))) {
                coupons.add(coupon);
            }
        }
        return coupons;
    }

    /** The first valid ride coupon whose vehicles (none listed: all) take the ride type, or null. */
    public PromoCoupon getDefaultCoupon(int rideTypeCode, int rideTypeId, Activity activity) {
        for (PromoCoupon coupon : getCouponsFor(ProductType.AUTO, activity, true)) {
            ArrayList<Integer> vehicles = coupon.getAllowedVehicles();
            if (vehicles == null || vehicles.isEmpty() || vehicles.contains(rideTypeId)) {
                return coupon;
            }
        }
        return null;
    }

    private static boolean isOn(Integer flag) {
        return flag != null && flag == 1;
    }
}
