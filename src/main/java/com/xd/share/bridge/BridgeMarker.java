/*
 * Empty final class with no members. It holds no state and has no behaviour.
 */
package com.xd.share.bridge;

public final class BridgeMarker {
}
