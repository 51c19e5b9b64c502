/*
 * Holds one driver's bid on a ride request as Gson maps it from server JSON: amount and currency,
 * accept distance and its text, rating, creation time, driver image, name, vehicle and ETA. Only
 * some fields have getters. Equality looks at the engagement id alone.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BidInfo {
    @Expose
    @SerializedName("engagement_id")
    private int engagementId;
    @Expose
    @SerializedName("bid_value")
    private double bidValue;
    @Expose
    @SerializedName("currency")
    private String currency;
    @Expose
    @SerializedName("accept_distance")
    private double acceptDistance;
    @Expose
    @SerializedName("accept_distance_text")
    private String acceptDistanceText;
    @Expose
    @SerializedName("driver_rating")
    private double driverRating;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("driver_image")
    private String driverImage;
    @Expose
    @SerializedName("driver_name")
    private String driverName;
    @Expose
    @SerializedName("vehicle_name")
    private String vehicleName;
    @Expose
    @SerializedName("driver_eta")
    private String driverEta;


    public BidInfo(int engagementId, double bidValue, String currency, double acceptDistance, String acceptDistanceText,
                   double driverRating, String createdAt, String driverImage, String driverName, String vehicleName,
                   String driverEta) {
        this.engagementId = engagementId;
        this.bidValue = bidValue;
        this.currency = currency;
        this.acceptDistance = acceptDistance;
        this.driverRating = driverRating;
        this.acceptDistanceText = acceptDistanceText;
        this.createdAt = createdAt;
        this.driverImage = driverImage;
        this.driverName = driverName;
        this.vehicleName = vehicleName;
        this.driverEta = driverEta;
    }

    public String getAcceptDistanceText() {
        return acceptDistanceText;
    }

    public double getBidValue() {
        return bidValue;
    }

    public String getCurrency() {
        return currency;
    }

    public int getEngagementId() {
        return engagementId;
    }

    public double getDriverRating() {
        return driverRating;
    }

    /**
     * Two bids are equal when their engagement ids match, whatever their amounts or drivers, so
     * List.contains, indexOf and remove locate a bid by engagement id alone. A null or non-BidInfo
     * argument gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BidInfo) {
            BidInfo bidInfo = (BidInfo) obj;
            return (bidInfo.getEngagementId() == this.getEngagementId());
        } else {
            return false;
        }
    }
}
