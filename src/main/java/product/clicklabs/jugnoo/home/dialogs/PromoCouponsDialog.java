/*
 * Lists the user's coupon titles plus a final "no offer" item in a system list dialog. The tapped
 * row goes back as its coupon, or as null for the last row.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import production.ping.customer.R;

/**
 * The offers (coupons) the user holds for a ride, one to choose, or none.
 */
public class PromoCouponsDialog {

    private final Activity activity;
    private final Callback callback;

    public PromoCouponsDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show(final ArrayList<PromoCoupon> promoCoupons) {
        // A null list is treated as empty, so only the "no offer" row is shown.
        final ArrayList<PromoCoupon> coupons = promoCoupons == null ? new ArrayList<PromoCoupon>() : promoCoupons;
        // There is one extra slot for "no offer". For example, two coupons give the titles [first,
        // second, no offer].
        String[] titles = new String[coupons.size() + 1];
        for (int i = 0; i < coupons.size(); i++) {
            titles[i] = coupons.get(i).getTitle();
        }
        titles[coupons.size()] = activity.getString(R.string.no_offer);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.offers)
                .setItems(titles, (dialog, which) -> callback.onCouponSelected(which < coupons.size() ? coupons.get(which) : null))
                .show();
    }

    public interface Callback {
        /** The coupon chosen; null for none. */
        void onCouponSelected(PromoCoupon promoCoupon);
    }
}
