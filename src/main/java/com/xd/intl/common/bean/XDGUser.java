/*
 * The signed-in user as the SDK's server describes it, kept by GlobalUserStore and handed to the
 * game.
 */
package com.xd.intl.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson fills each field from the JSON key in its SerializedName. The setters let the SDK change
 * the login type, bound accounts and token after parsing; GlobalUserStore.saveXDUser, for one,
 * gives a user that arrives without a token the current token.
 */
public class XDGUser implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("nick_name")
    private String nickName;
    @SerializedName("avatar")
    private String avatar;
    /**
     * Stays 0 when the JSON has no login_type, because Gson leaves a missing int at its default.
     */
    @SerializedName("login_type")
    private int loginType;
    @SerializedName("login_type_entry_name")
    private String loginTypeEntryName;
    /**
     * The getter hands out this list itself, so a caller's changes show up in this user. It is
     * null when the key is missing.
     */
    @SerializedName("bound_accounts")
    private List<String> boundAccounts;
    /**
     * XDAccessToken is also Serializable, so a whole user can go through Java serialization.
     * GlobalUserStore stores the user as JSON with this token nested inside.
     */
    @SerializedName("access_token")
    private XDAccessToken accessToken;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getLoginTypeEntryName() {
        return loginTypeEntryName;
    }

    public void setLoginTypeEntryName(String loginTypeEntryName) {
        this.loginTypeEntryName = loginTypeEntryName;
    }

    public List<String> getBoundAccounts() {
        return boundAccounts;
    }

    public void setBoundAccounts(List<String> boundAccounts) {
        this.boundAccounts = boundAccounts;
    }

    public XDAccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * GlobalUserStore.saveAccessToken calls this to keep the stored user's token the same as the
     * current token.
     */
    public void setAccessToken(XDAccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
