/*
 * Final class that declares no fields or methods.
 */
package com.xd.sharing.mix.bridge;

public final class ShareBridgeHolder {
}
