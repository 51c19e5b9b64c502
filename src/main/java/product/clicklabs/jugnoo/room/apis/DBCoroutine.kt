/*
 * Two background jobs over the search-location table, callable from Java: an insert, and a read of
 * all rows handed to a callback. Each uses the database passed in, or, when that is null, the one
 * last given to setDatabase. With neither, the insert does nothing and the callback never runs.
 * Both run in GlobalScope, so cancelling the returned Job is the only way to stop one.
 */
package product.clicklabs.jugnoo.room.apis

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import product.clicklabs.jugnoo.room.database.SearchLocationDB
import product.clicklabs.jugnoo.room.model.SearchLocation

/**
 * Runs the search-location reads and writes off the main thread; results come back on the main thread.
 */
object DBCoroutine {
    private var database: SearchLocationDB? = null

    interface SearchLocationCallback {
        fun onResult(list: List<@JvmSuppressWildcards SearchLocation>)
    }

    fun setDatabase(db: SearchLocationDB?) {
        database = db
    }

    fun insertSearchLocation(db: SearchLocationDB?, location: SearchLocation): Job = GlobalScope.launch(Dispatchers.IO) {
        (db ?: database)?.getSearchLocationDao()?.insert(location)
    }

    fun getSearchLocations(db: SearchLocationDB?, callback: SearchLocationCallback): Job = GlobalScope.launch(Dispatchers.Main) {
        val list = withContext(Dispatchers.IO) { (db ?: database)?.getSearchLocationDao()?.getAllLocations() }
        if (list != null) {
            callback.onResult(list)
        }
    }
}
