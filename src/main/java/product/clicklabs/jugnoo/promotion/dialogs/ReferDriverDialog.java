/*
 * Builds one dialog lazily and reuses it. show clears both fields every time, and the button runs
 * referDriver. referDriver checks the trimmed inputs and posts them with the access token through
 * ApiCommon under REFER_DRIVER. On success the dialog closes and the server's message appears in
 * an alert; otherwise the dialog stays open with the input intact.
 */
package product.clicklabs.jugnoo.promotion.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.sabkuchfresh.feed.models.FeedCommonResponse;
import com.sabkuchfresh.feed.ui.api.APICommonCallback;
import com.sabkuchfresh.feed.ui.api.ApiCommon;
import com.sabkuchfresh.feed.ui.api.ApiName;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.ping.customer.R;

/**
 * Refer a driver: the user gives a driver's name and phone number, which are sent to the server.
 */
public class ReferDriverDialog {

	private final Activity activity;
	private Dialog dialog;
	private EditText editTextName, editTextPhone;

	public ReferDriverDialog(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		// The views and the button listener are created on the first show only; later calls reuse
		// them.
		if (dialog == null) {
			dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_refer_driver);
			editTextName = (EditText) dialog.findViewById(R.id.editTextDriverName);
			editTextPhone = (EditText) dialog.findViewById(R.id.editTextDriverPhone);
			((Button) dialog.findViewById(R.id.buttonReferDriver)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					referDriver();
				}
			});
		}
		// Cleared on every show, so a reused dialog does not display the previous referral's
		// input.
		editTextName.setText("");
		editTextPhone.setText("");
		dialog.show();
	}

	private void referDriver() {
		String name = editTextName.getText().toString().trim();
		String phone = editTextPhone.getText().toString().trim();
		// The name is checked before the phone, so when both are empty only the name is flagged.
		// Whitespace-only input counts as empty after trim.
		if (TextUtils.isEmpty(name)) {
			editTextName.setError(activity.getString(R.string.required));
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			editTextPhone.setError(activity.getString(R.string.required));
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("driver_name", name);
		params.put("driver_phone_no", phone);
		new ApiCommon<FeedCommonResponse>(activity).execute(params, ApiName.REFER_DRIVER,
				new APICommonCallback<FeedCommonResponse>() {
					@Override
					public void onSuccess(FeedCommonResponse response, String message, int flag) {
						// The dialog field is set by the time a request can be sent, because the
						// button exists only inside it.
						dialog.dismiss();
						DialogPopup.alertPopup(activity, "", message);
					}

					@Override
					public boolean onError(FeedCommonResponse response, String message, int flag) {
						return false;
					}
				});
	}
}
