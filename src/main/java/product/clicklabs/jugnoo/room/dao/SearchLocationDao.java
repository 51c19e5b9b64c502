/*
 * Room queries on search_location, reached through SearchLocationDB. Inserting a row whose id is
 * already taken replaces that row, while an id of 0 lets Room assign a new one. The two typed
 * reads split the rows by their type column.
 */
package product.clicklabs.jugnoo.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import product.clicklabs.jugnoo.room.model.SearchLocation;

@Dao
public interface SearchLocationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SearchLocation searchLocation);

    @Query("DELETE FROM search_location WHERE id = :id")
    void deleteById(int id);

    @Query("SELECT * FROM search_location WHERE type = 0")
    List<SearchLocation> getTypeZeroLocations();

    @Query("SELECT * FROM search_location WHERE type = 1")
    List<SearchLocation> getTypeOneLocations();

    @Query("SELECT * FROM search_location")
    List<SearchLocation> getAllLocations();
}
