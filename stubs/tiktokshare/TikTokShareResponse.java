/*
 * Stand-in for the TikTok share API's answer: error code 0 is success.
 */
package tiktokshare;

import android.os.Bundle;

/**
 * Success means a non-null error code of 0; toString omits the extras.
 */
public class TikTokShareResponse {
    private final Integer errorCode;
    private final String errorMsg;
    private final Bundle extras;

    public TikTokShareResponse(Integer errorCode, String errorMsg, Bundle extras) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.extras = extras;
    }

    public boolean isSuccess() {
        return errorCode != null && errorCode == 0;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Bundle getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "TikTokShareResponse{errorCode=" + errorCode + ", errorMsg=" + errorMsg + "}";
    }
}
