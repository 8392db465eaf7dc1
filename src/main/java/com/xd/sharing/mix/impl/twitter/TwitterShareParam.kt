/*
 * Holds Parcelable share parameters for Twitter: an optional link URL on top of the fields
 * AbsShareParam carries, with the platform fixed to Twitter. writeToParcel and the Parcel
 * constructor both handle the base fields first and the link last.
 */
package com.xd.sharing.mix.impl.twitter

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

/**
 * Twitter分享参数
 */
class TwitterShareParam :
    AbsShareParam<TwitterShareParam, TwitterShareParam.Builder> {

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.Twitter
    }

    /**
     * 在Twitter上分享的链接
     */
    val linkUrl: String?

    private constructor(builder: Builder) : super(builder) {
        linkUrl = builder.linkUrl
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(linkUrl)
    }

    /**
     * super reads the base fields before linkUrl, mirroring writeToParcel.
     */
    constructor(source: Parcel) : super(source) {
        linkUrl = source.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    class Builder : AbsShareParam.Builder<TwitterShareParam, Builder>() {

        /**
         * Copied into TwitterShareParam by build; TwitterShareActivity joins it to the content text.
         */
        internal var linkUrl: String? = null

        /**
         * 在Twitter上分享的链接
         * @param linkUrl String
         * @return Builder
         */
        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        override fun build(): TwitterShareParam {
            return TwitterShareParam(this)
        }

        /**
         * A null source leaves the builder unchanged. Otherwise super.readFrom copies the base
         * fields and then the link is copied, so building right after a copy reproduces the same
         * link.
         */
        override fun readFrom(sharingContent: TwitterShareParam?): Builder {
            if (sharingContent == null) {
                return this
            }
            return super.readFrom(sharingContent).setLinkUrl(sharingContent.linkUrl)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TwitterShareParam> =
            object : Parcelable.Creator<TwitterShareParam> {
                override fun createFromParcel(source: Parcel): TwitterShareParam {
                    return TwitterShareParam(source)
                }

                override fun newArray(size: Int): Array<TwitterShareParam?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
