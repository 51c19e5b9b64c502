/*
 * Maps a DataState to an icon drawable and exposes it to data-binding layouts through the
 * stateImage attribute, so an ImageView shows the icon for no internet, empty data or loading.
 */
package product.clicklabs.jugnoo.home.schedulerides

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import production.ping.customer.R

object BindingAdapters {
    @BindingAdapter(requireAll = true, value = ["stateImage"])
    @JvmStatic
    fun setStateImage(view: ImageView, state: DataState) {
        with(view.context) {
            view.setImageDrawable(getStateDrawable(state, this))
        }
    }

    fun getStateDrawable(state: DataState, context: Context): Drawable? {
        // The when has no else branch, so a new DataState value won't compile until it is given an
        // icon here.
        val iconRes: Int = when (state) {
            DataState.NO_INTERNET -> R.drawable.no_internet_icon
            DataState.EMPTY_DATA -> R.drawable.ic_no_items
            DataState.LOADING -> R.drawable.ic_vehicle_loader
        }
        return ContextCompat.getDrawable(context, iconRes)
    }
}
