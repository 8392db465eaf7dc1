/*
 * Stand-in for the maker's login SDK: the MAC access token a sign-in grants, with its scopes.
 */
package com.taptap.sdk;

import java.util.Set;

public class AccessToken {
    public final String kid;
    public final String mac_key;
    public final Set<String> scopeSet;

    public AccessToken(String kid, String macKey, Set<String> scopeSet) {
        this.kid = kid;
        this.mac_key = macKey;
        this.scopeSet = scopeSet;
    }
}
