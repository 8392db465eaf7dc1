/*
 * Stand-in for the maker's user service: the game's user there, current once signed in.
 */
package com.tapsdk.bootstrap.account;

import com.tapsdk.lc.LCUser;

public class TDSUser extends LCUser {

    public static TDSUser getCurrentUser() {
        LCUser user = LCUser.getCurrentUser();
        return user instanceof TDSUser ? (TDSUser) user : null;
    }
}
