/*
 * Stand-in for the maker's Unity bridge service type: every @BridgeService interface extends it.
 */
package com.tds.common.bridge;

public interface IBridgeService {
}
