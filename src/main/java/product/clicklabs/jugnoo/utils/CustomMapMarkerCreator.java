/*
 * Builds map marker bitmaps. drawToBitmap draws each drawable onto a fresh ARGB_8888 bitmap, sized
 * either in dp through the display density or at the drawable's own size. The pin makers fix the
 * sizes: 28 dp, or 44 dp for the ETA pins. drawText copies a pin and writes centred white text
 * over it, such as the ETA minutes or a plus sign. The saved-place pin instead draws onto a larger
 * canvas so its name fits below.
 */
package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import production.ping.customer.R;

/**
 * Marker images made from drawables.
 */
public class CustomMapMarkerCreator {

	/**
	 * The drawable at width x height dp.
	 */
	public static Bitmap createBitmapFromDrawable(Context context, int drawableRes, float width, float height) {
		// Example: a width of 28 on a density-3 screen gives Math.round(84.0), so 84 pixels per
		// side.
		float density = context.getResources().getDisplayMetrics().density;
		return drawToBitmap(ContextCompat.getDrawable(context, drawableRes),
				Math.round(width * density), Math.round(height * density));
	}

	public static Bitmap getScaledMarkerBitmap(Activity activity, int drawableRes, int width, int height) {
		return createBitmapFromDrawable(activity, drawableRes, width, height);
	}

	/**
	 * The drawable at its own size.
	 */
	public static Bitmap getMarkerBitmap(Activity activity, int drawableRes) {
		Drawable drawable = ContextCompat.getDrawable(activity, drawableRes);
		// A drawable with no intrinsic size reports -1, which drawToBitmap raises to a 1 x 1
		// bitmap.
		return drawToBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	}

	// ---- the home screen's pins ----

	private static final int PIN_SIZE = 28, ETA_PIN_SIZE = 44;

	public static Bitmap createPickupMarkerBitmap(Context context) {
		return createBitmapFromDrawable(context, R.drawable.ic_pin_pickup, PIN_SIZE, PIN_SIZE);
	}

	public static Bitmap createDropMarkerBitmap(Context context) {
		return createBitmapFromDrawable(context, R.drawable.ic_pin_drop, PIN_SIZE, PIN_SIZE);
	}

	public static Bitmap createDefaultMarkerBitmap(Context context) {
		return createBitmapFromDrawable(context, R.drawable.ic_pin_default, PIN_SIZE, PIN_SIZE);
	}

	/** The pickup pin, or the drop pin. */
	public static Bitmap createMarkerBitmap(Context context, boolean pickup) {
		return pickup ? createPickupMarkerBitmap(context) : createDropMarkerBitmap(context);
	}

	/** The pickup (or drop) pin with a "+": the place can be saved. */
	public static Bitmap createSavePickupMarkerBitmap(Context context, boolean pickup) {
		// The plus sign uses the ETA text size and is centred on the 28 dp pickup or drop pin.
		return drawText(createMarkerBitmap(context, pickup), "+",
				context.getResources().getDimensionPixelSize(R.dimen.marker_eta_text_size));
	}

	/** The pickup pin with the minutes until the driver comes. */
	public static Bitmap createEtaMarkerBitmap(Context context, String eta, int textSize) {
		// A null or empty eta leaves the text empty, so the 44 dp pin comes back with nothing
		// drawn on it.
		return drawText(createBitmapFromDrawable(context, R.drawable.ic_pin_pickup, ETA_PIN_SIZE, ETA_PIN_SIZE),
				etaText(context, eta), textSize);
	}

	public static Bitmap createEtaMarkerBitmap(Context context, Integer eta, int textSize) {
		// A null eta becomes "", which etaText keeps empty; 5 becomes "5" and then the minutes
		// text.
		return createEtaMarkerBitmap(context, eta == null ? "" : String.valueOf(eta), textSize);
	}

	/** The pickup pin of a ride with a drop, with the minutes until the driver comes. */
	public static Bitmap createEtaMarkerWithDropBitmap(Context context, String eta, int textSize) {
		return drawText(createBitmapFromDrawable(context, R.drawable.ic_pin_pickup_route, ETA_PIN_SIZE, ETA_PIN_SIZE),
				etaText(context, eta), textSize);
	}

	/**
	 * Draws the route pin at 44 dp with the minutes, unlike the one-argument
	 * createPickupMarkerBitmap, which draws ic_pin_pickup at 28 dp with no text.
	 */
	public static Bitmap createPickupMarkerBitmap(Context context, Integer eta, int textSize) {
		return createEtaMarkerWithDropBitmap(context, eta == null ? "" : String.valueOf(eta), textSize);
	}

	/** A saved place's pin, with its name under it when one is given. */
	public static Bitmap createSavedPlaceMarkerBitmap(Context context, String name) {
		Bitmap pin = createBitmapFromDrawable(context, R.drawable.ic_pin_saved, PIN_SIZE - 4, PIN_SIZE - 4);
		if (name == null || name.isEmpty()) {
			return pin;
		}
		Paint paint = textPaint(context.getResources().getDimensionPixelSize(R.dimen.marker_eta_text_size));
		paint.setColor(Color.BLACK);
		// Wide enough for the pin, or for the name plus 8 pixels of margin, whichever is wider; a
		// 60 px pin and 100 px of text give 108.
		int width = Math.max(pin.getWidth(), (int) paint.measureText(name) + 8);
		// Adds one text line and 8 pixels below the pin; with a 60 px pin and 36 px text the
		// height is 60 + 36 + 8 = 104.
		Bitmap bitmap = Bitmap.createBitmap(width, pin.getHeight() + (int) paint.getTextSize() + 8, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The pin is centred at the top: with widths 108 and 60 it starts at x = 24.
		canvas.drawBitmap(pin, (width - pin.getWidth()) / 2f, 0, null);
		// The paint is centre-aligned, so x is the middle, and the baseline sits 4 pixels above
		// the bottom.
		canvas.drawText(name, width / 2f, bitmap.getHeight() - 4, paint);
		return bitmap;
	}

	/** "" stays "", else the minutes, e.g. "5 min". */
	private static String etaText(Context context, String eta) {
		return eta == null || eta.isEmpty() ? "" : context.getString(R.string.eta_minutes_format, eta);
	}

	private static Paint textPaint(int textSize) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		return paint;
	}

	/** The text in white at the middle of the pin. */
	private static Bitmap drawText(Bitmap pin, String text, int textSize) {
		// Copied as a mutable bitmap because a Canvas needs one; the pin passed in is left
		// unchanged.
		Bitmap bitmap = pin.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = textPaint(textSize);
		// Ascent is negative, so subtracting half of descent plus ascent centres the text
		// vertically; ascent -30 and descent 8 put the baseline 11 pixels below the middle.
		new Canvas(bitmap).drawText(text, bitmap.getWidth() / 2f,
				bitmap.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
		return bitmap;
	}

	private static Bitmap drawToBitmap(Drawable drawable, int width, int height) {
		// Each side is at least 1 pixel, since createBitmap rejects a zero or negative size.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
