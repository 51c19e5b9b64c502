/*
 * Shows the match as a two-button dialog whose buttons are the two teams, and posts the tapped
 * team to the server with the ride's engagement and the schedule's id. Only a successful answer
 * closes the dialog and calls onConfirm. Cancelling the dialog calls onDismiss.
 */
package product.clicklabs.jugnoo.t20;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.sabkuchfresh.feed.models.FeedCommonResponse;
import com.sabkuchfresh.feed.ui.api.APICommonCallback;
import com.sabkuchfresh.feed.ui.api.ApiCommon;
import com.sabkuchfresh.feed.ui.api.ApiName;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.t20.models.Schedule;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.ping.customer.R;

/**
 * The T20 match on during the ride: the customer picks the team they think will win, and the
 * pick goes to the server.
 */
public class T20Dialog {

    public interface T20DialogCallback {
        void onConfirm();

        void onDismiss();
    }

    private final Activity activity;
    private final String engagementId;
    private final Schedule schedule;
    private final T20DialogCallback callback;

    public T20Dialog(Activity activity, String engagementId, Schedule schedule, T20DialogCallback callback) {
        this.activity = activity;
        this.engagementId = engagementId;
        this.schedule = schedule;
        this.callback = callback;
    }

    public void show() {
        // Cancelable, so back or a tap beside the body cancels the dialog, and that reaches
        // onDismiss through the cancel listener set below.
        final Dialog dialog = DialogPopup.createDialog(activity, R.layout.dialog_custom_two_buttons, true);
        ((TextView) dialog.findViewById(R.id.textHead)).setText(R.string.t20_who_will_win);
        ((TextView) dialog.findViewById(R.id.textMessage)).setText(activity.getString(R.string.t20_match_format,
                schedule.getTeam1(), schedule.getTeam2()));
        // The layout's OK and Cancel buttons are reused as the two teams, so neither closes the
        // dialog by itself; each only sends its pick.
        Button team1 = (Button) dialog.findViewById(R.id.btnOk);
        team1.setText(schedule.getTeam1());
        team1.setOnClickListener(v -> selectTeam(dialog, schedule.getTeam1()));
        Button team2 = (Button) dialog.findViewById(R.id.btnCancel);
        team2.setText(schedule.getTeam2());
        team2.setOnClickListener(v -> selectTeam(dialog, schedule.getTeam2()));
        // Only a cancel runs this listener; the dismiss after a successful pick does not, so a
        // confirmed pick reports onConfirm alone.
        dialog.setOnCancelListener(d -> callback.onDismiss());
        dialog.show();
    }

    private void selectTeam(final Dialog dialog, String team) {
        // The request fields are the user's token from Data.userData, this ride's engagement, the
        // schedule id as text, and the team's name exactly as shown on its button.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", Data.userData.accessToken);
        params.put("engagement_id", engagementId);
        params.put("schedule_id", String.valueOf(schedule.getScheduleId()));
        params.put("team", team);
        new ApiCommon<FeedCommonResponse>(activity).execute(params, ApiName.T20_SELECT_TEAM,
                new APICommonCallback<FeedCommonResponse>() {
                    @Override
                    public void onSuccess(FeedCommonResponse response, String message, int flag) {
                        dialog.dismiss();
                        callback.onConfirm();
                    }

                    @Override
                    public boolean onError(FeedCommonResponse response, String message, int flag) {
                        // On an error the dialog stays open and neither callback runs, so the
                        // customer can tap a team again.
                        return false;
                    }
                });
    }
}
