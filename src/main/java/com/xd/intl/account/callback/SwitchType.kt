/*
 * Names the sign-in type to switch to by a fixed type string, "phone" or "email".
 */
package com.xd.intl.account.callback

sealed class SwitchType(val type: String) {
    class Switch2Phone :SwitchType("phone")
    open class Switch2Email:SwitchType("email")
}
