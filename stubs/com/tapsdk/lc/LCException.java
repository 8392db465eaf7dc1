/*
 * Stand-in for the maker's cloud-user library: a failed user operation.
 */
package com.tapsdk.lc;

public class LCException extends Exception {
    public LCException(String message) {
        super(message);
    }
}
