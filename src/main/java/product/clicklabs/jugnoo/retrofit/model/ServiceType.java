/*
 * Holds one entry of the server's service list, mapped by Gson through the annotated keys, plus a
 * selected flag. The app sets that flag through the constructor or setSelected. The ride-type,
 * service-type and region-id lists are stored as given, not copied, and may be null when the
 * server omits them.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A kind of booking the user can pick (on demand, rental, outstation, …), as the server lists it.
 */
public class ServiceType {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("image")
    @Expose
    private String image;
    /**
     * Like scheduleAvailable, this is an int, so it reads as 0 when its key is absent.
     */
    @SerializedName("service_type")
    @Expose
    private int serviceType;
    @SerializedName("supported_ride_types")
    @Expose
    private List<Integer> supportedRideTypes;
    @SerializedName("region_ids")
    @Expose
    private List<Integer> regionIds;
    @SerializedName("supported_service_types")
    @Expose
    private List<Integer> supportedServiceTypes;
    @SerializedName("info")
    @Expose
    private String info;
    @SerializedName("schedule_available")
    @Expose
    private int scheduleAvailable;
    private boolean selected;

    /**
     * The argument order differs from the field order: supportedServiceTypes comes before
     * regionIds. Both are integer lists, so swapping them still compiles.
     */
    public ServiceType(String name, String description, String image, int serviceType,
                       ArrayList<Integer> supportedRideTypes, ArrayList<Integer> supportedServiceTypes,
                       ArrayList<Integer> regionIds, String info, int scheduleAvailable,
                       boolean selected) {
        this.name = name;
        this.description = description;
        this.image = image;
        this.serviceType = serviceType;
        this.supportedRideTypes = supportedRideTypes;
        this.regionIds = regionIds;
        this.supportedServiceTypes = supportedServiceTypes;
        this.info = info;
        this.scheduleAvailable = scheduleAvailable;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public List<Integer> getSupportedRideTypes() {
        return supportedRideTypes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public List<Integer> getRegionIds() {
        return regionIds;
    }

    public List<Integer> getSupportedServiceTypes() {
        return supportedServiceTypes;
    }

    /** 1 when this kind of booking can be scheduled for later. */
    public int getScheduleAvailable() {
        return scheduleAvailable;
    }

    public void setScheduleAvailable(int scheduleAvailable) {
        this.scheduleAvailable = scheduleAvailable;
    }
}
