/*
 * Holds Parcelable share parameters for TikTok: an optional video URL on top of the fields
 * AbsShareParam carries, with the platform fixed to TikTok. writeToParcel writes the base fields
 * first and the video URL last, and the Parcel constructor reads them in that same order.
 */
package com.xd.sharing.mix.impl.tiktok

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

class TikTokShareParam :
    AbsShareParam<TikTokShareParam, TikTokShareParam.Builder> {

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.TikTok
    }

    /**
     * When non-empty, TikTokShareImpl shares this in preference to imageUrl.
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

    class Builder : AbsShareParam.Builder<TikTokShareParam, Builder>() {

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

        override fun build(): TikTokShareParam {
            return TikTokShareParam(this)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TikTokShareParam> =
            object : Parcelable.Creator<TikTokShareParam> {
                override fun createFromParcel(parcel: Parcel): TikTokShareParam {
                    return TikTokShareParam(parcel)
                }

                override fun newArray(size: Int): Array<TikTokShareParam?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
