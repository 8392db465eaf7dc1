/*
 * Holds Parcelable share parameters for Douyin: an optional video URL on top of the fields
 * AbsShareParam carries, with the platform fixed to DouYin. writeToParcel writes the base fields
 * first and the video URL last, and the Parcel constructor reads them in that same order.
 */
package com.xd.sharing.mix.impl.douyin

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

class DouYinShareParam :
    AbsShareParam<DouYinShareParam, DouYinShareParam.Builder> {

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.DouYin
    }

    /**
     * When non-empty, DouYinShareImpl shares this in preference to imageUrl.
     */
    val videoUrl: String?

    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
    }

    /**
     * super reads the base fields before videoUrl, matching the order in writeToParcel.
     */
    constructor(source: Parcel) : super(source) {
        videoUrl = source.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    class Builder : AbsShareParam.Builder<DouYinShareParam, Builder>() {

        /**
         * Copied into the param by the private constructor when build runs.
         */
        internal var videoUrl: String? = null

        /**
         * Set video url
         * @param videoUrl video url
         * @return Builder
         */
        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        override fun build(): DouYinShareParam {
            return DouYinShareParam(this)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DouYinShareParam> =
            object : Parcelable.Creator<DouYinShareParam> {
                override fun createFromParcel(parcel: Parcel): DouYinShareParam {
                    return DouYinShareParam(parcel)
                }

                override fun newArray(size: Int): Array<DouYinShareParam?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
