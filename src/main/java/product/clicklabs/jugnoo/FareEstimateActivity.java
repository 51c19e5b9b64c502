package product.clicklabs.jugnoo;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The fare estimate for a pickup and drop in a region.
 */
public class FareEstimateActivity extends AppCompatActivity {
}
