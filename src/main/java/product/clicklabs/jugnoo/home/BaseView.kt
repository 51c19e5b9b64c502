package product.clicklabs.jugnoo.home

import product.clicklabs.jugnoo.home.schedulerides.DataState

/**
 * A screen in the model-view-presenter form, T being its presenter. Until its data comes the
 * screen shows the state of it; null shows the data.
 */
interface BaseView<T> {

    fun showState(state: DataState?)
}
