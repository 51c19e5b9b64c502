package product.clicklabs.jugnoo.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.ping.customer.R;

/**
 * Shares the user's referral message: to WhatsApp, or to any app the user picks.
 */
public class ReferralActions {

	public static final String WHATSAPP_PACKAGE = "com.whatsapp";

	/** What is shared: a subject (for apps that take one, such as mail) and the message. */
	public static class ShareData {
		public final String subject;
		public final String message;

		public ShareData(String subject, String message) {
			this.subject = subject;
			this.message = message;
		}
	}

	public static void shareToWhatsapp(Activity activity) {
		Intent intent = shareIntent(null);
		intent.setPackage(WHATSAPP_PACKAGE);
		activity.startActivity(intent);
	}

	/**
	 * The system's chooser with the share; without share data, the user's referral message alone.
	 */
	public static void shareToOtherApps(Activity activity, ShareData shareData) {
		activity.startActivity(Intent.createChooser(shareIntent(shareData), activity.getString(R.string.share_via)));
	}

	/**
	 * After a ride: the user's referral offer (its short message), with a button that shares the
	 * referral message; nothing when the user has no offer.
	 */
	public static void showReferralDialog(Activity activity) {
		if (Data.userData == null || Data.userData.getReferralMessages() == null
				|| TextUtils.isEmpty(Data.userData.getReferralMessages().shortMessage)) {
			return;
		}
		final Dialog dialog = DialogPopup.createDialog(activity, R.layout.dialog_custom_two_buttons, true);
		((TextView) dialog.findViewById(R.id.textHead)).setText(R.string.refer);
		((TextView) dialog.findViewById(R.id.textMessage)).setText(Data.userData.getReferralMessages().shortMessage);
		Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
		btnOk.setText(R.string.refer_now);
		btnOk.setOnClickListener(v -> {
			dialog.dismiss();
			shareToOtherApps(activity, null);
		});
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		btnCancel.setText(R.string.later);
		btnCancel.setOnClickListener(v -> dialog.cancel());
		dialog.show();
	}

	private static Intent shareIntent(ShareData shareData) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		if (shareData == null) {
			intent.putExtra(Intent.EXTRA_TEXT, Data.userData.getReferralMessages().sharingMessage);
		} else {
			intent.putExtra(Intent.EXTRA_SUBJECT, shareData.subject);
			intent.putExtra(Intent.EXTRA_TEXT, shareData.message);
		}
		return intent;
	}
}
