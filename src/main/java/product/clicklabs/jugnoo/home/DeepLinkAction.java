package product.clicklabs.jugnoo.home;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.ProductType;

/**
 * Acts on the deep link the app was given (Data.deepLinkIndex, from a push, a link, an offer or the
 * support chat) on the home screen, once: the floating services menu, the offers, or another
 * service of the user's.
 */
public class DeepLinkAction {

    public static void routeDeepLink(Activity activity, LatLng latLng) {
        int index = Data.deepLinkIndex;
        Data.deepLinkIndex = -1;
        if (!(activity instanceof HomeActivity)) {
            return;
        }
        HomeActivity homeActivity = (HomeActivity) activity;
        if (index == AppLinkIndex.OPEN_JEANIE.getOrdinal()) {
            if (homeActivity.getFabView() != null) {
                homeActivity.getFabView().fabMenu.open(true);
            }
        } else if (index == AppLinkIndex.OPEN_COUPONS_DIALOG.getOrdinal()) {
            homeActivity.getSlidingBottomPanel().getRequestRideOptionsFragment().getPromoCouponsDialog()
                    .show(Data.userData.getCouponsFor(ProductType.AUTO, activity, false));
        } else if (index == AppLinkIndex.DELIVERY_CUSTOMER_PAGE.getOrdinal()) {
            MyApplication.getInstance().getAppSwitcher().switchApp(activity, Config.getDeliveryClientId(), null, latLng, null);
        }
    }
}
