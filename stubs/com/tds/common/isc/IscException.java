/*
 * Stand-in for the maker's inter-module call failure: thrown when a service or method is not
 * registered, when no method takes the given arguments, or when the called method throws (then it
 * is the cause).
 */
package com.tds.common.isc;

public class IscException extends RuntimeException {
    public IscException(String message) {
        super(message);
    }

    public IscException(String message, Throwable cause) {
        super(message, cause);
    }
}
