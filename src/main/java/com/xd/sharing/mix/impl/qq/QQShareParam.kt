/*
 * Holds the QQ-specific share options, built with a Builder and passed between components as a
 * Parcelable. The private constructor copies the Builder fields. writeToParcel and the Parcel
 * constructor handle these fields after the base class's own. Builder.readFrom copies an existing
 * param back into a builder so it can be changed. linkThumbData is not parceled and comes back as
 * null.
 */
package com.xd.sharing.mix.impl.qq

import android.os.Parcel
import android.os.Parcelable

import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

class QQShareParam : AbsShareParam<QQShareParam, QQShareParam.Builder> {

    /**
     * The share implementation compares this only with QQScene.SESSION, so every other value
     * selects QZone, not only TIMELINE.
     */
    val sceneType: Int
    val videoUrl: String?
    val linkUrl: String?
    val linkTitle: String?
    val linkSummary: String?
    val linkThumbUri: String?
    val linkThumbData: ByteArray?

    private constructor(builder: Builder) : super(builder) {
        sceneType = builder.sceneType
        videoUrl = builder.videoUrl
        linkUrl = builder.linkUrl
        linkTitle = builder.linkTitle
        linkSummary = builder.linkSummary
        linkThumbUri = builder.linkThumbUri
        linkThumbData = builder.linkThumbData
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.QQ
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, after the base class has
     * read its own. Changing one order without the other shifts every later field.
     */
    constructor(source: Parcel) : super(source) {
        sceneType = source.readInt()
        videoUrl = source.readString()
        linkUrl = source.readString()
        linkTitle = source.readString()
        linkSummary = source.readString()
        linkThumbUri = source.readString()
        // A param rebuilt from a Parcel always has null thumb data, even if the original had
        // bytes.
        linkThumbData = null  // 不序列化
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(sceneType)
        dest.writeString(videoUrl)
        dest.writeString(linkUrl)
        dest.writeString(linkTitle)
        dest.writeString(linkSummary)
        dest.writeString(linkThumbUri)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * 定义QQ的分享场景
     */
    object QQScene {
        // 分享到QQ好友
        const val SESSION = 0
        // 分享到QQ空间
        const val TIMELINE = 1
    }

    class Builder: AbsShareParam.Builder<QQShareParam, Builder>() {

        /**
         * A builder with no scene set shares to a chat session.
         */
        internal var sceneType = QQScene.SESSION  // 默认分享到QQ好友
        internal var videoUrl: String? = null
        internal var linkUrl: String? = null
        internal var linkTitle: String? = null
        internal var linkSummary: String? = null
        internal var linkThumbUri: String? = null
        internal var linkThumbData: ByteArray? = null

        /**
         * 设置分享的场景
         * @param sceneType Int 所有的场景见: [QQShareParam.QQScene](分享到QQ空间或者QQ好友)
         */
        fun setSceneType(sceneType: Int) : Builder {
            // The value is stored without any range check against QQScene.
            this.sceneType = sceneType
            return this
        }

        /**
         * 设置视频分享的Url
         * @see setImageUrl
         */
        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        /**
         * 设置链接分享的Url
         */
        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        /**
         * 设置链接分享的标题
         * @param linkTitle String
         */
        fun setLinkTitle(linkTitle: String?): Builder {
            this.linkTitle = linkTitle
            return this
        }

        /**
         * 设置链接分享的摘要
         * @param linkSummary String
         */
        fun setLinkSummary(linkSummary: String?): Builder {
            this.linkSummary = linkSummary
            return this
        }

        /**
         * 设置链接分享的缩略图的Uri
         * @param linkThumbUri String
         * @see setLinkThumbData
         */
        fun setLinkThumbUri(linkThumbUri: String?): Builder {
            this.linkThumbUri = linkThumbUri
            return this
        }

        /**
         * 设置链接分享的缩略图的原始ByteArray数据
         * @param linkThumbData ByteArray
         * @see setLinkThumbUri
         */
        fun setLinkThumbData(linkThumbData: ByteArray?): Builder {
            this.linkThumbData = linkThumbData
            return this
        }

        override fun build(): QQShareParam {
            return QQShareParam(this)
        }

        /**
         * A null param leaves the builder unchanged. Otherwise the base fields are copied first,
         * then every QQ field, including linkThumbData.
         */
        override fun readFrom(param: QQShareParam?): Builder {
            if(param == null) {
                return this
            }
            return super.readFrom(param)
                .setSceneType(param.sceneType)
                .setVideoUrl(param.videoUrl)
                .setLinkUrl(param.linkUrl)
                .setLinkTitle(param.linkTitle)
                .setLinkSummary(param.linkSummary)
                .setLinkThumbUri(param.linkThumbUri)
                .setLinkThumbData(param.linkThumbData)
        }
    }

    companion object {
        /**
         * 创建一个新的Builder
         * @return [QQShareParam.Builder]
         */
        @JvmStatic
        fun newBuilder(): QQShareParam.Builder {
            return QQShareParam.Builder()
        }

        /**
         * Android's Parcelable mechanism looks up a static CREATOR field, hence JvmField. Params
         * are rebuilt through the Parcel constructor.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<QQShareParam> = object : Parcelable.Creator<QQShareParam> {
            override fun createFromParcel(source: Parcel): QQShareParam {
                return QQShareParam(source)
            }

            override fun newArray(size: Int): Array<QQShareParam?> {
                return arrayOfNulls(size)
            }
        }
    }
}
