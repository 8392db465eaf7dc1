/*
 * Asks the user to accept the agreements they left unchecked, and reports the choice to an
 * IButtonClickListener. The positive button reports true. The negative button and Back both report
 * false. Each button also dismisses the dialog.
 */
package com.xd.intl.common.ui

import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.utils.Res

internal class UncheckAgreementTipsDialogFragment : BaseDialogFragment() {

    interface IButtonClickListener {
        fun onButtonClick(isChecked: Boolean)
    }

    /**
     * Set only through newInstance. When it is null, the buttons still dismiss the dialog.
     */
    private var buttonClickListener: IButtonClickListener? = null

    companion object {
        const val TAG = "UncheckAgreementTipsDialogFragment"

        fun newInstance(
            listener: IButtonClickListener?
        ): UncheckAgreementTipsDialogFragment {
            return UncheckAgreementTipsDialogFragment().apply {
                buttonClickListener = listener
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_agreement_disagree_tips
    }

    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.tv_tips)?.apply {
            text = Res.getStringValue(activity, "xdg_agreement_agree_all_dialog_content")
            // Makes the text view scroll by itself, so long text stays readable without growing
            // the dialog.
            movementMethod = ScrollingMovementMethod.getInstance()
        }
        view.findViewById<TextView>(R.id.btn_disagree)?.apply {
            text = Res.getStringValue(activity, "xdg_agreement_agree_all_dialog_negative_button")
            setOnClickListener {
                buttonClickListener?.onButtonClick(false)
                dismissAllowingStateLoss()
            }
        }
        view.findViewById<TextView>(R.id.btn_check_protocol)?.apply {
            text = Res.getStringValue(activity, "xdg_agreement_agree_all_dialog_positive_button")
            setOnClickListener {
                buttonClickListener?.onButtonClick(true)
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Back counts as declining, just like the negative button.
     */
    override fun onDialogBackPressed() {
        buttonClickListener?.onButtonClick(false)
        super.onDialogBackPressed()
    }

}
