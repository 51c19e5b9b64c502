package product.clicklabs.jugnoo.datastructure;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place the user searched for or picked.
 */
public class SearchResult {
    private String name;
    private String address;
    private String placeId;
    private double latitude;
    private double longitude;

    public SearchResult(String name, String address, String placeId, double latitude, double longitude) {
        this.name = name;
        this.address = address;
        this.placeId = placeId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPlaceId() {
        return placeId;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }
}
