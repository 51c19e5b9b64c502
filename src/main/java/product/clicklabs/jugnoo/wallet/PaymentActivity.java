package product.clicklabs.jugnoo.wallet;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The wallet: balance and adding money.
 */
public class PaymentActivity extends AppCompatActivity {
}
