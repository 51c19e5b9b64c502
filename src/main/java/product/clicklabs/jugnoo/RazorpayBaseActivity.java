package product.clicklabs.jugnoo;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * The base of the app's main screens: one handler on the main thread for their delayed work, the
 * status bar colour, and permission results handed on as permissionGranted(requestCode).
 */
public class RazorpayBaseActivity extends AppCompatActivity {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public Handler getMainHandler() {
		return mainHandler;
	}

	public void setStatusBarColor(int colorRes) {
		getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
	}

	/** Called when every permission asked for with this request code was granted. */
	public void permissionGranted(int requestType) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length == 0) {
			return;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return;
			}
		}
		permissionGranted(requestCode);
	}
}
