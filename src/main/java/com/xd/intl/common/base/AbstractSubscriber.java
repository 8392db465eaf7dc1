/*
 * Adapts an RxJava observer to the SDK's Callback, so each emitted item and each failure arrives
 * as one onCallback(data, error) call where exactly one side is set. onStart forwards only to
 * CallbackStub instances, and every error is turned into an XDGError before delivery.
 */
package com.xd.intl.common.base;

import androidx.annotation.NonNull;

import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDLogger;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;

public class AbstractSubscriber<T> extends DisposableObserver<T> {
    /**
     * Code given to every failure that was not already an XDGError.
     */
    public static final int COMMON_ERROR = 1028;
    private final Callback<T> mCallback;

    public AbstractSubscriber(Callback<T> callback) {
        mCallback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mCallback instanceof CallbackStub) {
            ((CallbackStub) mCallback).onStart();
        }
    }

    /**
     * Completion is ignored because results are delivered only through onNext and onError.
     */
    @Override
    public void onComplete() {
    }

    @Override
    public void onError(@NonNull Throwable e) {
        XDLogger.e(e.getMessage());
        if (e instanceof XDGError) {
            if (null != mCallback) {
                mCallback.onCallback(null, (XDGError) e);
            }
        } else {
            // IOExceptions become a localized network message, and any other throwable keeps its
            // own message, which may be null.
            String msg;
            if (e instanceof IOException) {
                msg = Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry");
                // 只有中国区需要替换retry为 "请稍后重试"
                if (XDConfigManager.getInstance().isRegionTypeCN()) {
                    msg = "网络错误，请稍后重试";
                }
            } else {
                msg = e.getMessage();
            }

            if (null != mCallback) {
                mCallback.onCallback(null, new XDGError(COMMON_ERROR, msg));
            }
        }
    }

    @Override
    public void onNext(@NonNull T t) {
        if (null != mCallback) {
            mCallback.onCallback(t, null);
        }
    }

}
