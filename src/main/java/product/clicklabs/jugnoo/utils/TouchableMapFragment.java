/*
 * Wraps the map view that SupportMapFragment makes in a FrameLayout that sees every touch event on
 * its way to the map. A first finger down calls onTouch, a lift or cancel calls onRelease, and the
 * event then goes on to the map unchanged, so panning and zooming still work.
 */
package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that tells its listener when a finger goes down on the map and when it lifts.
 */
public class TouchableMapFragment extends SupportMapFragment {

	public interface OnTouchListener {
		void onTouch();

		void onRelease();
	}

	private OnTouchListener touchListener;

	public void setOnTouchListener(OnTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mapView = super.onCreateView(inflater, container, savedInstanceState);
		TouchableWrapper wrapper = new TouchableWrapper(inflater.getContext());
		// The wrapper becomes the fragment's root view, so every touch passes through its
		// dispatchTouchEvent before the map.
		wrapper.addView(mapView);
		return wrapper;
	}

	private class TouchableWrapper extends FrameLayout {
		TouchableWrapper(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			if (touchListener != null) {
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						touchListener.onTouch();
						break;
					case MotionEvent.ACTION_UP:
					// A cancel counts as a release too, so a gesture taken over by a parent still
					// ends the touch; extra fingers are ignored.
					case MotionEvent.ACTION_CANCEL:
						touchListener.onRelease();
						break;
					default:
						break;
				}
			}
			// The event is always passed on; the listener only watches and cannot consume it.
			return super.dispatchTouchEvent(event);
		}
	}
}
