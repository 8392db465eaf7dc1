/*
 * The sign-in types the login screen offers, in the order they were added. Built with Builder.
 */
package com.xd.intl.account.entity

import com.xd.intl.common.entities.LoginEntryType

class LoginEntriesConfig private constructor(val loginEntries: List<LoginEntryType>) {

    class Builder {
        private val entries = mutableListOf<LoginEntryType>()

        fun addLoginEntry(type: LoginEntryType) = apply { entries.add(type) }

        fun build() = LoginEntriesConfig(entries.toList())
    }
}
