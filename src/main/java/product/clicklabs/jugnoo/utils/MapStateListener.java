package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Watches a map and its fragment: the map is settled once the camera has stopped and no finger is
 * on it for SETTLE_DELAY_MS, and unsettled as soon as the camera moves again. The camera callbacks
 * are handed on as they come.
 */
public abstract class MapStateListener {

	private static final long SETTLE_DELAY_MS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Activity activity;
	private boolean touched;
	private boolean settled;
	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			if (!touched && !settled && !activity.isFinishing()) {
				settled = true;
				onMapSettled();
			}
		}
	};

	public MapStateListener(final GoogleMap map, TouchableMapFragment mapFragment, Activity activity) {
		this.activity = activity;
		map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
			@Override
			public void onCameraMoveStarted(int reason) {
				handler.removeCallbacks(settle);
				if (settled) {
					settled = false;
					onMapUnsettled();
				}
				MapStateListener.this.onCameraMoveStarted();
			}
		});
		map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
			@Override
			public void onCameraMove() {
				MapStateListener.this.onCameraMove(map.getCameraPosition());
			}
		});
		map.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
			@Override
			public void onCameraMoveCanceled() {
				MapStateListener.this.onCameraMoveCanceled();
			}
		});
		map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
			@Override
			public void onCameraIdle() {
				scheduleSettle();
			}
		});
		map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				MapStateListener.this.onMapLoaded();
			}
		});
		if (mapFragment != null) {
			mapFragment.setOnTouchListener(new TouchableMapFragment.OnTouchListener() {
				@Override
				public void onTouch() {
					touched = true;
					handler.removeCallbacks(settle);
				}

				@Override
				public void onRelease() {
					touched = false;
					scheduleSettle();
				}
			});
		}
	}

	private void scheduleSettle() {
		handler.removeCallbacks(settle);
		if (!touched && !settled) {
			handler.postDelayed(settle, SETTLE_DELAY_MS);
		}
	}

	/**
	 * Forgets the settled state, so that the next time the camera stops the map settles again.
	 */
	public void reset() {
		handler.removeCallbacks(settle);
		touched = false;
		settled = false;
	}

	public abstract void onMapSettled();

	public abstract void onMapUnsettled();

	public abstract void onCameraMoveStarted();

	public abstract void onCameraMove(CameraPosition cameraPosition);

	public abstract void onCameraMoveCanceled();

	public abstract void onMapLoaded();
}
