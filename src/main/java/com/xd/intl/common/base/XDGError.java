/*
 * Unchecked SDK error carrying a numeric code, a user message and a debug detail, with Gson names
 * for reading it from JSON, plus an optional data map. getMessage never returns null, and
 * getDetailDebugMsg falls back to it.
 */
package com.xd.intl.common.base;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class XDGError extends RuntimeException implements Serializable {

    @SerializedName("code")
    private int code;
    @SerializedName("error_msg")
    private String msg;
    @SerializedName("detail")
    private String detailDebugMsg;
    /**
     * Not annotated, so Gson uses the field name for it.
     */
    private Map<String, Object> errorDataMap;

    public XDGError() {
        code = -1;
        msg = "";
        detailDebugMsg = "";
    }

    /**
     * Leaves msg and detail null, so both getMessage and getDetailDebugMsg return an empty string.
     */
    public XDGError(int errorCode) {
        code = errorCode;
    }

    /**
     * The message doubles as the debug detail.
     */
    public XDGError(int errorCode, String errorMsg) {
        code = errorCode;
        msg = errorMsg;
        detailDebugMsg = errorMsg;
    }

    public XDGError(int errorCode, String errorMsg, String detail) {
        code = errorCode;
        msg = errorMsg;
        detailDebugMsg = detail;
    }

    public int getCode() {
        return code;
    }

    public String getDetailDebugMsg() {
        return detailDebugMsg == null ? getMessage() : detailDebugMsg;
    }

    @Override
    public String getMessage() {
        // TextUtils.isEmpty covers both null and "", so an error built as new XDGError(5) reports
        // "".
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        return "";
    }

    @Override
    public String toString() {
        return "XDGError{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", detailDebugMsg='" + detailDebugMsg + '\'' +
                ", errorDataMap=" + errorDataMap +
                '}';
    }

    public Map<String, Object> getErrorDataMap() {
        return errorDataMap;
    }

    public void setErrorDataMap(Map<String, Object> mErrorDataMap) {
        this.errorDataMap = mErrorDataMap;
    }
}
