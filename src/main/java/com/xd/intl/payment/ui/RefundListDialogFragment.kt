/*
 * Lists the user's refunded orders, each with a repay button when it can be paid again here.
 * A repaid order leaves the list, and the screen closes once the list is empty or the user closes
 * it; the listener hears both the repay requests and the closing.
 */
package com.xd.intl.payment.ui

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.utils.Res
import com.xd.intl.payment.PaymentResources
import com.xd.intl.payment.adapter.RefundListAdapter
import com.xd.intl.payment.entities.RefundDetails
import com.xd.intl.payment.entities.XDGOrderInfo
import com.xd.intl.payment.models.RepayAction
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

/**
 * Each repay tap reaches the listener through repaySubject. The listener reports back through
 * onRepaid, which shrinks the list. onClosed fires once, whenever the dialog is dismissed.
 */
internal class RefundListDialogFragment : BaseDialogFragment() {

    interface Listener {
        fun onRepay(refundDetails: RefundDetails, onRepaid: (XDGOrderInfo) -> Unit)

        fun onClosed()
    }

    /**
     * The same list object is passed to RefundListAdapter, whose removeItem shrinks what is shown.
     */
    private var refundList: MutableList<RefundDetails> = mutableListOf()
    private var listener: Listener? = null
    /**
     * The adapter pushes a RepayAction into this subject for each repay tap.
     */
    private val repaySubject = PublishSubject.create<RepayAction>()
    private var repayDisposable: Disposable? = null

    companion object {
        const val TAG = "RefundListDialogFragment"

        fun newInstance(refundList: MutableList<RefundDetails>, listener: Listener): RefundListDialogFragment {
            return RefundListDialogFragment().apply {
                this.refundList = refundList
                this.listener = listener
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.xdg_dialog_refund_list
    }

    override fun initView(rootView: View) {
        rootView.findViewById<TextView>(PaymentResources.id.tv_title).text = Res.getStringValue(activity, "tds_refund_title")
        rootView.findViewById<TextView>(PaymentResources.id.tv_content).text = Res.getStringValue(activity, "tds_refund_content")
        val adapter = RefundListAdapter(refundList).apply { bindSubject(repaySubject) }
        rootView.findViewById<RecyclerView>(R.id.rv_refund_list).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter
        }
        // Each tap is forwarded with a callback. When the listener calls it with the repaid order,
        // the row is removed and the dialog closes once no rows remain.
        repayDisposable = repaySubject.subscribe { action ->
            listener?.onRepay(action.refundDetails) { orderInfo ->
                adapter.removeItem(orderInfo)
                if (adapter.itemCount == 0) {
                    // This dismissal runs onDismiss, so the listener hears onClosed for an emptied
                    // list too.
                    dismissAllowingStateLoss()
                }
            }
        }
        rootView.findViewById<TextView>(PaymentResources.id.tv_confirm_button).apply {
            text = Res.getStringValue(activity, "tds_refund_close")
            // Closing also goes through onDismiss.
            setOnClickListener { dismissAllowingStateLoss() }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Disposing stops repaySubject from forwarding further taps. onClosed is sent once because
        // the listener is cleared right after.
        repayDisposable?.dispose()
        listener?.onClosed()
        listener = null
    }
}
