package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Marker images made from drawables.
 */
public class CustomMapMarkerCreator {

	/**
	 * The drawable at width x height dp.
	 */
	public static Bitmap createBitmapFromDrawable(Context context, int drawableRes, float width, float height) {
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
		return drawToBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	}

	private static Bitmap drawToBitmap(Drawable drawable, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
