/*
 * Holds the application's single instance, set in onCreate, and builds its shared services lazily:
 * each getter creates its object on first call and hands back the same one afterwards, except
 * getRideTrackingManager, which makes a new manager each time. The wallet core is shared with the
 * payment helper, and ride tracking goes through the one database. getInstance is null until
 * onCreate has run.
 */
package product.clicklabs.jugnoo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.squareup.picasso.Picasso;

import product.clicklabs.jugnoo.utils.Analytics;
import product.clicklabs.jugnoo.wallet.PaymentHelper;
import product.clicklabs.jugnoo.wallet.WalletCore;

public class MyApplication extends Application {
    private static MyApplication mInstance;

    private WalletCore walletCore;
    private PaymentHelper paymentHelper;
    private Activity currentActivity;
    private Database database;
    private AppSwitcher appSwitcher;
    private Analytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public WalletCore getWalletCore() {
        if (walletCore == null) {
            walletCore = new WalletCore();
        }
        return walletCore;
    }

    public PaymentHelper getPaymentHelper() {
        if (paymentHelper == null) {
            // The helper is built over the same WalletCore that getWalletCore hands out, creating
            // it first if needed, so both work on one instance.
            paymentHelper = new PaymentHelper(getWalletCore());
        }
        return paymentHelper;
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, or no active network, counts as offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static Picasso getPicasso(Activity activity) {
        return Picasso.with(activity);
    }

    /** The screen that registered last, which other screens may close. */
    public void registerActivity(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Synchronized, so two threads making the first call still build a single Database.
     */
    public synchronized Database getDatabase() {
        if (database == null) {
            database = new Database(this);
        }
        return database;
    }

    public RideTrackingManager getRideTrackingManager() {
        // A new manager on every call, each over the one shared database.
        return new RideTrackingManager(getDatabase());
    }

    public AppSwitcher getAppSwitcher() {
        if (appSwitcher == null) {
            appSwitcher = new AppSwitcher();
        }
        return appSwitcher;
    }

    public Analytics getAnalytics() {
        if (analytics == null) {
            analytics = new Analytics();
        }
        return analytics;
    }
}
