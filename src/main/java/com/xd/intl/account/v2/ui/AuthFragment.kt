/*
 * Runs an AuthTask's authorize call inside a Fragment, reports the outcome through AuthCallback,
 * then removes itself. newInstance must be used because it is the only place the task and callback
 * are set. onCreate starts authorization on an io thread and handles the result on the main
 * thread, and onActivityResult hands activity results to the task. The mDismissed flag, shared by
 * dismiss and the lifecycle methods, keeps the removal transaction from running more than once per
 * attachment.
 */
package com.xd.intl.account.v2.ui

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.account.v2.domain.model.toLoginException
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 发起授权并通过 AuthCallback 回传授权结果的 Fragment
 */

internal class AuthFragment : Fragment() {
    /**
     * True once removal has been requested or the fragment has detached; onAttach resets it to
     * false.
     */
    private var mDismissed = false

    /**
     * Set only in newInstance and never saved in arguments, so a fragment created any other way
     * has null here and onCreate ends in an error.
     */
    private var authRepository: AuthTask? = null
    private var authCallback: AuthCallback? = null

    companion object {
        const val TAG = "AuthFragment"
        fun newInstance(
            authRepository: AuthTask,
            authCallback: AuthCallback
        ): AuthFragment =
            AuthFragment().apply {
                this.authRepository = authRepository
                this.authCallback = authCallback
            }
    }

    interface AuthCallback {
        fun onAuthSuccess(token: UnionToken)

        fun onAuthError(error: LoginException)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mDismissed = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a task there is nothing to authorize: the fragment reports UnknownException,
        // removes itself and stops.
        if (authRepository == null) {
            authCallback?.onAuthError(
                LoginException.UnknownException("Auth Fragment has been created without authRepository")
            )
            dismiss()
            XDLogger.w("unexpected error, Auth Fragment has been created without authRepository")
            return
        }
        // Results are observed on the main thread because both handlers show toasts and remove the
        // fragment through fragmentManager.
        authRepository?.authorize(this@AuthFragment)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : SingleObserver<UnionToken> {
                override fun onSuccess(t: UnionToken) {
                    TDSToastManager.instance().dismiss()
                    authCallback?.onAuthSuccess(t)
                    dismiss()
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                    TDSToastManager.instance().dismiss()
                    // Cancellation gets its own message; any other error shows a failure or
                    // network message chosen by NetworkUtils.isNetworkAvailable.
                    if (e is LoginException.CancelException) {
                        ToastUtils.showShort(
                            activity,
                            Res.getStringValue(
                                activity,
                                "tds_authorization_cancel"
                            )
                        )
                    } else {
                        ToastUtils.showShort(
                            activity,
                            if (NetworkUtils.isNetworkAvailable(activity)) {
                                Res.getStringValue(activity, "tds_authorization_failed")
                            } else {
                                Res.getStringValue(activity, "tds_network_error_login")
                            }
                        )
                    }
                    // The callback runs before dismiss, so the error is delivered even if removal
                    // is skipped because mDismissed is already true.
                    authCallback?.onAuthError(e.toLoginException())
                    dismiss()
                }
            })

    }

    /**
     * If the view is torn down before a result arrives, the fragment is still removed; the flag
     * prevents a second removal after a result.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (!mDismissed) {
            dismiss()
        }
    }

    /**
     * Marks the fragment as gone, so a result arriving later makes dismiss return early.
     */
    override fun onDetach() {
        super.onDetach()
        mDismissed = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        authRepository?.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * The flag is set before the transaction, so repeated calls return immediately.
     */
    private fun dismiss() {
        if (mDismissed) {
            return
        }
        mDismissed = true
        fragmentManager?.beginTransaction()?.apply {
            remove(this@AuthFragment)
            // On API 24 and above the removal commits synchronously. Both branches allow state
            // loss, so removing the fragment after the state is saved does not throw.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                commitNowAllowingStateLoss()
            } else {
                commitAllowingStateLoss()
            }
        }
    }

}
