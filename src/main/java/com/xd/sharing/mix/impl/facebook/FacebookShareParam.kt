/*
 * Holds the Facebook-specific share inputs (a video URL, a link URL and a link summary) on top of
 * the common fields from AbsShareParam, and carries them across a Parcel. Instances come from
 * Builder.build or from CREATOR. writeToParcel and the Parcel constructor must keep the same field
 * order after the superclass part.
 */
package com.xd.sharing.mix.impl.facebook

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

class FacebookShareParam : AbsShareParam<FacebookShareParam, FacebookShareParam.Builder> {

    val videoUrl: String?
    val linkUrl: String?
    val linkSummary: String?

    private constructor(builder: Builder) : super(builder) {
        this.videoUrl = builder.videoUrl
        this.linkUrl = builder.linkUrl
        this.linkSummary = builder.linkSummary
    }

    /**
     * Reads in the same order writeToParcel writes: superclass fields first, then video, link and
     * summary.
     */
    constructor(source: Parcel) : super(source) {
        this.videoUrl = source.readString()
        this.linkUrl = source.readString()
        this.linkSummary = source.readString()
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.Facebook
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
        dest.writeString(linkUrl)
        dest.writeString(linkSummary)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<FacebookShareParam> {
            override fun createFromParcel(parcel: Parcel): FacebookShareParam {
                return FacebookShareParam(parcel)
            }

            override fun newArray(size: Int): Array<FacebookShareParam?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Setters return the builder for chaining, and any field may stay null.
     */
    class Builder : AbsShareParam.Builder<FacebookShareParam, Builder>() {

        internal var videoUrl: String? = null
        internal var linkUrl: String? = null
        internal var linkSummary: String? = null

        /**
         * A null param leaves the builder unchanged. Otherwise the superclass copies the common
         * fields before the three Facebook fields are set.
         */
        override fun readFrom(param: FacebookShareParam?): Builder {
            param ?: return this
            return super.readFrom(param)
                .setVideoUrl(param.videoUrl)
                .setLinkUrl(param.linkUrl)
                .setLinkSummary(param.linkSummary)
        }

        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        fun setLinkSummary(linkSummary: String?): Builder {
            this.linkSummary = linkSummary
            return this
        }

        override fun build(): FacebookShareParam {
            return FacebookShareParam(this)
        }
    }
}
