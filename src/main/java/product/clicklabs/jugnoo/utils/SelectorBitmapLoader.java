package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Makes a selector (pressed or selected: the selected image, else the normal one) from two image
 * addresses, loading both, and hands it to the callback once both are in.
 */
public class SelectorBitmapLoader {

	private final Activity activity;
	// Picasso keeps its targets weakly: they stay here until their image is in.
	private Target normalTarget, selectedTarget;

	public SelectorBitmapLoader(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param setOnView also put the selector on imageView (else only the callback gets it)
	 */
	public void loadSelector(final ImageView imageView, String normalUrl, final String selectedUrl,
							 final Callback callback, final boolean setOnView) {
		normalTarget = new ImageTarget() {
			@Override
			public void onBitmapLoaded(final Bitmap normal, Picasso.LoadedFrom from) {
				selectedTarget = new ImageTarget() {
					@Override
					public void onBitmapLoaded(Bitmap selected, Picasso.LoadedFrom from) {
						StateListDrawable selector = new StateListDrawable();
						Drawable selectedDrawable = new BitmapDrawable(activity.getResources(), selected);
						selector.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
						selector.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
						selector.addState(new int[]{}, new BitmapDrawable(activity.getResources(), normal));
						if (setOnView) {
							imageView.setImageDrawable(selector);
						}
						callback.onLoaded(selector);
					}
				};
				Picasso.with(activity).load(selectedUrl).into(selectedTarget);
			}
		};
		Picasso.with(activity).load(normalUrl).into(normalTarget);
	}

	public interface Callback {
		void onLoaded(Drawable drawable);
	}

	private abstract static class ImageTarget implements Target {
		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}
	}
}
