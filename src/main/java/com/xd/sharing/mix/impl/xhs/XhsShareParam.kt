/*
 * Holds XHS share parameters: a video URL and a note title, on top of the AbsShareParam fields
 * from which XhsShareImpl reads the image URL and content text. Instances are built only through
 * Builder or restored from a Parcel via CREATOR. writeToParcel and the Parcel constructor must
 * keep the same order: superclass state, then videoUrl, then title.
 */
package com.xd.sharing.mix.impl.xhs

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * 使用的是小红书sdk模式
 */
class XhsShareParam : AbsShareParam<XhsShareParam, XhsShareParam.Builder> {

    /**
     * XhsShareImpl adds a video to the note whenever this is non-null.
     */
    val videoUrl: String?
    val title: String?

    private constructor(builder: Builder) : super(builder) {
        this.videoUrl = builder.videoUrl
        this.title = builder.title
    }

    constructor(parcel: Parcel) : super(parcel) {
        this.videoUrl = parcel.readString()
        this.title = parcel.readString()
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.XHS
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
        dest.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Setters chain by returning this Builder; build() copies the current values into a new
     * XhsShareParam.
     */
    class Builder : AbsShareParam.Builder<XhsShareParam, Builder>() {
        internal var title: String? = null
        internal var videoUrl: String? = null

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        override fun build(): XhsShareParam {
            return XhsShareParam(this)
        }

        /**
         * A null param returns this builder unchanged; otherwise super.readFrom copies the base
         * fields, and videoUrl and title are overwritten, nulls included.
         */
        override fun readFrom(param: XhsShareParam?): Builder {
            return if (param == null) {
                this
            } else super.readFrom(param)
                .setVideoUrl(param.videoUrl)
                .setTitle(param.title)
        }
    }

    companion object {

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<XhsShareParam> = object : Parcelable.Creator<XhsShareParam> {
            override fun createFromParcel(source: Parcel): XhsShareParam {
                return XhsShareParam(source)
            }

            override fun newArray(size: Int): Array<XhsShareParam?> {
                return arrayOfNulls(size)
            }
        }
    }

}
