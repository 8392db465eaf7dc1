/*
 * The third-party login module's contract, implemented by XDThirdLoginCore; getInstance returns
 * that core.
 */
package com.xd.third.login;

import android.content.Context;

public abstract class AbsThirdLoginLib {

    public static AbsThirdLoginLib getInstance() {
        return XDThirdLoginCore.getInstance();
    }

    public abstract void init(Context context);
}
