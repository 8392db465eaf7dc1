/*
 * The login funnel in the cloud log. Each login attempt (loginStart) opens a session id that ties
 * its events together; the page flows read it too (eventSessionId).
 */
package com.xd.intl.common.tracker.aliyun;

import java.util.UUID;

public class LoginLogger {
    public static final LoginLogger instance = new LoginLogger();
    private static final String LOG_TAG = "sdklogin";

    /**
     * The field starts with a random id, so events logged before any loginStart still share one
     * session id.
     */
    private String eventSessionId = UUID.randomUUID().toString();
    private int codeSendCount = 0;
    private int codeVerifyCount = 0;

    public static LoginLogger getInstance() {
        return instance;
    }

    public String getEventSessionId() {
        return eventSessionId;
    }

    /**
     * The common fields are set first and the optional key last, so a key that equals a common one
     * overwrites it. A null key adds nothing, and a null value is stored as "".
     */
    private void logEvent(String name, String key, String value) {
        CloudLogProperties properties = new CloudLogProperties();
        properties.set("tag", LOG_TAG);
        properties.set("event_session_id", eventSessionId);
        // The logid is the session id, then the event name, then the milliseconds, for example
        // "<uuid>sdklogin_start1700000000000".
        properties.set("logid", eventSessionId + name + System.currentTimeMillis());
        properties.set("name", name);
        if (key != null) {
            properties.set(key, value);
        }
        CloudLogHelper.INSTANCE.logEvent(properties);
    }

    public void loginStart() {
        // The id and both counters are reset before the start event is logged, so that event
        // already carries the new session id.
        eventSessionId = UUID.randomUUID().toString();
        codeSendCount = 0;
        codeVerifyCount = 0;
        logEvent("sdklogin_start", null, null);
    }

    public void loginSuccess() {
        logEvent("sdklogin_success", null, null);
    }

    public void loginFailed(String reason) {
        logEvent("sdklogin_failed", "reason", reason);
    }

    public void loginRiskSuccess(String reason) {
        logEvent("sdklogin_risk_success", "reason", reason);
    }

    public void logout(String logoutType) {
        logEvent("sdklogin_logout", "logout_type", logoutType);
    }

    public void login2Authorize() {
        logEvent("sdklogin_to_authorize", null, null);
    }

    public void continueTapTapWebLoginPage(String tag, String extras) {
        // The tag becomes part of the event name. For example, tag "close" gives
        // "sdklogin_web_login_page_close".
        logEvent("sdklogin_web_login_page_" + tag, "extras", extras);
    }

    public void increaseCodeSendCount() {
        // The counter goes up before logging, so the first send of a session logs count "1".
        codeSendCount++;
        logEvent("sdklogin_code_send", "count", String.valueOf(codeSendCount));
    }

    public void codeSendSuccess() {
        // This logs the current send count without changing it. After two sends, it logs "2".
        logEvent("sdklogin_code_send_success", "count", String.valueOf(codeSendCount));
    }

    public void codeSendFailed(String reason) {
        logEvent("sdklogin_code_send_failed", "reason", reason);
    }

    public void increaseCodeVerifyCount() {
        // Verification attempts are counted the same way as sends, and loginStart resets them.
        codeVerifyCount++;
        logEvent("sdklogin_code_verify", "count", String.valueOf(codeVerifyCount));
    }

    public void codeVerifySuccess() {
        logEvent("sdklogin_code_verify_success", "count", String.valueOf(codeVerifyCount));
    }

    public void codeVerifyFailed(String reason) {
        logEvent("sdklogin_code_verify_failed", "reason", reason);
    }
}
