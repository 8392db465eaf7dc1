/*
 * Turns a RoleInfo into a string map, with every null field becoming an empty string.
 */
@file:JvmName("RoleInfoKt")

package com.xd.intl.account.v2.entity

fun RoleInfo.toQueryParameterMap() =
    mapOf(
        "roleId" to (roleId ?: ""),
        "roleName" to (roleName ?: ""),
        "serverId" to (serverId ?: ""),
        "extra" to (extra ?: "")
    )
