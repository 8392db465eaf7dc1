/*
 * Holds Parcelable share parameters for LINE: an optional link URL on top of the fields
 * AbsShareParam carries, with the platform fixed to Line. Builder collects the link, can copy an
 * existing LineShareParam through readFrom, and build passes the builder to the private
 * constructor. writeToParcel and the Parcel constructor both handle the base fields first and the
 * link last, an order the two sides must keep.
 */
package com.xd.sharing.mix.impl.line

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

/**
 * Line分享参数
 */
class LineShareParam :
    AbsShareParam<LineShareParam, LineShareParam.Builder> {

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.Line
    }

    /**
     * 在Line上分享的跳转链接回调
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

    class Builder : AbsShareParam.Builder<LineShareParam, Builder>() {

        /**
         * Copied into LineShareParam by build; LineShareImpl sends it after the content text,
         * separated by a space.
         */
        internal var linkUrl: String? = null

        /**
         * 在Line上分享的跳转链接回调
         * @param linkUrl String
         * @return Builder
         */
        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        override fun build(): LineShareParam {
            return LineShareParam(this)
        }

        /**
         * A null source leaves the builder unchanged. Otherwise super.readFrom copies the base
         * fields and then the link is copied, so building right after a copy reproduces the same
         * link.
         */
        override fun readFrom(sharingContent: LineShareParam?): Builder {
            if (sharingContent == null) {
                return this
            }
            return super.readFrom(sharingContent).setLinkUrl(sharingContent.linkUrl)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LineShareParam> =
            object : Parcelable.Creator<LineShareParam> {
                override fun createFromParcel(source: Parcel): LineShareParam {
                    return LineShareParam(source)
                }

                override fun newArray(size: Int): Array<LineShareParam?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
