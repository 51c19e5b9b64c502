package product.clicklabs.jugnoo.rentals.damagereport;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Reporting damage to a rented bike.
 */
public class DamageReportActivity extends AppCompatActivity {
}
