/*
 * Tests the Room store behind search locations: DBCoroutine's insert and read helpers,
 * SearchLocationDao's queries by type, replace-on-insert and delete by id, and the tables
 * DirectionsPathDatabase creates. DAO calls go through offMain because Room rejects queries on the
 * main thread. DBCoroutine calls return a kotlinx Job, which join drives to completion by idling
 * the main looper between checks so that work queued there can run. setUp empties every table of
 * the shared database, so each test starts with no rows.
 */
package product.clicklabs.jugnoo.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import kotlinx.coroutines.Job;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.room.apis.DBCoroutine;
import product.clicklabs.jugnoo.room.dao.SearchLocationDao;
import product.clicklabs.jugnoo.room.database.DirectionsPathDatabase;
import product.clicklabs.jugnoo.room.database.SearchLocationDB;
import product.clicklabs.jugnoo.room.model.SearchLocation;

@RunWith(RobolectricTestRunner.class)
public class SearchLocationStoreTest {
    private SearchLocationDB db;
    private SearchLocationDao dao;

    /** Room refuses database work on the main thread, which is the test's thread here. */
    private static <T> T offMain(Callable<T> work) throws Exception {
        // Uses a new single-thread executor on every call. get() blocks until the work is done and
        // rethrows any failure wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static void join(Job job) throws Exception {
        // Polls for up to ten seconds, idling the main looper every 5 ms. If the job has not
        // completed by then, the assertion fails.
        long end = System.currentTimeMillis() + 10000;
        while (!job.isCompleted() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("job finished", job.isCompleted());
    }

    /**
     * A set makes the comparison independent of the order in which rows come back.
     */
    private static Set<String> addresses(List<SearchLocation> list) {
        Set<String> set = new HashSet<>();
        for (SearchLocation location : list) {
            set.add(location.getAddress());
        }
        return set;
    }

    @Before
    public void setUp() throws Exception {
        // The database comes from the DBObject singleton, so every test shares the same instance;
        // that is why setUp clears it.
        db = DBObject.INSTANCE.getSearchLocationDb();
        dao = db.getSearchLocationDao();
        offMain(() -> { db.clearAllTables(); return null; });
    }

    @Test
    public void pickupAndDropAreSavedAndReadBackByType() throws Exception {
        // The first insert passes the database explicitly.
        join(DBCoroutine.INSTANCE.insertSearchLocation(db,
                new SearchLocation(30.7, 76.7, "", "Sector 17", "0", 1000L, 0)));
        DBCoroutine.INSTANCE.setDatabase(db);
        // The second insert passes null after setDatabase; the read below finding both rows shows
        // it lands in the database set on the line above.
        join(DBCoroutine.INSTANCE.insertSearchLocation(null,
                new SearchLocation(30.8, 76.8, "", "Airport", "12", 2000L, 1)));

        AtomicReference<List<SearchLocation>> all = new AtomicReference<>();
        // The callback result is stored in an AtomicReference because the callback may run on
        // another thread.
        join(DBCoroutine.INSTANCE.getSearchLocations(db, all::set));
        assertEquals(Set.of("Sector 17", "Airport"), addresses(all.get()));

        // The type-zero and type-one queries split rows by the last constructor argument: 0 for
        // Sector 17 and 1 for Airport.
        List<SearchLocation> pickups = offMain(dao::getTypeZeroLocations);
        List<SearchLocation> drops = offMain(dao::getTypeOneLocations);
        assertEquals(1, pickups.size());
        SearchLocation pickup = pickups.get(0);
        assertEquals("Sector 17", pickup.getAddress());
        assertEquals(30.7, pickup.getLatitude(), 0);
        assertEquals(76.7, pickup.getLongitude(), 0);
        assertEquals("0", pickup.getPlaceId());
        assertEquals(1000L, pickup.getDate());
        assertEquals(0, pickup.getType());
        // The id was never set, so a positive value shows that Room generated it on insert.
        assertTrue(pickup.getId() > 0);
        assertEquals(Set.of("Airport"), addresses(drops));
    }

    @Test
    public void deleteByIdAndInsertWithAnExistingIdReplacesTheRow() throws Exception {
        offMain(() -> {
            dao.insert(new SearchLocation(1, 1, "a", "First", "1", 1L, 0));
            dao.insert(new SearchLocation(2, 2, "b", "Second", "2", 2L, 1));
            return null;
        });
        List<SearchLocation> rows = offMain(dao::getAllLocations);
        assertEquals(2, rows.size());
        // Two inserts without ids receive distinct generated ids.
        int firstId = rows.get(0).getId();
        int secondId = rows.get(1).getId();
        assertTrue(firstId != secondId);

        SearchLocation replacement = new SearchLocation(3, 3, "c", "Replaced", "3", 3L, 0);
        // Reusing the second row's id makes the insert replace that row instead of adding a third.
        // Deleting the first id then leaves only the replacement, with its new address and type 0.
        replacement.setId(secondId);
        offMain(() -> { dao.insert(replacement); dao.deleteById(firstId); return null; });

        rows = offMain(dao::getAllLocations);
        assertEquals(1, rows.size());
        assertEquals(secondId, rows.get(0).getId());
        assertEquals("Replaced", rows.get(0).getAddress());
        assertEquals(0, rows.get(0).getType());
    }

    @Test
    public void directionsPathDatabaseOpensWithItsTwoTables() throws Exception {
        // Built on its own under its own name and closed at the end of the test.
        DirectionsPathDatabase paths = Room.databaseBuilder(MyApplication.getInstance(),
                DirectionsPathDatabase.class, "directions_path_db").build();
        List<String> tables = offMain(() -> {
            SupportSQLiteDatabase sqlite = paths.getOpenHelper().getWritableDatabase();
            List<String> names = new ArrayList<>();
            // sqlite_master lists every table, and the tb_ pattern leaves out SQLite and Room
            // bookkeeping tables. The underscore is itself a LIKE wildcard, so any name starting
            // with "tb" plus one character would also match.
            try (Cursor cursor = sqlite.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'tb_%' ORDER BY name")) {
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(0));
                }
            }
            return names;
        });
        assertEquals(List.of("tb_path", "tb_segment"), tables);
        paths.close();
    }
}
