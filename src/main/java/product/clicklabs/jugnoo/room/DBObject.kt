package product.clicklabs.jugnoo.room

import androidx.room.Room
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.room.database.SearchLocationDB

/**
 * Holds the app's one SearchLocationDB, built on the application's context at first use, and
 * again after a home screen that is destroyed has closed it.
 */
object DBObject {
    private var searchLocationDb: SearchLocationDB? = null

    @Synchronized
    fun getSearchLocationDb(): SearchLocationDB {
        return searchLocationDb?.takeIf { it.isOpen } ?: Room.databaseBuilder(MyApplication.getInstance(),
                SearchLocationDB::class.java, "search_location_db").build().also { searchLocationDb = it }
    }
}
