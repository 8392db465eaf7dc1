/*
 * Carries the parameters for a WeChat share: the scene (chat or timeline, per WeChatScene) and a
 * link's URL, title, summary, thumbnail URI and raw thumbnail bytes, on top of whatever
 * AbsShareParam holds. Instances are created only through Builder, obtained from newBuilder(), or
 * rebuilt from a Parcel through CREATOR. writeToParcel writes the superclass state first, then
 * sceneType and four strings, and the Parcel constructor reads them back in that same order, so
 * both must change together. Builder.readFrom copies an existing param into a builder so it can be
 * altered and rebuilt.
 */
package com.xd.sharing.mix.impl.wx

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class WeChatShareParam : AbsShareParam<WeChatShareParam, WeChatShareParam.Builder> {

    /**
     * Scene value meant to be one of WeChatScene; it is 0 (SESSION) when the builder never sets
     * it.
     */
    val sceneType: Int
    val linkUrl: String?
    val linkTitle: String?
    val linkSummary: String?
    val linkThumbUri: String?
    //todo 降低传递数据大小
    val linkThumbData: ByteArray?

    private constructor(builder: Builder) : super(builder) {
        // Each builder value is assigned once into a val, so later setter calls on the same
        // builder do not reassign this instance's fields.
        this.sceneType = builder.sceneType
        this.linkUrl = builder.linkUrl
        this.linkTitle = builder.linkTitle
        this.linkSummary = builder.linkSummary
        this.linkThumbUri = builder.linkThumbUri
        this.linkThumbData = builder.linkThumbData
    }

    /**
     * The read order must mirror writeToParcel: superclass state, then the int scene, then the
     * four strings in the same sequence; any mismatch shifts every later field.
     */
    constructor(parcel: Parcel) : super(parcel) {
        this.sceneType = parcel.readInt()
        this.linkUrl = parcel.readString()
        this.linkTitle = parcel.readString()
        this.linkSummary = parcel.readString()
        this.linkThumbUri = parcel.readString()
        // thumb data is not written to the parcel
        this.linkThumbData = null
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.WeChat
    }

    /**
     * The field order here is the contract with the Parcel constructor; linkThumbData is left out,
     * so an instance rebuilt from the parcel has null thumb bytes.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(sceneType)
        dest.writeString(linkUrl)
        dest.writeString(linkTitle)
        dest.writeString(linkSummary)
        dest.writeString(linkThumbUri)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Values intended for sceneType; setSceneType does not check against them, so any Int passes
     * through.
     */
    object WeChatScene {
        /**
         * 微信聊天界面
         */
        const val SESSION = 0

        /**
         * 微信朋友圈
         */
        const val TIMELINE = 1
    }

    /**
     * Mutable accumulator whose setters return the same Builder for chaining; build() can be
     * called repeatedly, each call creating a new param from the current values.
     */
    class Builder : AbsShareParam.Builder<WeChatShareParam, Builder>() {
        internal var sceneType: Int = 0
        internal var linkUrl: String? = null
        internal var linkTitle: String? = null
        internal var linkSummary: String? = null
        internal var linkThumbUri: String? = null
        internal var linkThumbData: ByteArray? = null

        fun setSceneType(sceneType: Int): Builder {
            this.sceneType = sceneType
            return this
        }

        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        fun setLinkTitle(linkTitle: String?): Builder {
            this.linkTitle = linkTitle
            return this
        }

        fun setLinkSummary(linkSummary: String?): Builder {
            this.linkSummary = linkSummary
            return this
        }

        fun setLinkThumbUri(linkThumbUri: String?): Builder {
            this.linkThumbUri = linkThumbUri
            return this
        }

        fun setLinkThumbData(linkThumbData: ByteArray?): Builder {
            this.linkThumbData = linkThumbData
            return this
        }

        override fun build(): WeChatShareParam {
            return WeChatShareParam(this)
        }

        /**
         * A null param returns the builder untouched; otherwise super.readFrom copies the base
         * fields and then every WeChat field, thumbnail bytes included, is overwritten from param,
         * nulls included.
         */
        override fun readFrom(param: WeChatShareParam?): Builder {
            return if (param == null) {
                this
            } else super.readFrom(param)
                .setSceneType(param.sceneType)
                .setLinkUrl(param.linkUrl)
                .setLinkTitle(param.linkTitle)
                .setLinkSummary(param.linkSummary)
                .setLinkThumbUri(param.linkThumbUri)
                .setLinkThumbData(param.linkThumbData)
        }
    }

    companion object {

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<WeChatShareParam> = object : Parcelable.Creator<WeChatShareParam> {
            override fun createFromParcel(source: Parcel): WeChatShareParam {
                return WeChatShareParam(source)
            }

            override fun newArray(size: Int): Array<WeChatShareParam?> {
                return arrayOfNulls(size)
            }
        }
    }

}
