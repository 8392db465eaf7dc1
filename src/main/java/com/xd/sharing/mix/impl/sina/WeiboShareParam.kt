/*
 * Holds Parcelable share parameters for Weibo: an optional video URL and the super topic (name,
 * section and extra parameters) on top of the fields AbsShareParam carries, with the platform
 * fixed to Weibo. writeToParcel and the Parcel constructor keep the same order: base fields, then
 * videoUrl, superGroupName, superGroupSection and superGroupExtras.
 */
package com.xd.sharing.mix.impl.sina

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

/**
 * Instances come only from Builder.build, through the private constructor, or from a Parcel
 * through CREATOR.
 */
class WeiboShareParam :
    AbsShareParam<WeiboShareParam, WeiboShareParam.Builder> {

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.Weibo
    }

    /**
     * When non-empty, WeiboShareImpl sends this video and ignores imageUrl and the cached image.
     */
    val videoUrl: String?

    /**
     * 超话名称、板块与扩展参数
     */
    val superGroupName: String?
    val superGroupSection: String?
    val superGroupExtras: String?

    private constructor(builder: Builder) : super(builder) {
        // Values are copied when build runs, so changing the builder afterwards does not alter
        // this param.
        videoUrl = builder.videoUrl
        superGroupName = builder.superGroupName
        superGroupSection = builder.superGroupSection
        superGroupExtras = builder.superGroupExtras
    }

    /**
     * The four strings must keep the same positions as in the Parcel constructor. A new field has
     * to be added at the same point in both places, or later reads shift.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
        dest.writeString(superGroupName)
        dest.writeString(superGroupSection)
        dest.writeString(superGroupExtras)
    }

    /**
     * Parcel.readString returns null where writeString wrote null, so unset fields stay null after
     * the round trip.
     */
    constructor(source: Parcel) : super(source) {
        videoUrl = source.readString()
        superGroupName = source.readString()
        superGroupSection = source.readString()
        superGroupExtras = source.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Every field defaults to null, so anything left unset reaches the param as null.
     */
    class Builder : AbsShareParam.Builder<WeiboShareParam, Builder>() {
        internal var videoUrl: String? = null
        internal var superGroupName: String? = null
        internal var superGroupSection: String? = null
        internal var superGroupExtras: String? = null

        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        fun setSuperGroupName(superGroupName: String?): Builder {
            this.superGroupName = superGroupName
            return this
        }

        fun setSuperGroupSection(superGroupSection: String?): Builder {
            this.superGroupSection = superGroupSection
            return this
        }

        fun setSuperGroupExtras(superGroupExtras: String?): Builder {
            this.superGroupExtras = superGroupExtras
            return this
        }

        override fun build(): WeiboShareParam {
            return WeiboShareParam(this)
        }

        /**
         * A null source returns this builder unchanged. Otherwise super.readFrom copies the base
         * fields, and then the four Weibo fields are copied, so an immediate build gives a param
         * with the same values.
         */
        override fun readFrom(param: WeiboShareParam?): Builder {
            if (param == null) return this
            return super.readFrom(param)
                .setVideoUrl(param.videoUrl)
                .setSuperGroupName(param.superGroupName)
                .setSuperGroupSection(param.superGroupSection)
                .setSuperGroupExtras(param.superGroupExtras)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WeiboShareParam> =
            object : Parcelable.Creator<WeiboShareParam> {
                override fun createFromParcel(parcel: Parcel): WeiboShareParam {
                    return WeiboShareParam(parcel)
                }

                // Returns an array of nulls of the requested size, which the caller fills.
                override fun newArray(size: Int): Array<WeiboShareParam?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
