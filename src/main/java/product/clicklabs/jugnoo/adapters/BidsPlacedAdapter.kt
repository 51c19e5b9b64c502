/*
 * Shows the bids placed so far as rows in the given RecyclerView and passes a tapped row's BidInfo
 * to the Callback. setList swaps in a new list, refreshes every row and hides the RecyclerView
 * when there are no rows. When the context is a HomeActivity, it also hides that activity's
 * reverseBidTermsText. Each row's root view reports its click through ItemListener back to this
 * adapter. The adapter then finds the row's current position and looks up the bid.
 */
package product.clicklabs.jugnoo.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sabkuchfresh.adapters.ItemListener

import product.clicklabs.jugnoo.datastructure.BidInfo
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.utils.Utils

import production.ping.customer.R

class BidsPlacedAdapter(private val context: Context, private val recyclerView: RecyclerView, private val callback: Callback) :
    RecyclerView.Adapter<BidsPlacedAdapter.MyViewHolder>(), ItemListener {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var bidInfos: ArrayList<BidInfo>? = null

    override fun onItemClick(viewClicked: View, parentView: View) {
        when (viewClicked.id) {
            R.id.llRoot -> {
                // Position is looked up at click time from the row view rather than stored at bind
                // time, so it stays right after rows are rebound; NO_POSITION during a layout
                // change is ignored.
                val position: Int = recyclerView.getChildAdapterPosition(parentView)
                if (position != RecyclerView.NO_POSITION) {
                    callback.onBidSelected(bidInfos!![position])
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so no bind call reaches the `!!` below.
        return if (bidInfos != null) bidInfos!!.size else 0
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val bidInfo = bidInfos!![position]

        // The bid number shown starts at 1: position 0 passes "1" to hash_format.
        holder.bidNumberView.text = context.getString(R.string.hash_format, (position + 1).toString())
        holder.bidValueView.text = Utils.formatCurrencyAmount(bidInfo.currency, bidInfo.bidValue)
        holder.distanceView.text = bidInfo.acceptDistanceText
        holder.ratingView.text = Utils.getMoneyDecimalFormat().format(bidInfo.driverRating)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.list_item_bid_request, parent, false)
        // The cast relies on inflating with the parent and attachToRoot false, which gives the
        // view the RecyclerView's layout params.
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as RecyclerView.LayoutParams
        layoutParams.marginStart = view.context.resources.getDimensionPixelSize(R.dimen.dp_2)
        layoutParams.marginEnd = view.context.resources.getDimensionPixelSize(R.dimen.dp_2)
        view.layoutParams = layoutParams
        return MyViewHolder(view, this)
    }

    fun setList(bidInfos: ArrayList<BidInfo>?) {
        this.bidInfos = bidInfos
        notifyDataSetChanged()
        if (context is HomeActivity) {
            // itemCount is read after the new list is set, so a null or empty list hides this
            // text.
            context.reverseBidTermsText.visibility = if (itemCount == 0) View.GONE else View.VISIBLE
        }
        recyclerView.visibility = if (itemCount == 0) View.GONE else View.VISIBLE
    }

    inner class MyViewHolder(itemView: View, itemListener: ItemListener) : RecyclerView.ViewHolder(itemView) {
        val rootLayout: LinearLayout = itemView.findViewById<View>(R.id.llRoot) as LinearLayout
        val bidNumberView: TextView = itemView.findViewById<View>(R.id.tvBidNumber) as TextView
        val bidValueView: TextView = itemView.findViewById<View>(R.id.tvBidValue) as TextView

        init {
            // The bold style is set once per holder, keeping the view's existing typeface family.
            bidValueView.setTypeface(bidValueView.typeface, Typeface.BOLD)
        }

        val distanceView: TextView = itemView.findViewById<View>(R.id.tvBidDistance) as TextView
        val ratingView: TextView = itemView.findViewById<View>(R.id.tvBidRating) as TextView

        init {
            // itemView is passed as the parent so onItemClick can get the adapter position from
            // it.
            rootLayout.setOnClickListener { itemListener.onItemClick(rootLayout, itemView) }
        }
    }

    interface Callback {
        fun onBidSelected(bidInfo: BidInfo)
    }

}
