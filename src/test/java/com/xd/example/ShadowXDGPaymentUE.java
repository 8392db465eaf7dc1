/*
 * Replaces XDGPaymentUE's natives under Robolectric so that each payment result is kept as a
 * string in EngineCallbacks: product queries, refund checks, order info, pay results, restored
 * purchases and errors. Lists are passed in as they are and are printed through their toString.
 */
package com.xd.example;

import com.xd.XDGPaymentUE;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.payment.entities.GoogleProductDetails;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.RefundDetails;
import com.xd.intl.payment.entities.XDGTransactionInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

@Implements(XDGPaymentUE.class)
public class ShadowXDGPaymentUE {
    @Implementation
    protected static void onQuerySuccess(List<GoogleProductDetails> googleProductList, int callbackId) {
        EngineCallbacks.receive("onQuerySuccess", googleProductList, callbackId);
    }

    @Implementation
    protected static void onQuerySuccessProductInfo(List<ProductSkuInfo> productSkuList, int callbackId) {
        EngineCallbacks.receive("onQuerySuccessProductInfo", productSkuList, callbackId);
    }

    @Implementation
    protected static void onCheckRefundStatusSuccess(List<RefundDetails> productSkuList, int callbackId) {
        EngineCallbacks.receive("onCheckRefundStatusSuccess", productSkuList, callbackId);
    }

    @Implementation
    protected static void onCheckRefundStatusUISuccess(int callbackId) {
        EngineCallbacks.receive("onCheckRefundStatusUISuccess", callbackId);
    }

    @Implementation
    protected static void onOrderInfoCallBack(String orderID, String productID, String roleID, String serverID, int callbackId) {
        EngineCallbacks.receive("onOrderInfoCallBack", orderID, productID, roleID, serverID, callbackId);
    }

    @Implementation
    protected static void onPayCallBack(int resultCode, String resultMsg, int callbackId) {
        // EngineExample waits for this entry after pay, so any pay result ends that wait, whether
        // it succeeded or not.
        EngineCallbacks.receive("onPayCallBack", resultCode, resultMsg, callbackId);
    }

    @Implementation
    protected static void onQueryRestoredPurchasesSuccess(List<XDGTransactionInfo> xdgTransactionInfos, int callbackId) {
        EngineCallbacks.receive("onQueryRestoredPurchasesSuccess", xdgTransactionInfos, callbackId);
    }

    @Implementation
    protected static void onPayWithParamCallback(String orderID, String productID, String roleID, String serverID, XDGError error, int callbackId) {
        // The error is flattened to code:message in a single argument, which keeps the callback id
        // last: onPayWithParamCallback[order, product, role, server, code:message, id].
        EngineCallbacks.receive("onPayWithParamCallback", orderID, productID, roleID, serverID,
                error.getCode() + ":" + error.getMessage(), callbackId);
    }

    @Implementation
    protected static void onError(XDGError error, int callbackId) {
        // This uses the same code:message form as above, so a failed request on callback 5 reads
        // onError[code:message, 5].
        EngineCallbacks.receive("onError", error.getCode() + ":" + error.getMessage(), callbackId);
    }
}
