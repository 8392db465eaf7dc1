/*
 * Parameters of one share: Parcelable, and naming the platform they are meant for.
 */
package com.xd.sharing.mix.base;

import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

public interface ISharePlatformParam extends Parcelable {

    @NotNull
    SharePlatformType getPlatform();
}
