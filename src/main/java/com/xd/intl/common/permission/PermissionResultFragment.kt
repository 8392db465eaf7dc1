/*
 * Fragment that issues one runtime permission request and passes the returned permission names and
 * grant codes to a stored callback. After that single reply it clears the callback and removes
 * itself from its fragment manager.
 */
package com.xd.intl.common.permission

import android.app.Fragment
import android.os.Build
import android.os.Bundle

class PermissionResultFragment : Fragment() {

    private var callback: ((Array<out String>, IntArray) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retained across configuration changes so the stored callback is still present when the
        // result arrives.
        retainInstance = true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (PERMISSION_REQUEST_CODE == requestCode) {
            callback?.invoke(permissions, grantResults)
            // Cleared before removal so a stored callback fires at most once per request and is
            // not kept by the retained fragment.
            callback = null
            fragmentManager?.beginTransaction()?.apply {
                remove(this@PermissionResultFragment)
                // From API 24 the removal commits synchronously, while older versions use the
                // asynchronous commit. Both variants allow state loss because the result can
                // arrive after state is saved.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    commitNowAllowingStateLoss()
                } else {
                    commitAllowingStateLoss()
                }
            }
        }
    }

    fun requestPermission(
        permissions: Array<String>,
        callback: ((Array<out String>, IntArray) -> Unit)? = null
    ) {
        this.callback = callback
        requestPermissions(permissions, PERMISSION_REQUEST_CODE)
    }

    companion object {
        const val TAG: String = "com.xd.sdk.PermissionResultFragment"
        private const val PERMISSION_REQUEST_CODE = 100
    }
}
