/*
 * Receives the result of a payment call: code 0 is success, any other code carries a message.
 * The CN pay tasks answer through onPaymentCallbackReal, which also tracks a successful payment
 * as a purchase event before passing the result on.
 */
package com.xd.intl.payment.callback;

import com.xd.intl.common.tracker.XDGTrackerManager;
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean;
import com.xd.intl.payment.wallet.XDGPaymentResult;

public abstract class XDGPaymentCallback<T> {

    public abstract void onPaymentCallback(XDGPaymentResult result, T data);

    public void onPaymentCallbackReal(XDGPaymentResult result, XDGPurchaseEventParametersBean eventParams) {
        if (result.code == 0 && eventParams != null) {
            // The pay tasks that answer here are the CN channels, which charge in yuan.
            XDGTrackerManager.getInstance().trackPurchaseEvent(eventParams.getGameOrderId(), eventParams.getProductId(),
                    String.valueOf(eventParams.getPayAmount()), "CNY", "1");
        }
        onPaymentCallback(result, null);
    }
}
