package product.clicklabs.jugnoo.tutorials;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The first-run tutorial for a new user.
 */
public class NewUserFlow extends AppCompatActivity {
}
