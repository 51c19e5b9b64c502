package product.clicklabs.jugnoo;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen that saves an address as one of the customer's places, started from the home screen
 * with the address (a SearchResult as JSON).
 */
public class AddPlaceActivity extends AppCompatActivity {
}
