/*
 * Holds Parcelable share parameters for Instagram: an optional video URL on top of the fields
 * AbsShareParam carries, with the platform fixed to Instagram. Instances come from Builder.build
 * or from a Parcel through CREATOR. writeToParcel writes the base fields first and the video URL
 * last, and the Parcel constructor reads them in that same order, so the two must stay aligned.
 */
package com.xd.sharing.mix.impl.ins

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

class InstagramShareParam :
    AbsShareParam<InstagramShareParam, InstagramShareParam.Builder> {

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.Instagram
    }

    /**
     * When non-empty, InstagramShareImpl shares this in preference to imageUrl.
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

    class Builder : AbsShareParam.Builder<InstagramShareParam, Builder>() {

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

        override fun build(): InstagramShareParam {
            return InstagramShareParam(this)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InstagramShareParam> =
            object : Parcelable.Creator<InstagramShareParam> {
                override fun createFromParcel(parcel: Parcel): InstagramShareParam {
                    return InstagramShareParam(parcel)
                }

                override fun newArray(size: Int): Array<InstagramShareParam?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
