package product.clicklabs.jugnoo;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The customer's account screen. updateMenuBar tells the home screen to refresh its menu after the
 * account changed.
 */
public class AccountActivity extends AppCompatActivity {

	public static boolean updateMenuBar = false;
}
