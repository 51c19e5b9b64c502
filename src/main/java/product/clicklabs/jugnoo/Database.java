/*
 * Four tables are made when the database is first created, and every method opens the helper's
 * database itself, so callers need no setup beyond the constructor. Ride segments are keyed by
 * their sequence number and sorted by it when read, which lets the last one tell where the server
 * should resume. Driver positions are likewise replaced per id, while tracking logs and pending
 * calls only append.
 */
package product.clicklabs.jugnoo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

import product.clicklabs.jugnoo.datastructure.RidePath;

/**
 * What the home screen keeps on the phone during a ride: the route segments drawn so far, the
 * driver's last position per ride, the driver's tracking log and the server calls to send again.
 */
public class Database extends SQLiteOpenHelper {

	private static final String NAME = "ride_data.db";
	private static final String RIDE_PATHS = "ride_paths", DRIVER_LOCATIONS = "driver_locations",
			TRACKING_LOGS = "tracking_logs", PENDING_CALLS = "pending_api_calls";

	public Database(Context context) {
		// Version 1 with an empty onUpgrade: raising the version would leave existing tables as
		// they are, so a schema change needs matching code in onUpgrade.
		super(context, NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is an INTEGER PRIMARY KEY, so it is the row id and holds the segment's sequence
		// number.
		db.execSQL("CREATE TABLE " + RIDE_PATHS + " (id INTEGER PRIMARY KEY, start_lat REAL, start_lng REAL, end_lat REAL, end_lng REAL)");
		db.execSQL("CREATE TABLE " + DRIVER_LOCATIONS + " (id INTEGER PRIMARY KEY, lat REAL, lng REAL)");
		// This table has no key, so the same point may be logged more than once.
		db.execSQL("CREATE TABLE " + TRACKING_LOGS + " (engagement_id INTEGER, lat REAL, lng REAL, bearing REAL, mode INTEGER,"
				+ " prev_lat REAL, prev_lng REAL, time INTEGER)");
		db.execSQL("CREATE TABLE " + PENDING_CALLS + " (path TEXT, params TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<RidePath> getRidePaths() {
		ArrayList<RidePath> ridePaths = new ArrayList<>();
		// Null columns select all of them in CREATE order, which the indexes 0 to 4 below rely on;
		// sorting by id returns the segments in sequence.
		try (Cursor cursor = getReadableDatabase().query(RIDE_PATHS, null, null, null, null, null, "id")) {
			while (cursor.moveToNext()) {
				ridePaths.add(new RidePath(cursor.getInt(0), cursor.getDouble(1), cursor.getDouble(2),
						cursor.getDouble(3), cursor.getDouble(4)));
			}
		}
		return ridePaths;
	}

	/** The segment of the highest number, or null with none. */
	public RidePath getLastRidePath() {
		// Reads every segment to return one, so its cost grows with the length of the ride.
		ArrayList<RidePath> ridePaths = getRidePaths();
		return ridePaths.isEmpty() ? null : ridePaths.get(ridePaths.size() - 1);
	}

	/** The highest segment number kept, -1 with none: the server sends the segments after it. */
	public int getLastRidePathId() {
		RidePath last = getLastRidePath();
		// With segments 0, 1 and 2 kept this gives 2; with none it gives -1.
		return last == null ? -1 : last.sequenceNumber;
	}

	public void insertRidePaths(ArrayList<RidePath> ridePaths) {
		SQLiteDatabase db = getWritableDatabase();
		for (RidePath ridePath : ridePaths) {
			ContentValues values = new ContentValues();
			values.put("id", ridePath.sequenceNumber);
			values.put("start_lat", ridePath.sourceLatitude);
			values.put("start_lng", ridePath.sourceLongitude);
			values.put("end_lat", ridePath.destinationLatitude);
			values.put("end_lng", ridePath.destinationLongitude);
			// A segment sent again with the same number replaces the old row instead of failing.
			db.insertWithOnConflict(RIDE_PATHS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	public void clearRidePaths() {
		getWritableDatabase().delete(RIDE_PATHS, null, null);
	}

	/** The driver's position, kept under the id given. */
	public void updateDriverLocation(int id, LatLng latLng) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("lat", latLng.latitude);
		values.put("lng", latLng.longitude);
		getWritableDatabase().insertWithOnConflict(DRIVER_LOCATIONS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void insertTrackingLog(int engagementId, LatLng latLng, float bearing, int mode, LatLng prevLatLng, long time) {
		ContentValues values = new ContentValues();
		values.put("engagement_id", engagementId);
		values.put("lat", latLng.latitude);
		values.put("lng", latLng.longitude);
		values.put("bearing", bearing);
		values.put("mode", mode);
		// prevLatLng must be non-null, or this throws.
		values.put("prev_lat", prevLatLng.latitude);
		values.put("prev_lng", prevLatLng.longitude);
		values.put("time", time);
		getWritableDatabase().insert(TRACKING_LOGS, null, values);
	}

	/** Forgets the tracking log and the driver positions. */
	public void clearAll() {
		// Ride paths and pending calls are left in place; clearRidePaths removes the ride paths.
		getWritableDatabase().delete(TRACKING_LOGS, null, null);
		getWritableDatabase().delete(DRIVER_LOCATIONS, null, null);
	}

	public void insertPendingAPICall(Activity activity, String path, Map<String, String> params) {
		ContentValues values = new ContentValues();
		values.put("path", path);
		// The map becomes one JSON object string, e.g. {"ride":"5"}, and the table keeps one row
		// per call.
		values.put("params", new JSONObject(params).toString());
		getWritableDatabase().insert(PENDING_CALLS, null, values);
	}
}
