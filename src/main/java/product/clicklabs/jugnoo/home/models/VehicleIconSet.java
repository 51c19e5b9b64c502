package product.clicklabs.jugnoo.home.models;

import production.ping.customer.R;

/**
 * The look of a vehicle type on the map, named by the server's vehicle_icon_set.
 */
public enum VehicleIconSet {
    ORANGE_AUTO("orange_auto", R.drawable.ic_marker_orange_auto),
    ERICKSHAW("erickshaw", R.drawable.ic_marker_erickshaw);

    private final String name;
    private final int iconMarker;

    VehicleIconSet(String name, int iconMarker) {
        this.name = name;
        this.iconMarker = iconMarker;
    }

    public String getName() {
        return name;
    }

    public int getIconMarker() {
        return iconMarker;
    }
}
