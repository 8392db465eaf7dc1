/*
 * Stand-in for the Douyin Open SDK's share request and answer. A request carries image or video
 * content Uris and the caller's Activity that Douyin answers; an answer's error code is 0 on
 * success and -2 when the user cancelled.
 */
package com.bytedance.sdk.open.douyin.api;

import java.util.ArrayList;

public final class Share {
    private Share() {
    }

    public static class Request {
        public ArrayList<String> mImagePaths;
        public ArrayList<String> mVideoPaths;
        public String mState;
        public String callerLocalEntry;
    }

    public static class Response {
        public static final int ERROR_CODE_CANCEL = -2;

        public int errorCode;
        public String errorMsg;
        public String state;

        public boolean isSuccess() {
            return errorCode == 0;
        }

        public boolean isCancel() {
            return errorCode == ERROR_CODE_CANCEL;
        }
    }
}
