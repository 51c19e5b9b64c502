package product.clicklabs.jugnoo.home.schedulerides

/**
 * What a screen shows while it has no data: no connection, nothing to show, or still loading.
 */
enum class DataState {
    NO_INTERNET,
    EMPTY_DATA,
    LOADING
}
