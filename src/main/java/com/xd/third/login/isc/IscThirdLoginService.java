/*
 * Exposes the third-party login module's init under the IscService name XDThirdLogin, so the
 * common core can start it by name when the manifest sets com.xd.third.login.loader.
 */
package com.xd.third.login.isc;

import android.app.Activity;

import com.tds.common.annotation.Keep;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.third.login.AbsThirdLoginLib;

@Keep
@IscService("XDThirdLogin")
public class IscThirdLoginService {

    @IscMethod("init")
    public static void init(Activity activity) {
        AbsThirdLoginLib.getInstance().init(activity);
    }
}
