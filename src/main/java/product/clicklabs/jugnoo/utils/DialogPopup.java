package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;
import android.view.WindowManager;

import production.ping.customer.R;

/**
 * The app's loading dialog (one at a time) and its alerts.
 */
public class DialogPopup {

	private static ProgressDialog loadingDialog;

	public static void showLoadingDialog(Activity activity, String message) {
		dismissLoadingDialog();
		if (activity.isFinishing()) {
			return;
		}
		loadingDialog = new ProgressDialog(activity);
		loadingDialog.setMessage(message);
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	public static void dismissLoadingDialog() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}

	/**
	 * An alert with one button that closes it; an empty title is left out.
	 */
	public static void alertPopup(Activity activity, String title, String message) {
		if (activity.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		alertDialog = builder.show();
	}

	/**
	 * An alert with one button, which closes it and then tells the listener.
	 */
	public static void showAlertDialog(Activity activity, String title, String message, String buttonText,
									   final View.OnClickListener listener, boolean cancelable) {
		if (activity.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(buttonText, null)
				.setCancelable(cancelable);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		final AlertDialog dialog = builder.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(v);
			}
		});
	}

	/**
	 * An alert whose message is read as HTML when isHtml says so; its links can be tapped.
	 */
	public static void alertPopupWithHtml(Activity activity, String title, String message, boolean cancelable,
										  boolean canceledOnTouchOutside, boolean isHtml) {
		if (activity.isFinishing()) {
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(TextUtils.isEmpty(title) ? null : title)
				.setMessage(isHtml ? Html.fromHtml(message) : message)
				.setPositiveButton(R.string.ok, null)
				.setCancelable(cancelable)
				.create();
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.show();
		((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * A dialog over the whole screen with the given layout (root rv, body rl1): the screen behind
	 * dims; when cancelable, a tap beside the body or back cancels it.
	 */
	public static Dialog createDialog(Activity activity, int layoutId, boolean cancelable) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(layoutId);
		dialog.getWindow().getAttributes().dimAmount = 0.6f;
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		// taps on the body stay there; beside it they cancel
		dialog.findViewById(R.id.rl1).setClickable(true);
		if (cancelable) {
			dialog.findViewById(R.id.rv).setOnClickListener(v -> dialog.cancel());
		}
		return dialog;
	}

	// ---- used by the home screen ----

	private static AlertDialog alertDialog;

	/** An alert with an OK button, which closes it and then tells the listener; back leaves it open. */
	public static void alertPopupWithListener(Activity activity, String title, String message, View.OnClickListener listener) {
		showAlertDialog(activity, title, message, activity.getString(R.string.ok), listener, false);
	}

	public static void alertPopupWithListener(Activity activity, String message, View.OnClickListener listener) {
		alertPopupWithListener(activity, "", message, listener);
	}

	public static void showMessage(Activity activity, String message) {
		alertPopup(activity, "", message);
	}

	public static void showOldAndroidVersionAlert(Activity activity) {
		alertPopup(activity, "", activity.getString(R.string.old_android_version));
	}

	/** An alert with two buttons; each closes it and then tells its listener. */
	public static void alertPopupTwoButtonsWithListeners(Activity activity, String title, String message,
														 String positiveText, String negativeText,
														 final View.OnClickListener positiveListener,
														 final View.OnClickListener negativeListener,
														 boolean cancelable, boolean canceledOnTouchOutside) {
		if (activity.isFinishing()) {
			return;
		}
		dismissAlertPopup();
		alertDialog = new AlertDialog.Builder(activity)
				.setTitle(TextUtils.isEmpty(title) ? null : title)
				.setMessage(message)
				.setPositiveButton(positiveText, null)
				.setNegativeButton(negativeText, null)
				.setCancelable(cancelable)
				.create();
		alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		alertDialog.show();
		final AlertDialog dialog = alertDialog;
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
			dialog.dismiss();
			positiveListener.onClick(v);
		});
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
			dialog.dismiss();
			negativeListener.onClick(v);
		});
	}

	/** Retry (positive) or cancel (negative), as the callback's two answers. */
	public static void alertPopupTwoButtonsWithListeners(Activity activity, String title, String message,
														 final Utils.AlertCallBackWithButtonsInterface callBack) {
		alertPopupTwoButtonsWithListeners(activity, title, message, activity.getString(R.string.retry),
				activity.getString(R.string.cancel), callBack::positiveClick, callBack::negativeClick, false, false);
	}

	/** Closes the alert that shows (alertPopup's or a two-button one), if any. */
	public static void dismissAlertPopup() {
		try {
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
		} catch (RuntimeException e) {
			// shown over a screen that is gone
			e.printStackTrace();
		}
		alertDialog = null;
	}
}
