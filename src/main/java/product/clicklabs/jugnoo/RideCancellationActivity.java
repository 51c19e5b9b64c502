package product.clicklabs.jugnoo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Cancelling the ride with a reason. While it is open, activityCloser lets the home screen close
 * it (e.g. when the ride ends meanwhile).
 */
public class RideCancellationActivity extends AppCompatActivity {

	public interface ActivityCloser {
		void close();
	}

	public static ActivityCloser activityCloser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityCloser = this::finish;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityCloser = null;
	}
}
