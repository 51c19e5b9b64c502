package product.clicklabs.jugnoo.emergency;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Prefs;
import production.ping.customer.R;

/**
 * Help during a ride: turn on emergency mode, send the ride's status to contacts, call the
 * emergency number, or reach support by chat or in the app.
 */
public class EmergencyDialog {

    public interface CallBack {
        void onEnableEmergencyModeClick(View v);

        void onChatClick(View v);

        void onInAppSupportClick(View v);

        void onCallClick(String phoneNumber);

        void onSendRideStatusClick(View v);

        void onDismiss();
    }

    private final Activity activity;
    private final String engagementId;
    private final CallBack callBack;

    public EmergencyDialog(Activity activity, String engagementId, CallBack callBack) {
        this.activity = activity;
        this.engagementId = engagementId;
        this.callBack = callBack;
    }

    /**
     * emergencyModeState 1: emergency mode is on already, so the dialog says so and does not offer
     * it again. Each choice closes the dialog; closing it without one is told as onDismiss.
     */
    public Dialog show(int emergencyModeState) {
        final Dialog dialog = DialogPopup.createDialog(activity, R.layout.dialog_emergency, true);
        ((TextView) dialog.findViewById(R.id.textHead)).setText(emergencyModeState == 1
                ? activity.getString(R.string.emergency_mode_enabled)
                : activity.getString(R.string.help_for_ride_format, engagementId));
        View enable = dialog.findViewById(R.id.bEnableEmergency);
        enable.setVisibility(emergencyModeState == 1 ? View.GONE : View.VISIBLE);
        enable.setOnClickListener(v -> {
            dialog.dismiss();
            callBack.onEnableEmergencyModeClick(v);
        });
        dialog.findViewById(R.id.bSendRideStatus).setOnClickListener(v -> {
            dialog.dismiss();
            callBack.onSendRideStatusClick(v);
        });
        dialog.findViewById(R.id.bCallPolice).setOnClickListener(v -> {
            dialog.dismiss();
            callBack.onCallClick(Prefs.with(activity).getString("emergency_no", activity.getString(R.string.police_number)));
        });
        dialog.findViewById(R.id.bInAppSupport).setOnClickListener(v -> {
            dialog.dismiss();
            callBack.onInAppSupportClick(v);
        });
        dialog.findViewById(R.id.bChatSupport).setOnClickListener(v -> {
            dialog.dismiss();
            callBack.onChatClick(v);
        });
        dialog.findViewById(R.id.bClose).setOnClickListener(v -> dialog.cancel());
        dialog.setOnCancelListener(d -> callBack.onDismiss());
        dialog.show();
        return dialog;
    }
}
