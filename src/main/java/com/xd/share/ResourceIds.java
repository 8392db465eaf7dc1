/*
 * Holder class whose private constructor prevents any instance from being created.
 */
package com.xd.share;

public final class ResourceIds {
    private ResourceIds() {
    }
}
