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
    private long time;
    private String thirdPartyAttributions;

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

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** The name when it has one, else the address. */
    public String getDisplayText() {
        return name == null || name.isEmpty() ? address : name;
    }

    public String getSecondaryText() {
        return address;
    }

    /** When the user picked it (kept with the saved destination, which is restored for 30 minutes). */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** The credit the place's source asks to show, when it gave one. */
    public String getThirdPartyAttributions() {
        return thirdPartyAttributions;
    }

    /** The request code the save-place screen answers under: 200 home, 300 work, 400 any other place. */
    public int getPlaceRequestCode() {
        return "home".equalsIgnoreCase(name) ? 200 : "work".equalsIgnoreCase(name) ? 300 : 400;
    }
}
