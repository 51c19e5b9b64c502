package product.clicklabs.jugnoo.home.dialogs

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import product.clicklabs.jugnoo.utils.DialogPopup
import production.ping.customer.R
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * The bid the customer offers, when it falls outside the region's limits: each dialog hands the
 * amount to bid back as plain digits.
 */
object EnterBidDialog {

    fun interface Callback {
        fun onBidEntered(bidAmount: String)
    }

    /**
     * A bid below the floor: the button raises it to minBid. With editable the amount can first be
     * changed.
     */
    fun showRaiseDialog(activity: Activity, message: String, buttonText: String, minBid: Double,
                        editable: Boolean, callback: Callback) {
        show(activity, null, message, null, null, buttonText, editable,
                DecimalFormat("0.##", DecimalFormatSymbols(Locale.ENGLISH)).format(minBid), callback)
    }

    /**
     * A bid to confirm (e.g. above the ceiling): with editable the customer types the amount, the
     * hint suggesting one.
     */
    fun showConfirmDialog(activity: Activity, title: String?, message: String, hint: String,
                          currencySymbol: String, buttonText: String, editable: Boolean, callback: Callback) {
        show(activity, title, message, hint, currencySymbol, buttonText, editable, "", callback)
    }

    private fun show(activity: Activity, title: String?, message: String, hint: String?, currencySymbol: String?,
                     buttonText: String, editable: Boolean, amount: String, callback: Callback) {
        val dialog = DialogPopup.createDialog(activity, R.layout.dialog_edit_value, true)
        val textHead = dialog.findViewById<View>(R.id.textHead) as TextView
        textHead.text = title
        textHead.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        (dialog.findViewById<View>(R.id.textMessage) as TextView).text = message
        val tvPrefix = dialog.findViewById<View>(R.id.tvPrefix) as TextView
        tvPrefix.text = currencySymbol
        val etValue = dialog.findViewById<View>(R.id.etValue) as EditText
        etValue.hint = hint
        etValue.setText(amount)
        tvPrefix.visibility = if (editable) View.VISIBLE else View.GONE
        etValue.visibility = if (editable) View.VISIBLE else View.GONE
        val btnOk = dialog.findViewById<View>(R.id.btnOk) as Button
        btnOk.text = buttonText
        btnOk.setOnClickListener {
            val bidAmount = etValue.text.toString().trim()
            if (bidAmount.toDoubleOrNull() == null) {
                etValue.error = activity.getString(R.string.error_bid_value)
            } else {
                dialog.dismiss()
                callback.onBidEntered(bidAmount)
            }
        }
        dialog.findViewById<View>(R.id.btnCancel)!!.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
