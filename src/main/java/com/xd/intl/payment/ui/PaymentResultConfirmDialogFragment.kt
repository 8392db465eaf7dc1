/*
 * Asks whether the user finished paying on the web page, when the order's status does not tell
 * yet; the listener hears true for "paid", false for "not paid" or Back.
 */
package com.xd.intl.payment.ui

import android.view.View
import android.widget.TextView
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.utils.Res
import com.xd.intl.payment.PaymentResources

/**
 * The caller hears exactly one answer. Whichever of the two buttons or Back comes first wins, and
 * the rest are ignored.
 */
internal class PaymentResultConfirmDialogFragment : BaseDialogFragment() {

    /**
     * Cleared by the first answer, which is what keeps later taps silent.
     */
    private var onAnswer: ((Boolean) -> Unit)? = null

    companion object {
        const val TAG = "PaymentResultConfirmDialogFragment"

        fun newInstance(onAnswer: (paid: Boolean) -> Unit): PaymentResultConfirmDialogFragment {
            return PaymentResultConfirmDialogFragment().apply { this.onAnswer = onAnswer }
        }
    }

    override fun getLayoutResId(): Int {
        return PaymentResources.layout.dialog_payment_result_confirm
    }

    override fun initView(rootView: View) {
        rootView.findViewById<TextView>(PaymentResources.id.tv_title).text = Res.getStringValue(activity, "tds_payment_result_title")
        rootView.findViewById<TextView>(PaymentResources.id.tv_content).text = Res.getStringValue(activity, "tds_payment_result_content")
        rootView.findViewById<TextView>(PaymentResources.id.tv_cancel_button).apply {
            text = Res.getStringValue(activity, "tds_payment_result_unpaid")
            // "Not paid" answers false.
            setOnClickListener { answer(false) }
        }
        rootView.findViewById<TextView>(PaymentResources.id.tv_confirm_button).apply {
            text = Res.getStringValue(activity, "tds_payment_result_paid")
            // "Paid" answers true.
            setOnClickListener { answer(true) }
        }
    }

    override fun onDialogBackPressed() {
        // Back is taken as not paid.
        answer(false)
    }

    /**
     * The listener is taken and cleared before dismissing, then invoked after the dialog is gone.
     */
    private fun answer(paid: Boolean) {
        val listener = onAnswer
        onAnswer = null
        dismissAllowingStateLoss()
        listener?.invoke(paid)
    }
}
