/*
 * A Callback that is also told when its request starts (AbstractSubscriber calls onStart).
 */
package com.xd.intl.common.callback;

public abstract class CallbackStub<T> implements Callback<T> {
    public void onStart() {
    }
}
