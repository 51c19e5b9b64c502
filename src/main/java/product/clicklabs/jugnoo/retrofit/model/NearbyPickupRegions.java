package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The fixed pickup points near the user, as the server lists them (held by AutoData).
 */
public class NearbyPickupRegions {
    @Expose
    @SerializedName("default_location")
    private HoverInfo defaultLocation;
    @Expose
    @SerializedName("hover_info")
    private ArrayList<HoverInfo> hoverInfo = new ArrayList<>();

    public HoverInfo getDefaultLocation() {
        return defaultLocation;
    }

    public ArrayList<HoverInfo> getHoverInfo() {
        return hoverInfo;
    }

    /** One pickup point: where it is and what it is called. */
    public static class HoverInfo {
        @Expose
        @SerializedName("latitude")
        private String latitude;
        @Expose
        @SerializedName("longitude")
        private String longitude;
        @Expose
        @SerializedName("text")
        private String text;

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getText() {
            return text;
        }
    }
}
