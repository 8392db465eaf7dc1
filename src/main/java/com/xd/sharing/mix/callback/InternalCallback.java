/*
 * Receives the ShareResult that IShare.share reports for one share.
 */
package com.xd.sharing.mix.callback;

import com.xd.sharing.mix.base.ShareResult;

import org.jetbrains.annotations.NotNull;

public interface InternalCallback {

    void onShareResult(@NotNull ShareResult shareResult);
}
