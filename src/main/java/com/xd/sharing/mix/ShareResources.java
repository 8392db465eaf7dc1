/*
 * Holder that cannot be instantiated, because its only constructor is private.
 */
package com.xd.sharing.mix;

public final class ShareResources {
    private ShareResources() {
    }
}
