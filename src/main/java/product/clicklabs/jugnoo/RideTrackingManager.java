package product.clicklabs.jugnoo;

/**
 * The course of the ride kept on the phone, restarted when a ride ends.
 */
public class RideTrackingManager {

	private final Database database;

	public RideTrackingManager(Database database) {
		this.database = database;
	}

	/** Forgets the driver's tracking log and positions. */
	public void reset() {
		database.clearAll();
	}

	/** Forgets the route drawn so far. */
	public void clear() {
		database.clearRidePaths();
	}
}
