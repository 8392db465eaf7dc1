/*
 * The ways a user signs in or binds an account; the engine passes the type as an int.
 */
package com.xd.intl.common.entities;

public enum LoginEntryType {
    DEFAULT(-1, "DEFAULT"),
    GUEST(0, "GUEST"),
    TAP_TAP(5, "TAPTAP"),
    APPLE(6, "APPLE"),
    STEAM(9, "STEAM"),
    EMAIL(12, "EMAIL"),
    PHONE(13, "PHONE");

    private final int type;
    private final String entryName;

    LoginEntryType(int type, String entryName) {
        this.type = type;
        this.entryName = entryName;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return entryName;
    }
}
