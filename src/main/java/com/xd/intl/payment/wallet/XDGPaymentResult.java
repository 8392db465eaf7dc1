/*
 * Holds a payment outcome code and its error message, serialized by Gson under the keys code and
 * error_msg.
 */
package com.xd.intl.payment.wallet;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XDGPaymentResult implements Serializable {
    @SerializedName("code")
    public final int code;

    @SerializedName("error_msg")
    public final String debugMessage;

    public XDGPaymentResult(int code, String debugMessage) {
        this.code = code;
        this.debugMessage = debugMessage;
    }

    /**
     * Gson uses a no-args constructor when one exists, so a JSON payload missing these keys leaves
     * Integer.MIN_VALUE and an empty message rather than zero and null.
     */
    private XDGPaymentResult() {
        this.code = Integer.MIN_VALUE;
        this.debugMessage = "";
    }

    @Override
    public String toString() {
        return "XDGPaymentResult{code=" + this.code + ", debugMessage='" + this.debugMessage + "'}";
    }
}
