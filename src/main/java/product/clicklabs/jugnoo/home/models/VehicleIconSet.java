package product.clicklabs.jugnoo.home.models;

import production.ping.customer.R;

/**
 * The look of a vehicle type on the map, named by the server's vehicle_icon_set.
 */
public enum VehicleIconSet {
    ORANGE_AUTO("orange_auto", R.drawable.ic_marker_orange_auto, R.drawable.ic_invoice_orange_auto),
    ERICKSHAW("erickshaw", R.drawable.ic_marker_erickshaw, R.drawable.ic_invoice_erickshaw);

    private final String name;
    private final int iconMarker;
    private final int iconInvoice;

    VehicleIconSet(String name, int iconMarker, int iconInvoice) {
        this.name = name;
        this.iconMarker = iconMarker;
        this.iconInvoice = iconInvoice;
    }

    public String getName() {
        return name;
    }

    public int getIconMarker() {
        return iconMarker;
    }

    /** The vehicle's picture on the ride's invoice. */
    public int getIconInvoice() {
        return iconInvoice;
    }
}
