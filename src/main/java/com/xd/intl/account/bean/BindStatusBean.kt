/*
 * The bind or unbind answer: true when the account's bindings changed as asked.
 */
package com.xd.intl.account.bean

data class BindStatusBean(val isStatus: Boolean)
