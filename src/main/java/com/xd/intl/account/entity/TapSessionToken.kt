/*
 * The session token of the maker's user service for the signed-in account.
 */
package com.xd.intl.account.entity

data class TapSessionToken(val sessionToken: String?)
