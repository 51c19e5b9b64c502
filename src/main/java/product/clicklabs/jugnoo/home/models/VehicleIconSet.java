package product.clicklabs.jugnoo.home.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import production.ping.customer.R;

/**
 * The look of a vehicle type on the map, named by the server's vehicle_icon_set.
 */
public enum VehicleIconSet {
    ORANGE_AUTO("orange_auto", R.drawable.ic_marker_orange_auto, R.drawable.ic_invoice_orange_auto, R.drawable.ic_request_orange_auto_selector),
    ERICKSHAW("erickshaw", R.drawable.ic_marker_erickshaw, R.drawable.ic_invoice_erickshaw, R.drawable.ic_request_erickshaw_selector);

    private final String name;
    private final int iconMarker;
    private final int iconInvoice;
    private final int requestSelector;

    VehicleIconSet(String name, int iconMarker, int iconInvoice, int requestSelector) {
        this.name = name;
        this.iconMarker = iconMarker;
        this.iconInvoice = iconInvoice;
        this.requestSelector = requestSelector;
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

    /** The ride-now button's picture of the vehicle, pressed and normal. */
    public Drawable getRequestSelector(Context context) {
        return ContextCompat.getDrawable(context, requestSelector);
    }
}
