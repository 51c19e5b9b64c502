package product.clicklabs.jugnoo.support;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Support by e-mail.
 */
public class SupportMailActivity extends AppCompatActivity {
}
