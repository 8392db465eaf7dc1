/*
 * Holds a game role's ID, name, server ID and extra data as nullable strings. It is built through
 * Builder and passed between Android components as a Parcelable. The parcel constructor reads the
 * four strings in the same order that writeToParcel writes them, and the two orders must stay in
 * sync.
 */
package com.xd.intl.account.v2.entity

import android.os.Parcel
import android.os.Parcelable

class RoleInfo : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RoleInfo> {
            override fun createFromParcel(parcel: Parcel): RoleInfo {
                return RoleInfo(parcel)
            }

            override fun newArray(size: Int): Array<RoleInfo?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun newBuilder() = Builder()
    }

    val roleId: String?
    val roleName: String?
    val serverId: String?
    val extra: String?

    constructor(parcel: Parcel) {
        roleId = parcel.readString()
        roleName = parcel.readString()
        serverId = parcel.readString()
        extra = parcel.readString()
    }

    /**
     * Only build() reaches this constructor. Values are copied as they stand, so any field,
     * including the ones the setters mark as required, may be null.
     */
    private constructor(builder: Builder) {
        roleId = builder.roleId
        roleName = builder.roleName
        serverId = builder.serverId
        extra = builder.extra
    }

    override fun describeContents() = 0

    /**
     * Null strings are written as null and read back as null by the parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(roleId)
        parcel.writeString(roleName)
        parcel.writeString(serverId)
        parcel.writeString(extra)
    }

    /**
     * Each setter returns the builder through apply, so calls chain, as in
     * newBuilder().setRoleId(id).setRoleName(name).build().
     */
    class Builder {
        internal var roleId: String? = null
        internal var roleName: String? = null
        internal var serverId: String? = null
        internal var extra: String? = null

        /**
         * 必填：贵方游戏用户角色ID
         */
        fun setRoleId(roleId: String?) = apply { this.roleId = roleId }

        /**
         * 必填：贵方游戏用户角色名
         */
        fun setRoleName(roleName: String?) = apply { this.roleName = roleName }

        /**
         * 选填：角色所属服务器ID
         */
        fun setServerId(serverId: String?) = apply { this.serverId = serverId }

        /**
         * 可选：留存需要的更多字段
         */
        fun setExtra(extra: String?) = apply { this.extra = extra }

        /**
         * 构造[RoleInfo]对象
         */
        fun build() = RoleInfo(this)
    }
}

/**
 * Turns a RoleInfo into a string map, with every null field becoming an empty string.
 */
fun RoleInfo.toQueryParameterMap() =
    mapOf(
        "roleId" to (roleId ?: ""),
        "roleName" to (roleName ?: ""),
        "serverId" to (serverId ?: ""),
        "extra" to (extra ?: "")
    )
