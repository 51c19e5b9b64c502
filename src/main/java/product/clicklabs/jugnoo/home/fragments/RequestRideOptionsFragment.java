package product.clicklabs.jugnoo.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.home.dialogs.PaymentOptionDialog;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponsDialog;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Fonts;
import production.ping.customer.R;

/**
 * The ride options in the home screen's bottom panel: the vehicle type (region) chosen among those
 * offered at the pickup, the offer (coupon) applied, and the payment mode, with the check that a
 * ride can be requested with them.
 */
public class RequestRideOptionsFragment extends Fragment {

    /** The coupon that stands for "no coupon": id -1. */
    private static final PromoCoupon NO_COUPON = new CouponInfo(-1, "");

    private Region regionSelected;
    private PromoCoupon selectedCoupon = NO_COUPON;
    private Integer rideType;
    private PromoCouponsDialog promoCouponsDialog;
    private TextView regionText, paymentModeText, offersText;
    private View offersLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_request_ride_options, container, false);
        regionText = rootView.findViewById(R.id.textViewSelectedRegion);
        regionText.setTypeface(Fonts.mediumFont(getActivity()));
        paymentModeText = rootView.findViewById(R.id.textViewPaymentMode);
        paymentModeText.setTypeface(Fonts.regularFont(getActivity()));
        offersText = rootView.findViewById(R.id.textViewOffersValue);
        offersText.setTypeface(Fonts.regularFont(getActivity()));
        offersLayout = rootView.findViewById(R.id.linearLayoutOffersValue);
        rootView.findViewById(R.id.linearLayoutPaymentMode).setOnClickListener(v -> getPaymentDialog().show(-1, null));
        offersLayout.setOnClickListener(v -> getPromoCouponsDialog().show(Data.autoData.getPromoCoupons()));
        refreshViews();
        return rootView;
    }

    /** The region chosen, kept while the pickup still offers it; else the first one offered. */
    public Region getRegionSelected() {
        ArrayList<Region> regions = Data.autoData.getFilteredRegions();
        if (regionSelected == null || !regions.contains(regionSelected)) {
            regionSelected = regions.isEmpty() ? null : regions.get(0);
        }
        return regionSelected;
    }

    public void setSelectedRegion(Region region) {
        regionSelected = region;
    }

    /** Chooses the offered region at the index (as the vehicle tabs list them). */
    public void selectRegion(int index) {
        ArrayList<Region> regions = Data.autoData.getFilteredRegions();
        if (index >= 0 && index < regions.size()) {
            regionSelected = regions.get(index);
        }
    }

    public void setRideType(Integer rideType) {
        this.rideType = rideType;
        updateOffersView();
    }

    public PromoCoupon getSelectedCoupon() {
        return selectedCoupon;
    }

    public void setSelectedCoupon(PromoCoupon promoCoupon) {
        selectedCoupon = promoCoupon == null ? NO_COUPON : promoCoupon;
        updateOffersView();
    }

    /**
     * Chooses the coupon at the index of the coupons offered; -1 (or any index outside them)
     * chooses none. showMessage tells the user of a coupon that doesn't apply to the region.
     */
    public void selectCoupon(int index, boolean showMessage) {
        ArrayList<PromoCoupon> coupons = Data.autoData.getPromoCoupons();
        PromoCoupon coupon = coupons != null && index >= 0 && index < coupons.size() ? coupons.get(index) : NO_COUPON;
        Region region = getRegionSelected();
        if (coupon != NO_COUPON && region != null && !coupon.isApplicable(region.getVehicleType(), region.getOperatorId())) {
            if (showMessage) {
                DialogPopup.alertPopup(getActivity(), "", coupon.getInvalidMessage());
            }
            coupon = NO_COUPON;
        }
        setSelectedCoupon(coupon);
    }

    public PromoCouponsDialog getPromoCouponsDialog() {
        if (promoCouponsDialog == null) {
            promoCouponsDialog = new PromoCouponsDialog(getActivity(), this::setSelectedCoupon);
        }
        return promoCouponsDialog;
    }

    public PaymentOptionDialog getPaymentDialog() {
        return ((HomeActivity) getActivity()).getPaymentOptionDialog();
    }

    /**
     * A ride can be requested once a region is offered at the pickup and the payment mode chosen
     * is one the region takes; otherwise the user is told why.
     */
    public boolean canRequestRide() {
        Region region = getRegionSelected();
        if (region == null) {
            DialogPopup.alertPopup(getActivity(), "", getString(R.string.no_driver_nearby_try_again));
            return false;
        }
        if (region.getRestrictedPaymentModes() != null
                && region.getRestrictedPaymentModes().contains(Data.autoData.getPaymentOption())) {
            DialogPopup.alertPopup(getActivity(), "", getString(R.string.payment_mode_not_allowed_for_vehicle,
                    MyApplication.getInstance().getPaymentHelper().getPaymentName(Data.autoData.getPaymentOption())));
            return false;
        }
        return true;
    }

    public void refreshViews() {
        updateRegionViews();
        updateBottomViews();
    }

    public void updateRegionViews() {
        Region region = getRegionSelected();
        if (regionText != null) {
            regionText.setText(region == null ? "" : region.getRegionName());
        }
    }

    public void updateBottomViews() {
        updatePaymentOptionView();
        updateOffersView();
    }

    public void updatePaymentOptionView() {
        if (paymentModeText != null) {
            paymentModeText.setText(MyApplication.getInstance().getPaymentHelper().getPaymentName(Data.autoData.getPaymentOption()));
        }
    }

    /** The offer applied, or the words for none; offers are taken on normal rides only. */
    public void updateOffersView() {
        if (offersText == null) {
            return;
        }
        offersText.setText(selectedCoupon.getPromoId() > 0 ? selectedCoupon.getTitle() : getString(R.string.no_promo_code_applied));
        offersLayout.setVisibility(rideType == null || rideType == RideTypeValue.NORMAL.getOrdinal() ? View.VISIBLE : View.GONE);
    }
}
