/*
 * The CN checkout: the product's name and price, one row per pay channel (the first one
 * recommended and picked), and a pay button. Paying closes the screen and hands the picked
 * channel to the listener; closing it or Back is a cancel.
 */
package com.xd.intl.payment.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.utils.Res
import com.xd.intl.payment.PaymentResources
import com.xd.intl.payment.api.AbsPayTask
import com.xd.intl.payment.api.PayDetailsParams
import com.xd.intl.payment.impl.alipay.AlipayTaskImpl
import java.util.Locale

/**
 * The listener hears exactly one of onPay or onCancel. Each path takes the listener and clears it
 * before dismissing, so a second tap or a Back press afterwards reaches nobody.
 */
internal class CheckoutDialogFragment : BaseDialogFragment() {

    interface Listener {
        fun onPay(payTask: AbsPayTask)

        fun onCancel()
    }

    /**
     * params, payTasks and listener are set only through newInstance.
     */
    private var params: PayDetailsParams? = null
    private var payTasks: List<AbsPayTask> = emptyList()
    private var listener: Listener? = null
    /**
     * Set by a channel row's click. initView clicks the first row so a channel is picked from the
     * start.
     */
    private var selectedTask: AbsPayTask? = null

    companion object {
        const val TAG = "CheckoutDialogFragment"

        fun newInstance(params: PayDetailsParams, payTasks: List<AbsPayTask>, listener: Listener): CheckoutDialogFragment {
            return CheckoutDialogFragment().apply {
                this.params = params
                this.payTasks = payTasks
                this.listener = listener
            }
        }
    }

    override fun getLayoutResId(): Int {
        return PaymentResources.layout.dialog_checkout
    }

    override fun initView(rootView: View) {
        rootView.findViewById<TextView>(PaymentResources.id.tv_product_name_title).text = params?.productName
        // Formatted with Locale.US to two decimals: 6.0 shows as "¥6.00", and missing params show
        // "¥0.00".
        rootView.findViewById<TextView>(PaymentResources.id.tv_price).text =
            String.format(Locale.US, "¥%.2f", params?.payAmount ?: 0.0)
        rootView.findViewById<View>(PaymentResources.id.iv_close).setOnClickListener { cancel() }

        val channelContainer = rootView.findViewById<ViewGroup>(PaymentResources.id.ll_pay_channel_container)
        val channelViews = payTasks.mapIndexed { index, payTask ->
            LayoutInflater.from(channelContainer.context)
                .inflate(PaymentResources.layout.xdg_pay_item_cn_native_pay_channel, channelContainer, false).apply {
                    // AlipayTaskImpl gets the Alipay logo, and every other task gets the WeChat
                    // one.
                    findViewById<ImageView>(PaymentResources.id.iv_pay_channel_logo).setImageResource(
                        if (payTask is AlipayTaskImpl) PaymentResources.drawable.icon_alipay else PaymentResources.drawable.icon_wxpay,
                    )
                    findViewById<TextView>(PaymentResources.id.tv_pay_channel_name).text =
                        Res.getStringValue(activity, "tds_pay_channel_" + payTask.getPayChannelName().lowercase(Locale.US))
                    findViewById<TextView>(PaymentResources.id.tv_recommend_flag).apply {
                        text = Res.getStringValue(activity, "tds_pay_channel_recommend")
                        // Only the first row, the one preselected below, shows the recommend flag.
                        visibility = if (index == 0) View.VISIBLE else View.GONE
                    }
                    // The row was inflated with attachToRoot false, so it has to be added by hand.
                    channelContainer.addView(this)
                }
        }
        channelViews.forEachIndexed { index, channelView ->
            channelView.setOnClickListener {
                selectedTask = payTasks[index]
                // Marks only the clicked row as selected, so exactly one row is highlighted.
                channelViews.forEach { it.isSelected = it === channelView }
            }
        }
        // With an empty payTasks nothing is selected, and the pay button then does nothing.
        channelViews.firstOrNull()?.performClick()

        rootView.findViewById<TextView>(PaymentResources.id.btn_pay_confirm).apply {
            text = Res.getStringValue(activity, "tds_pay_confirm")
            setOnClickListener {
                // Without a selection the tap is ignored and the dialog stays open.
                val payTask = selectedTask ?: return@setOnClickListener
                val payListener = listener
                listener = null
                // Dismissed before onPay runs, so the listener can start the payment with the
                // checkout already gone.
                dismissAllowingStateLoss()
                payListener?.onPay(payTask)
            }
        }
    }

    override fun onDialogBackPressed() {
        cancel()
    }

    /**
     * Shared by the close icon and Back. Clearing the listener first makes a repeated close a
     * no-op.
     */
    private fun cancel() {
        val cancelListener = listener
        listener = null
        dismissAllowingStateLoss()
        cancelListener?.onCancel()
    }
}
