/*
 * Asks the user to confirm signing in with TapTap, naming the permissions the game asks for. The
 * confirm button calls onConfirm; cancel, close and back call onCancel. Each closes the dialog.
 */
package com.xd.intl.account.ui

import com.xd.intl.account.utils.TapOneKeySignInHelper
import com.xd.intl.account.utils.TapSignInConfirmManager
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.Res
import com.xd.intl.common.widget.AbstractAlertDialog

internal class TapTapSignInConfirmDialogFragment : AbstractAlertDialog() {

    companion object {
        fun newInstance(listener: TapSignInConfirmManager.SignInConfirmListener) =
            TapTapSignInConfirmDialogFragment().apply {
                val context = LifeUtil.getApp()
                val permissions = TapOneKeySignInHelper.getPermissionScopeConfigList()
                    ?.joinToString("\n") { it.permissionName ?: it.permissionKey }
                title = Res.getStringValue(context, "xdg_tap_sign_in_confirm_title")
                content = Res.getStringValue(context, "xdg_tap_sign_in_confirm_content", permissions)
                leftText = Res.getStringValue(context, "tds_cancel")
                rightText = Res.getStringValue(context, "tds_confirm")
                alertClickCallback = object : AlertClickCallback {
                    override fun onLeftClick() = listener.onCancel()

                    override fun onRightClick() = listener.onConfirm()

                    override fun onCloseClick() = listener.onCancel()
                }
            }
    }
}
