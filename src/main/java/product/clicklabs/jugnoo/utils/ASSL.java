package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Scales a layout made for a design screen (designWidth x designHeight pixels) to this screen:
 * the sizes, margins, paddings and text sizes of every view under the root. With exactFit the
 * width and height scale each by their own ratio; otherwise both by the smaller one.
 */
public class ASSL {

	private static float xScale = 1f, yScale = 1f;

	public ASSL(Activity activity, ViewGroup root, int designHeight, int designWidth, boolean exactFit) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		xScale = (float) metrics.widthPixels / designWidth;
		yScale = (float) metrics.heightPixels / designHeight;
		float x = exactFit ? xScale : getMinRatio();
		float y = exactFit ? yScale : getMinRatio();
		if (root != null) {
			scaleViews(root, x, y);
		}
	}

	public static float getScaleX() {
		return xScale;
	}

	public static float getScaleY() {
		return yScale;
	}

	public static float getMinRatio() {
		return Math.min(xScale, yScale);
	}

	private static int scale(int size, float ratio) {
		return size > 0 ? Math.round(size * ratio) : size;
	}

	private static void scaleViews(View view, float x, float y) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			params.width = scale(params.width, x);
			params.height = scale(params.height, y);
			if (params instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
				margins.setMargins(scale(margins.leftMargin, x), scale(margins.topMargin, y),
						scale(margins.rightMargin, x), scale(margins.bottomMargin, y));
			}
			view.setLayoutParams(params);
		}
		view.setPadding(scale(view.getPaddingLeft(), x), scale(view.getPaddingTop(), y),
				scale(view.getPaddingRight(), x), scale(view.getPaddingBottom(), y));
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * Math.min(x, y));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				scaleViews(group.getChildAt(i), x, y);
			}
		}
	}

	/** Lets go of the views under the root when their screen ends: drawables' callbacks, listeners, children. */
	public static void destroyViews(View view) {
		if (view == null) {
			return;
		}
		Drawable background = view.getBackground();
		if (background != null) {
			background.setCallback(null);
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				destroyViews(group.getChildAt(i));
			}
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}
}
