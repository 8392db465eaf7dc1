/*
 * Exposes the account module's init under the IscService name XDAccount, so the common core can
 * start it by name when the manifest sets com.xd.intl.account.loader.
 */
package com.xd.intl.account;

import android.app.Activity;

import com.tds.common.annotation.Keep;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;

@Keep
@IscService("XDAccount")
public class IscXDAccountService {

    @IscMethod("init")
    public static void init(Activity activity) {
        XDGAccount.init(activity);
    }
}
