/*
 * Fetches tutorial pages for a location from the server in the background and shows them in a
 * dimmed, swipeable dialog with dot indicators. showAddToll runs on the main thread: it shows a
 * loading popup, awaits getTutorialsApiAsync, then builds the dialog only when at least one page
 * came back. Request building, decoding and JSON parsing all run inside the IO coroutine, where
 * any exception becomes a null result.
 */
package product.clicklabs.jugnoo.home.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import product.clicklabs.jugnoo.adapters.InfoPagerAdapter
import product.clicklabs.jugnoo.datastructure.PagerInfo
import product.clicklabs.jugnoo.datastructure.TutorialDataResponse
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.utils.DialogPopup
import production.ping.customer.R
import retrofit.mime.TypedByteArray
import java.util.HashMap
import kotlin.text.Charsets

object TutorialInfoDialog {
    private fun getTutorialsApiAsync(latLng: LatLng) : Deferred<List<PagerInfo>?> {
        return GlobalScope.async(Dispatchers.IO) {
            try {
                val map = HashMap<String, String>()
                map["latitude"] = latLng.latitude.toString()
                map["longitude"] = latLng.longitude.toString()
                // Every value in the map is a string, so the numeric section is converted like the
                // coordinates.
                map["section"] = 10.toString()
                HomeUtil.putDefaultParams(map)

                // The raw body is cast to TypedByteArray and decoded as UTF-8; a failed cast or
                // parse falls into the catch and yields null.
                val responseStr = String(((RestClient.getApiService().getTutorialData(map).body as TypedByteArray).bytes), Charsets.UTF_8)
                return@async Gson().fromJson(responseStr, TutorialDataResponse::class.java).data
            } catch (e: Exception) {
                e.printStackTrace()
                return@async null
            }
        }

    }

    fun showAddToll(activity: Activity, latLng: LatLng) {
        GlobalScope.launch(Dispatchers.Main) {
            DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading))
            // await suspends this main-thread coroutine without blocking it. Failures are caught
            // inside the async block, so they arrive here as null and the loading popup is still
            // dismissed.
            val list: List<PagerInfo>? = getTutorialsApiAsync(latLng).await()
            DialogPopup.dismissLoadingDialog()
            // A null or empty list shows nothing, so the user gets no error message.
            if (list != null && list.size != 0) {
                val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
                dialog.window!!.attributes.windowAnimations = R.style.Animations_LoadingDialogFade
                dialog.setContentView(R.layout.dialog_info_pager)
                dialog.window!!.attributes.dimAmount = 0.6f
                dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)

                val ivClose = dialog.findViewById<View>(R.id.imageViewClose) as ImageView

                val ivNext = dialog.findViewById<View>(R.id.ivNext) as ImageView

                val viewPagerInfo: ViewPager = dialog.findViewById(R.id.viewPagerInfo)

                val tabDots: TabLayout = dialog.findViewById(R.id.tabDots)

                val adapter = InfoPagerAdapter(activity, list)
                viewPagerInfo.adapter = adapter

                tabDots.setupWithViewPager(viewPagerInfo, true)

                val tabCount = tabDots.tabCount
                for (i in 0 until tabCount) {
                    // The dot views are read from the TabLayout's first child, its tab strip, and
                    // indexed within it.
                    val tab = (tabDots.getChildAt(0) as ViewGroup).getChildAt(i)
                    val p = tab.layoutParams as ViewGroup.MarginLayoutParams
                    // Both setMargins and marginStart give each dot a 20 px leading gap, so
                    // spacing also holds in right-to-left layouts.
                    p.setMargins(20, 0, 0, 0)
                    p.marginStart = 20
                    p.marginEnd = 0
                    tab.requestLayout()
                }

                ivNext.setOnClickListener {
                    // With 3 pages, indices 0 and 1 advance; at index 2 (count - 1) the button
                    // closes the dialog instead.
                    if (viewPagerInfo.currentItem < viewPagerInfo.adapter!!.count - 1) {
                        viewPagerInfo.currentItem = viewPagerInfo.currentItem + 1
                    } else {
                        dialog.dismiss()
                    }
                }


                ivClose.setOnClickListener { dialog.dismiss() }


                dialog.show()

            }
        }
    }
}
