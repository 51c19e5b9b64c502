package product.clicklabs.jugnoo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.EndRideData;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Utils;
import production.ping.customer.R;

/**
 * The receipt of a ride: where from and to, the driver and vehicle, the fare's parts and the total.
 * Given no ride's data (engagement id -1), it shows the ride that just ended; a cancelled ride
 * shows its cancellation message in place of the fare. The home screen opens it for the ride it
 * has just seen end (engagement status ENDED).
 */
public class RideSummaryFragment extends Fragment {

    private int engagementId;
    private EndRideData endRideData;
    private boolean rideCancelled;

    public static RideSummaryFragment newInstance(int engagementId, EndRideData endRideData, boolean rideCancelled, int engagementStatus) {
        RideSummaryFragment fragment = new RideSummaryFragment();
        fragment.engagementId = engagementId;
        fragment.endRideData = endRideData;
        fragment.rideCancelled = rideCancelled;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ride_summary, container, false);
        EndRideData data = engagementId == -1 || endRideData == null ? Data.autoData.getEndRideDataValue() : endRideData;
        if (data == null) {
            return rootView;
        }
        String currency = Data.autoData.getRideType();
        ((TextView) rootView.findViewById(R.id.textViewSummaryFrom)).setText(data.pickupLocation);
        ((TextView) rootView.findViewById(R.id.textViewSummaryTo)).setText(data.dropLocation);
        ((TextView) rootView.findViewById(R.id.textViewSummaryDriver)).setText(
                getString(R.string.driver_and_vehicle_format, data.driverName, data.vehicleNumber));
        TextView fareText = rootView.findViewById(R.id.textViewSummaryFare);
        TextView totalText = rootView.findViewById(R.id.textViewSummaryTotal);
        totalText.setTypeface(Fonts.boldFont(getActivity()));
        if (rideCancelled) {
            fareText.setText(data.getCancelMessage());
            totalText.setText(Utils.formatCurrencyAmount(currency, data.cancellationFee));
        } else {
            fareText.setText(getString(R.string.fare_parts_format,
                    Utils.formatCurrencyAmount(currency, data.baseFare),
                    Utils.formatCurrencyAmount(currency, data.distanceFare),
                    Utils.formatCurrencyAmount(currency, data.timeFare),
                    Utils.formatCurrencyAmount(currency, data.discountAmount)));
            totalText.setText(Utils.formatCurrencyAmount(currency, data.totalFare));
        }
        return rootView;
    }
}
