/*
 * Builds the checkout view once from the three values newInstance stores on the fragment. The plan
 * line and the ride amount are formatted in the currency taken from Data.autoData, and the bold
 * total is their plain sum. The Pay click reads the ended ride's engagement id from Data.autoData
 * at the moment of the click, not from a value stored here, and leaves the payment result to the
 * hosting activity.
 */
package product.clicklabs.jugnoo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.ThiwaniPaymentGateway;
import production.ping.customer.R;

/**
 * Paying the ended ride online together with the star subscription plan offered with it: the
 * plan, its price, the ride's amount and the total; "Pay" opens the payment gateway for the ride
 * (its result comes back to the screen as request 1001).
 */
public class StarSubscriptionCheckoutFragment extends Fragment {

    private String starPlanName;
    private double starPlanAmount;
    private double amountToPay;

    /**
     * The values are written straight onto the new instance's fields, and onCreateView reads them
     * from there.
     */
    public static StarSubscriptionCheckoutFragment newInstance(int starPlanId, String starPlanName, double starPlanAmount, double amountToPay) {
        StarSubscriptionCheckoutFragment fragment = new StarSubscriptionCheckoutFragment();
        fragment.starPlanName = starPlanName;
        fragment.starPlanAmount = starPlanAmount;
        fragment.amountToPay = amountToPay;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_star_subscription_checkout, container, false);
        String currency = Data.autoData.getRideType();
        ((TextView) rootView.findViewById(R.id.textViewStarPlan)).setText(
                getString(R.string.star_plan_format, starPlanName, Utils.formatCurrencyAmount(currency, starPlanAmount)));
        ((TextView) rootView.findViewById(R.id.textViewRideAmount)).setText(Utils.formatCurrencyAmount(currency, amountToPay));
        TextView totalText = rootView.findViewById(R.id.textViewCheckoutTotal);
        totalText.setTypeface(Fonts.boldFont(getActivity()));
        // The total is the two amounts added with no rounding before formatting; for example, a
        // plan of 99.0 and a ride of 150.5 give 249.5.
        totalText.setText(Utils.formatCurrencyAmount(currency, starPlanAmount + amountToPay));
        Button payButton = rootView.findViewById(R.id.buttonCheckoutPay);
        payButton.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ThiwaniPaymentGateway.class);
            // The extra's key is the gateway class's simple name with "engagementId" joined to it,
            // so the gateway has to read that same composed key.
            intent.putExtra(ThiwaniPaymentGateway.class.getSimpleName() + "engagementId", Data.autoData.getEndRideDataValue().engagementId);
            intent.putExtra(ThiwaniPaymentGateway.class.getSimpleName() + "product", ThiwaniPaymentGateway.ProductType.AUTOS);
            // The call goes to the activity, not the fragment, so request code 1001 comes back in
            // the activity's onActivityResult.
            getActivity().startActivityForResult(intent, 1001);
        });
        return rootView;
    }
}
