/*
 * Stand-in for the maker's login SDK: a failed sign-in's code and message.
 */
package com.taptap.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountGlobalError {
    public final int code;
    public final String error;

    public AccountGlobalError(int code, String error) {
        this.code = code;
        this.error = error;
    }

    public String toJsonString() {
        try {
            return new JSONObject().put("code", code).put("error", error).toString();
        } catch (JSONException e) {
            return String.valueOf(error);
        }
    }
}
