package product.clicklabs.jugnoo.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

	/**
	 * The bitmap scaled so that its longer side is maxSize pixels, keeping its shape.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize, boolean filter) {
		float ratio = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
		int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
		int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
		return Bitmap.createScaledBitmap(bitmap, width, height, filter);
	}
}
