package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the frames at the given image addresses, in order and over again, on an image view: it
 * loads every frame first and starts the animation once all are in.
 */
public class FrameAnimDrawable {

	private static final int FRAME_DURATION_MS = 100;

	private final Bitmap[] frames;
	// Picasso keeps its targets weakly: they stay here until their image is in.
	private final List<Target> targets = new ArrayList<>();
	private int framesLoaded;

	public FrameAnimDrawable(final Activity activity, ArrayList<String> frameUrls, final ImageView imageView) {
		frames = new Bitmap[frameUrls.size()];
		for (int i = 0; i < frameUrls.size(); i++) {
			final int index = i;
			Target target = new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					frames[index] = bitmap;
					if (++framesLoaded == frames.length) {
						AnimationDrawable animation = new AnimationDrawable();
						for (Bitmap frame : frames) {
							animation.addFrame(new BitmapDrawable(activity.getResources(), frame), FRAME_DURATION_MS);
						}
						animation.setOneShot(false);
						imageView.setImageDrawable(animation);
						animation.start();
						targets.clear();
					}
				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {
				}
			};
			targets.add(target);
			Picasso.with(activity).load(frameUrls.get(i)).into(target);
		}
	}
}
