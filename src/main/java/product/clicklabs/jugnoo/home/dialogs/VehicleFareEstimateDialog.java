/*
 * Shows a region's fare breakdown in the one-button layout, headed by the region's name. The lines
 * are the base fare, the rate per distance unit and the rate per minute, plus the fare structure's
 * own message when it is non-empty. A region with no fare structure shows only a "fare not
 * available" line.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.TextView;

import product.clicklabs.jugnoo.datastructure.FareStructure;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Utils;
import production.ping.customer.R;

/**
 * How a vehicle type's fare is made up: base fare, distance and time rates, and the fare's notes.
 */
public class VehicleFareEstimateDialog {

    /**
     * The class keeps no state: the activity and region come with each call, and each call builds
     * its own dialog.
     */
    public void show(Activity activity, Region region) {
        FareStructure fareStructure = region.getFareStructure();
        final Dialog dialog = DialogPopup.createDialog(activity, R.layout.dialog_custom_one_button, true);
        ((TextView) dialog.findViewById(R.id.textHead)).setText(region.getRegionName());
        StringBuilder message = new StringBuilder();
        // With no fare structure, the single line is the only message and no rates are read.
        if (fareStructure == null) {
            message.append(activity.getString(R.string.fare_not_available));
        } else {
            String currency = fareStructure.getCurrency();
            // Both rates are formatted with the fare structure's currency, and the distance line
            // also names its distance unit. This gives three lines joined by newlines.
            message.append(activity.getString(R.string.base_fare_format, fareStructure.formatFare(activity)))
                    .append('\n').append(activity.getString(R.string.per_distance_fare_format,
                            Utils.formatCurrencyAmount(currency, fareStructure.perKmRate), fareStructure.getDistanceUnit()))
                    .append('\n').append(activity.getString(R.string.per_minute_fare_format,
                            Utils.formatCurrencyAmount(currency, fareStructure.perMinRate)));
            // An empty or null message adds no fourth line, so the text never ends with a stray
            // newline.
            String fareMessage = fareStructure.buildFareMessage(activity);
            if (!TextUtils.isEmpty(fareMessage)) {
                message.append('\n').append(fareMessage);
            }
        }
        ((TextView) dialog.findViewById(R.id.textMessage)).setText(message);
        dialog.findViewById(R.id.btnOk).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
