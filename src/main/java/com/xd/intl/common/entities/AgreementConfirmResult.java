/*
 * The server's answer to an agreement confirmation.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

public class AgreementConfirmResult {
    @SerializedName("success")
    public boolean success;
}
