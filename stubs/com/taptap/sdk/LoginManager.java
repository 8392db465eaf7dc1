/*
 * Stand-in for the maker's login SDK: keeps whether the next sign-in is pre-approved (the user
 * confirmed it in the game first).
 */
package com.taptap.sdk;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private boolean preApproved;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void setPreApproved(boolean preApproved) {
        this.preApproved = preApproved;
    }
}
