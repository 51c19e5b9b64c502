package product.clicklabs.jugnoo.emergency;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Emergency mode: activating it, or sending the ride's status to the emergency contacts.
 */
public class EmergencyActivity extends AppCompatActivity {

	public enum EmergencyActivityMode {
		EMERGENCY_ACTIVATE(0),
		SEND_RIDE_STATUS(1);

		private final int ordinal;

		EmergencyActivityMode(int ordinal) {
			this.ordinal = ordinal;
		}

		public int getOrdinal() {
			return ordinal;
		}
	}
}
