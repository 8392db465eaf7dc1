/*
 * Finds a LoginEntryType by its int code (null when none has it) or by its name, ignoring case
 * (throws NoSuchElementException when none has it).
 */
package com.xd.intl.account.utils

import com.xd.intl.common.entities.LoginEntryType

object LoginEntriesHelper {
    fun getLoginEntryTypeByType(type: Int): LoginEntryType? =
        LoginEntryType.values().firstOrNull { it.type == type }

    fun getLoginEntryTypeByName(name: String): LoginEntryType =
        LoginEntryType.values().first { it.getName().equals(name, ignoreCase = true) }
}
