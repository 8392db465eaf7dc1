/*
 * Stand-in for the maker's login SDK: the phone web login's hand-over to a client-side one-key
 * sign-in. The SDK asks the registered ClientLoginCallback2 for a token when its web login offers
 * one, and keeps the pending web login in phoneLoginCallback2 until it is continued or cancelled.
 * No web login runs on this machine, so none is ever pending.
 */
package com.taptap.sdk;

public class TapPhoneLoginManager {

    public interface ClientLoginCallback2 {
        void onClientLogin(String[] permissions);
    }

    public interface PhoneLoginCallback2 {
        void continueWebLogin(String token, String switchType, String... permissions);

        void cancelLogin();
    }

    private static final TapPhoneLoginManager INSTANCE = new TapPhoneLoginManager();
    private ClientLoginCallback2 clientLoginCallback;
    private PhoneLoginCallback2 phoneLoginCallback2;

    public static TapPhoneLoginManager getInstance() {
        return INSTANCE;
    }

    public void registerClientLoginCallback2(ClientLoginCallback2 callback) {
        clientLoginCallback = callback;
    }

    public void removeClientLoginCallback() {
        clientLoginCallback = null;
    }

    public PhoneLoginCallback2 getPhoneLoginCallback2() {
        return phoneLoginCallback2;
    }
}
