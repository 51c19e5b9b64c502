/*
 * Room database at version 1 with the search_location table as its one entity; DBObject builds it,
 * and getSearchLocationDao gives access to its rows.
 */
package product.clicklabs.jugnoo.room.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import product.clicklabs.jugnoo.room.dao.SearchLocationDao;
import product.clicklabs.jugnoo.room.model.SearchLocation;

@Database(entities = {SearchLocation.class}, version = 1)
public abstract class SearchLocationDB extends RoomDatabase {
    public abstract SearchLocationDao getSearchLocationDao();
}
