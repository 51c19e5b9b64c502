/*
 * Builds a fragment dialog from the arguments Bundle that newInstance fills: the place's
 * coordinates, its name, whether it is the pickup, and the bottom padding. Its buttons report back
 * to the host activity through SaveLocationListener. Save calls onSaveLocationResult, skip calls
 * onSkipLocationSaveChanged, and cancel or a tap outside the card only closes it. Each report
 * carries the isPickup flag.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import production.ping.customer.R;

/**
 * Offers to save the ride's pickup or drop as a place. The activity that shows it, a
 * SaveLocationListener, is told whether the user wants to save it or never to be asked again.
 */
public class SaveLocationDialog extends DialogFragment {

    public interface SaveLocationListener {
        void onSaveLocationResult(boolean isPickup);

        void onSkipLocationSaveChanged(boolean isPickup);
    }

    /**
     * These are the Bundle keys shared by newInstance and onCreateView.
     */
    private static final String LATITUDE = "latitude", LONGITUDE = "longitude", NAME = "name",
            IS_PICKUP = "is_pickup", BOTTOM_PADDING = "bottom_padding";

    /** bottomPadding: the room the screen's bottom panel takes below the dialog. */
    public static SaveLocationDialog newInstance(double latitude, double longitude, String name, boolean isPickup,
                                                 float bottomPadding) {
        // The values go into the fragment's arguments rather than into fields, so a fragment that
        // the system re-creates still has them.
        Bundle args = new Bundle();
        args.putDouble(LATITUDE, latitude);
        args.putDouble(LONGITUDE, longitude);
        args.putString(NAME, name);
        args.putBoolean(IS_PICKUP, isPickup);
        args.putFloat(BOTTOM_PADDING, bottomPadding);
        SaveLocationDialog dialog = new SaveLocationDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent, title-less theme lets the padded root show the screen behind it.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final boolean isPickup = args.getBoolean(IS_PICKUP);
        View root = inflater.inflate(R.layout.dialog_save_location, container, false);
        // The float is truncated and negatives are clamped to zero. For example, 120.7 gives 120
        // px and -5 gives 0.
        root.setPadding(0, 0, 0, Math.max(0, (int) args.getFloat(BOTTOM_PADDING)));
        // A tap on the translucent area around the card closes the dialog without any callback.
        root.setOnClickListener(v -> dismiss());
        // Making the card clickable consumes taps inside it, so they do not reach the root's
        // close-on-tap listener.
        root.findViewById(R.id.rl1).setClickable(true);
        ((TextView) root.findViewById(R.id.textHead)).setText(isPickup ? R.string.save_pickup_location : R.string.save_drop_location);
        // a place with no name yet is shown by its coordinates
        String name = args.getString(NAME);
        ((TextView) root.findViewById(R.id.textMessage)).setText(TextUtils.isEmpty(name)
                ? args.getDouble(LATITUDE) + ", " + args.getDouble(LONGITUDE) : name);
        // Save closes the dialog and then calls the host. If the host activity is not a
        // SaveLocationListener, the tap only closes the dialog.
        root.findViewById(R.id.btnOk).setOnClickListener(v -> {
            dismiss();
            if (getActivity() instanceof SaveLocationListener) {
                ((SaveLocationListener) getActivity()).onSaveLocationResult(isPickup);
            }
        });
        // Skip is reported separately from save, with the same pickup or drop flag.
        root.findViewById(R.id.btnSkip).setOnClickListener(v -> {
            dismiss();
            if (getActivity() instanceof SaveLocationListener) {
                ((SaveLocationListener) getActivity()).onSkipLocationSaveChanged(isPickup);
            }
        });
        // Cancel closes the dialog and makes no callback.
        root.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
        return root;
    }
}
