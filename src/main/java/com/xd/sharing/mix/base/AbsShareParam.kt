/*
 * Base for share parameter models with a self-typed builder: MODEL and BUILDER are the concrete
 * subclasses, so the setters chain and return the subclass builder type. A model copies text,
 * image URL and image bytes from its builder and can be written to a Parcel, but only the two
 * strings are written there.
 */
package com.xd.sharing.mix.base

import android.os.Parcel

abstract class AbsShareParam<MODEL : AbsShareParam<MODEL, BUILDER>, BUILDER : AbsShareParam.Builder<MODEL, BUILDER>> :
    ISharePlatformParam {
    /**
     * 文本内容
     */
    val contentText: String?

    /**
     * 网络图片链接
     */
    val imageUrl: String?

    /**
     * 图片的二进制数据
     */
    val imageData: ByteArray?

    protected constructor (builder: Builder<MODEL, BUILDER>) {
        contentText = builder.contentText
        imageUrl = builder.imageUrl
        // The array reference is stored, not copied, so later changes to the caller's array show
        // up in the model.
        imageData = builder.imageData
    }

    /**
     * The write order must match the Parcel constructor, which reads contentText and then
     * imageUrl; imageData is never written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(contentText)
        dest.writeString(imageUrl)
    }

    protected constructor(source: Parcel) {
        contentText = source.readString()
        imageUrl = source.readString()
        // Image bytes do not survive a Parcel round trip, so a model rebuilt from a Parcel always
        // has null imageData.
        imageData = null
    }

    override fun describeContents(): Int {
        return 0
    }

    abstract class Builder<MODEL : AbsShareParam<MODEL, BUILDER>, BUILDER : Builder<MODEL, BUILDER>>
        : ShareParamBuilder<MODEL, BUILDER> {
        internal var contentText: String? = null

        internal var imageUrl: String? = null

        internal var imageData: ByteArray? = null

        fun setContentText(contentText: String?): BUILDER {
            this.contentText = contentText
            // Unchecked cast that holds only when the concrete builder class is the BUILDER type
            // argument.
            return this as BUILDER
        }

        fun setImageData(imageData: ByteArray?): BUILDER {
            this.imageData = imageData
            return this as BUILDER
        }

        fun setImageUrl(imageUrl: String?): BUILDER {
            this.imageUrl = imageUrl
            return this as BUILDER
        }
        override fun readFrom(param: MODEL?): BUILDER {
            // A null param leaves the builder unchanged; otherwise all three fields are
            // overwritten, nulls included.
            if (null == param) return this as BUILDER
            return setContentText(param.contentText)
                .setImageUrl(param.imageUrl)
                .setImageData(param.imageData)
        }
    }
}
