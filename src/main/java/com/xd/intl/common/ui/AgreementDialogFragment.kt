/*
 * Asks the user to accept the game's agreements: one link per agreement page (opened in a web
 * dialog), then agree or disagree. Back counts as disagree.
 */
package com.xd.intl.common.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.bean.XDGAgreement
import com.xd.intl.common.callback.OnAgreementClickListener
import com.xd.intl.common.utils.Res
import com.xd.intl.common.widget.WebViewDialogFragment

class AgreementDialogFragment : BaseDialogFragment() {
    companion object {
        const val TAG = "AgreementDialogFragment"

        /**
         * Both fields are set directly on the new instance, not through fragment arguments. An
         * instance that the system recreates starts with no agreements and no listener.
         */
        fun newInstance(agreements: List<XDGAgreement>?, listener: OnAgreementClickListener?) =
            AgreementDialogFragment().apply {
                // A null list becomes empty, so initView adds no links.
                this.agreements = agreements.orEmpty()
                this.listener = listener
            }
    }

    private var agreements: List<XDGAgreement> = emptyList()
    private var listener: OnAgreementClickListener? = null

    override fun getLayoutResId(): Int = R.layout.dialog_agreement

    override fun initView(rootView: View) {
        rootView.findViewById<TextView>(R.id.tv_agreement_content).text =
            Res.getStringValue(activity, "xdg_agreement_dialog_content")
        val links = rootView.findViewById<LinearLayout>(R.id.ll_agreement_links)
        // One link is added per agreement, in list order. Its text is the agreement's type, and a
        // null type shows empty text.
        for (agreement in agreements) {
            links.addView(TextView(activity).apply {
                text = agreement.type
                setTextColor(resources.getColor(R.color.tds_font_green, null))
                // The padding values are raw pixels, not dp.
                setPadding(0, 8, 0, 8)
                setOnClickListener {
                    // A null type or url is passed as "". The web dialog opens on top of this one,
                    // and this dialog stays open underneath.
                    WebViewDialogFragment.newInstance(agreement.type.orEmpty(), agreement.url.orEmpty())
                        .show(fragmentManager, WebViewDialogFragment.TAG)
                }
            })
        }
        rootView.findViewById<TextView>(R.id.btn_agreement_disagree).apply {
            text = Res.getStringValue(activity, "xdg_agreement_dialog_disagree")
            setOnClickListener { answer(false) }
        }
        rootView.findViewById<TextView>(R.id.btn_agreement_agree).apply {
            text = Res.getStringValue(activity, "xdg_agreement_dialog_agree")
            setOnClickListener { answer(true) }
        }
    }

    /**
     * The dialog is dismissed before the listener runs, so a disagree that opens the tips dialog
     * does not stack it on this one. dismissAllowingStateLoss still works after the activity has
     * saved its state. With a null listener, the dialog only closes.
     */
    private fun answer(isAgree: Boolean) {
        dismissAllowingStateLoss()
        listener?.onResult(isAgree)
    }

    override fun onDialogBackPressed() {
        answer(false)
    }
}
