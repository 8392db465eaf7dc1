/*
 * Stand-in for the maker's Unity bridge callback: a service answers the Unity side with a JSON
 * string.
 */
package com.tds.common.bridge;

public interface BridgeCallback {
    void onResult(String result);
}
