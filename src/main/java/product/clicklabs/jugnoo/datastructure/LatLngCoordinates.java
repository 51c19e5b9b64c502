package product.clicklabs.jugnoo.datastructure;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A point as the server sends it, e.g. a drop location that a coupon is valid for.
 */
public class LatLngCoordinates implements Serializable {
    @SerializedName("latitude")
    @Expose
    private double latitude;
    @SerializedName("longitude")
    @Expose
    private double longitude;

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }
}
