/*
 * A builder of share parameters: build makes the MODEL from what was set.
 */
package com.xd.sharing.mix.base;

import org.jetbrains.annotations.NotNull;

public interface ShareBuilder<MODEL, BUILDER extends ShareBuilder<MODEL, BUILDER>> {

    @NotNull
    MODEL build();
}
