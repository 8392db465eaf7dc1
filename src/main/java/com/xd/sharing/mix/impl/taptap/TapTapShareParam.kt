/*
 * An immutable set of TapTap share settings, created through the nested Builder and passed between
 * components as a Parcelable. The private constructor copies the builder's five fields. The Parcel
 * constructor reads them back after the base class has read its own part, in the same order
 * writeToParcel writes them. Builder.readFrom fills a builder from an existing instance, so a copy
 * can be changed and rebuilt.
 */
package com.xd.sharing.mix.impl.taptap

import android.os.Parcel
import android.os.Parcelable

import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class TapTapShareParam : AbsShareParam<TapTapShareParam, TapTapShareParam.Builder> {

    /**
     * 应用的唯一标识
     */
    val appId: String?

    /**
     * 小组标签 ID
     */
    val groupLabelId: String?

    /**
     * 话题 ID
     */
    val hashtagIds: String?

    /**
     * 标题
     */
    val title: String?

    /**
     * 唤端失败脚标
     */
    val failUrl: String?

    private constructor(builder: Builder) : super(builder) {
        // This constructor can only be reached through Builder.build, so every builder-made
        // instance takes its values straight from the builder's fields.
        appId = builder.appId
        groupLabelId = builder.groupLabelId
        hashtagIds = builder.hashtagIds
        title = builder.title
        failUrl = builder.failUrl
    }

    /**
     * The five reads must stay in the same order as the writes in writeToParcel; swapping either
     * side would put, for example, the groupLabelId value into appId.
     */
    constructor(source: Parcel) : super(source) {
        appId = source.readString()
        groupLabelId = source.readString()
        hashtagIds = source.readString()
        title = source.readString()
        failUrl = source.readString()
    }

    /**
     * Tells the share framework that this parameter belongs to the TapTap platform.
     */
    override fun getPlatform(): SharePlatformType = SharePlatformType.TapTap

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The base fields are written first, because the Parcel constructor calls super(source)
        // before it reads the TapTap fields.
        super.writeToParcel(out, flags)
        with(out) {
            writeString(appId)
            writeString(groupLabelId)
            writeString(hashtagIds)
            writeString(title)
            writeString(failUrl)
        }
    }

    /**
     * Returning 0 marks the parcel as holding no file descriptors.
     */
    override fun describeContents(): Int = 0


    /**
     * The generic self-type lets the setters inherited from the base builder return Builder, so
     * calls chain into setAppId and the others.
     */
    class Builder : AbsShareParam.Builder<TapTapShareParam, TapTapShareParam.Builder>() {
        /**
         * These are internal so the outer class constructor can read them; all start as null,
         * which build keeps unchanged.
         */
        internal var appId: String? = null
        internal var groupLabelId: String? = null
        internal var hashtagIds: String? = null
        internal var title: String? = null
        internal var failUrl: String? = null

        fun setAppId(appId: String?): Builder {
            this.appId = appId
            return this
        }

        fun setGroupLabelId(groupLabelId: String?): Builder {
            this.groupLabelId = groupLabelId
            return this
        }

        fun setHashtagIds(hashtagIds: String?): Builder {
            this.hashtagIds = hashtagIds
            return this
        }

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setFailUrl(failUrl: String?): Builder {
            this.failUrl = failUrl
            return this
        }

        override fun build(): TapTapShareParam = TapTapShareParam(this)

        override fun readFrom(param: TapTapShareParam?): Builder {
            // A null source leaves the builder as it is; otherwise the base fields are copied
            // first and then the five TapTap fields.
            if (param == null) return this
            return super.readFrom(param)
                .setAppId(param.appId)
                .setGroupLabelId(param.groupLabelId)
                .setHashtagIds(param.hashtagIds)
                .setTitle(param.title)
                .setFailUrl(param.failUrl)
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()

        @JvmField
        val CREATOR = object : Parcelable.Creator<TapTapShareParam> {
            override fun createFromParcel(source: Parcel): TapTapShareParam = TapTapShareParam(source)
            // Returns an array of nulls with the requested size.
            override fun newArray(size: Int): Array<TapTapShareParam?> = arrayOfNulls(size)
        }
    }
}
