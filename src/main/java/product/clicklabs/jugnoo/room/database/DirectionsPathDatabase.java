package product.clicklabs.jugnoo.room.database;

import androidx.room.RoomDatabase;

/**
 * Room database of direction segments and paths per engagement (tables tb_segment and tb_path,
 * created by DirectionsPathDatabase_Impl).
 */
public abstract class DirectionsPathDatabase extends RoomDatabase {
}
