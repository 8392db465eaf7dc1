/*
 * The MAC access token the SDK's server gives a signed-in user: kid names the key, macKey signs
 * requests (SignHelper). expiresAt is in epoch seconds; 0 means it does not expire.
 */
package com.xd.intl.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XDAccessToken implements Serializable {
    @SerializedName("kid")
    private String kid;
    @SerializedName("mac_key")
    private String macKey;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("mac_algorithm")
    private String macAlgorithm;
    @SerializedName("expires_at")
    private long expiresAt;

    public XDAccessToken() {
    }

    public XDAccessToken(String kid, String macKey, String tokenType, String macAlgorithm, long expiresAt) {
        this.kid = kid;
        this.macKey = macKey;
        this.tokenType = tokenType;
        this.macAlgorithm = macAlgorithm;
        this.expiresAt = expiresAt;
    }

    public String getKid() {
        return kid;
    }

    public String getMacKey() {
        return macKey;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getMacAlgorithm() {
        return macAlgorithm;
    }

    public boolean isExpired() {
        return expiresAt > 0 && System.currentTimeMillis() / 1000 >= expiresAt;
    }
}
