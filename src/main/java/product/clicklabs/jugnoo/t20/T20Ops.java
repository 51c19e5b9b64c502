package product.clicklabs.jugnoo.t20;

import android.app.Activity;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.t20.models.Schedule;

/**
 * Decides when the T20 dialog comes up: once a ride, while it is in progress and its driver's
 * schedule has a match.
 */
public class T20Ops {

    private String engagementIdShown;

    public void openDialog(Activity activity, String engagementId, PassengerScreenMode passengerScreenMode,
                           T20Dialog.T20DialogCallback callback) {
        if (passengerScreenMode != PassengerScreenMode.P_IN_RIDE || engagementId == null
                || engagementId.equals(engagementIdShown)
                || Data.autoData == null || Data.autoData.getAssignedDriverInfo() == null) {
            return;
        }
        Schedule schedule = Data.autoData.getAssignedDriverInfo().getSchedule();
        if (schedule == null) {
            return;
        }
        engagementIdShown = engagementId;
        new T20Dialog(activity, engagementId, schedule, callback).show();
    }
}
