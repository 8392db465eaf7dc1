/*
 * The user center: the signed-in user, one row per bindable type (the config's bindEntryList, or
 * every type that can be bound) with its state, and logout. An unbound type binds through
 * XDGAccount.bindByType; a bound email or phone unbinds with a code: the CN phone on the phone
 * screen, the others on the OTP screen. A successful unbind drops the type from the user's bound
 * accounts. Logout goes through UserManager and closes the center.
 */
package com.xd.intl.account.ui

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.intl.account.XDGAccount
import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub
import com.xd.intl.account.utils.LoginEntriesHelper
import com.xd.intl.account.utils.UserManager
import com.xd.intl.account.v2.domain.otp.OtpLoginImpl
import com.xd.intl.account.v2.ui.otp.EmailOtpType
import com.xd.intl.account.v2.ui.otp.PhoneOtpType
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.XDConfigManager
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Locale

/**
 * Reuses the login screen's layout and fills its entries list with rows built in code.
 */
class AccountSafeFragment : BaseDialogFragment() {
    /**
     * The rows' container. It is null before initView, and refresh does nothing while it is null.
     */
    private var entries: LinearLayout? = null

    companion object {
        const val TAG = "AccountSafeFragment"

        /**
         * The rows shown, in this order, when the config gives no bind type the helper can map.
         */
        private val BINDABLE = listOf(
            LoginEntryType.EMAIL, LoginEntryType.PHONE, LoginEntryType.TAP_TAP, LoginEntryType.APPLE, LoginEntryType.STEAM
        )

        fun newInstance() = AccountSafeFragment()
    }

    override fun getLayoutResId() = R.layout.xd_fragment_login

    override fun initView(rootView: View) {
        rootView.findViewById<TextView>(R.id.tv_title).text = Res.getStringValue(activity, "xdg_user_center")
        entries = rootView.findViewById(R.id.ll_entries)
        rootView.findViewById<View>(R.id.iv_close).setOnClickListener { dismissAllowingStateLoss() }
        refresh()
    }

    /**
     * Names the helper rejects by throwing are dropped. If the list is missing or nothing remains,
     * BINDABLE is used. For example, one known and one unknown name yield just the known type.
     */
    private fun bindTypes(): List<LoginEntryType> =
        XDConfigManager.getInstance().xdConfig?.bindEntryList
            ?.mapNotNull { name -> runCatching { LoginEntriesHelper.getLoginEntryTypeByName(name) }.getOrNull() }
            ?.takeIf { it.isNotEmpty() } ?: BINDABLE

    /**
     * Matches boundAccounts entries to the type's name ignoring case. A missing user or list
     * counts as unbound.
     */
    private fun isBound(type: LoginEntryType) =
        GlobalUserStore.currentXDUser?.boundAccounts?.any { it.equals(type.getName(), ignoreCase = true) } == true

    /**
     * Rebuilds every row from the stored user on each call, so a finished bind or unbind shows up
     * at once. With no stored user the list stays empty.
     */
    private fun refresh() {
        val list = entries ?: return
        list.removeAllViews()
        val user = GlobalUserStore.currentXDUser ?: return
        list.addView(TextView(activity).apply { text = Res.getStringValue(activity, "xdg_user_id_format", user.id) })
        for (type in bindTypes()) {
            val bound = isBound(type)
            list.addView(Button(activity).apply {
                text = Res.getStringValue(activity, if (bound) "xdg_unbind_format" else "xdg_bind_format", type.getName())
                // Bound rows stay enabled only for EMAIL and PHONE, the types unbind handles.
                // Unbound rows are always enabled.
                isEnabled = !bound || type == LoginEntryType.EMAIL || type == LoginEntryType.PHONE
                setOnClickListener { if (bound) unbind(type) else bind(type) }
            })
        }
        list.addView(Button(activity).apply {
            text = Res.getStringValue(activity, "xdg_log_out")
            setOnClickListener {
                // UserManager.logout runs before the dialog closes.
                UserManager.logout(activity, "USER_CENTER", true)
                dismissAllowingStateLoss()
            }
        })
    }

    private fun bind(type: LoginEntryType) {
        // The result goes to onResult, which toasts a failure and rebuilds the rows.
        XDGAccount.bindByType(type) { success, error -> onResult(success, error) }
    }

    private fun unbind(type: LoginEntryType) {
        val act = activity ?: return
        // The CN phone unbinds on the phone screen in MODE_UNBIND, and its result comes back
        // through onPhoneBindStatusResult. Calling super keeps the default logging.
        if (type == LoginEntryType.PHONE && XDConfigManager.getInstance().isRegionTypeCN) {
            val stub = object : AuthorizationSaveThirdTokenStub(true) {
                override fun onPhoneBindStatusResult(bean: BindStatusBean?, e: XDGError?) {
                    super.onPhoneBindStatusResult(bean, e)
                    onUnbindResult(type, bean, e)
                }
            }
            // Added over android.R.id.content under SignInFragment.TAG, and committed allowing
            // state loss.
            act.fragmentManager.beginTransaction()
                .add(android.R.id.content, PhoneSignInWrapperFragment.newInstance(PhoneSignInWrapperFragment.MODE_UNBIND, stub), SignInFragment.TAG)
                .commitAllowingStateLoss()
            return
        }
        // The code goes to the address the server has bound; the user's record does not show it.
        val otpType = if (type == LoginEntryType.EMAIL) EmailOtpType.Unbinding("") else PhoneOtpType.Unbinding("")
        // process emits the unbind answer, which is handled on the main thread. A failure becomes
        // 4098 with the throwable's message.
        OtpLoginImpl<BindStatusBean>(otpType).process(act)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onUnbindResult(type, it, null) }, { onUnbindResult(type, null, XDGError(4098, it.message)) })
    }

    /**
     * Only isStatus true counts as success. The type's name is then removed from boundAccounts and
     * the user is saved again, so refresh shows the row as bindable. A failure without an error
     * gets a 4098 with the formatted reason.
     */
    private fun onUnbindResult(type: LoginEntryType, bean: BindStatusBean?, e: XDGError?) {
        if (bean?.isStatus == true) {
            GlobalUserStore.currentXDUser?.let { user ->
                user.boundAccounts = user.boundAccounts?.filterNot { it.equals(type.getName().lowercase(Locale.US), true) }?.toMutableList()
                GlobalUserStore.saveXDUser(user)
            }
            onResult(true, null)
        } else {
            onResult(false, e ?: XDGError(4098, Res.getStringValue(activity, "tds_bind_error_reason_format", type.getName())))
        }
    }

    /**
     * A toast appears only on failure with an error. The rows are rebuilt either way.
     */
    private fun onResult(success: Boolean, error: XDGError?) {
        if (!success && error != null) ToastUtils.showShort(activity, error.message)
        refresh()
    }
}
