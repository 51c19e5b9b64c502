package product.clicklabs.jugnoo;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The chat with the driver of the current ride.
 */
public class ChatActivity extends AppCompatActivity {
}
