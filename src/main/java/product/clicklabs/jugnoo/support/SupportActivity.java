package product.clicklabs.jugnoo.support;

import androidx.appcompat.app.AppCompatActivity;

/**
 * In-app support for a ride.
 */
public class SupportActivity extends AppCompatActivity {
}
