/*
 * Exposes the payment entry points as static methods tagged with IscMethod names, under the
 * IscService name XDPayment, so callers can reach them by those names. Almost every method passes
 * its arguments unchanged to the matching static method of XDGPayment. The exception is
 * checkIncompleteTransaction4Upload, which goes straight to the TDSGlobalPaymentComponent
 * singleton. Only checkRefundStatusWithUI changes the shape of the result: it turns an
 * XDGPaymentResult into a Boolean plus an optional XDGError for the generic Callback interface.
 */
package com.xd.intl.payment;

import android.app.Activity;

import com.tds.common.annotation.Keep;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.GoogleProductDetails;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.XDGTransactionInfo;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import java.util.List;

@Keep
@IscService("XDPayment")
public class IscXDPaymentService {

    @IscMethod("checkRefundStatusWithUI")
    public static void checkRefundStatusWithUI(final Callback<Boolean> callback) {
        // Adapts the payment callback to the generic Callback. The Object params argument is
        // dropped, and only the result code and debug message are used.
        XDGPayment.checkRefundStatusWithUI(new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult result, Object params) {
                // A code of 0 counts as success. Any other code, for example -1, reports false
                // with an XDGError that carries that code and the debug message.
                if (result.code == 0) {
                    callback.onCallback(Boolean.TRUE, null);
                } else {
                    callback.onCallback(Boolean.FALSE, new XDGError(result.code, result.debugMessage));
                }
            }
        });
    }

    @IscMethod("init")
    public static void init(Activity activity) {
        // Delegates to XDGPayment.init, which hands the Activity on to the AbsPaymentLib
        // singleton.
        XDGPayment.init(activity);
    }

    @IscMethod("payWithProduct")
    public static void payWithProduct(String orderId,
                                      String productId,
                                      String roleId,
                                      String serverId,
                                      String remark,
                                      XDGPaymentCallback<Object> callback) {
        // The arguments are passed in the order received.
        XDGPayment.payWithProduct(orderId, productId, roleId, serverId, remark, callback);
    }

    @IscMethod("payWithWeb")
    public static void payWithWeb(
            String orderId,
            String productId,
            String productName,
            double amount,
            String roleId,
            String serverId,
            String remark,
            XDGPaymentCallback<Object> callback) {
        XDGPayment.payWithWeb(orderId, productId, productName, amount, roleId, serverId, remark, callback);
    }

    @IscMethod("queryWithProductIds")
    public static void queryWithProductIds(List<String> productIds,
                                           XDGPaymentCallback<List<GoogleProductDetails>> callback) {
        XDGPayment.queryWithProductIds(productIds, callback);
    }

    @IscMethod("queryProductList")
    public static void queryProductList(List<String> productIdList,
                                        XDGPaymentCallback<List<ProductSkuInfo>> callback) {
        XDGPayment.queryProductList(productIdList, callback);
    }

    @IscMethod("queryRestoredPurchases")
    public static void queryRestoredPurchases(XDGPaymentCallback<List<XDGTransactionInfo>> callback) {
        // XDGPayment answers this at once with code -1 and an empty list, so callers never get
        // restored purchases through this route.
        XDGPayment.queryRestoredPurchases(callback);
    }

    @IscMethod("restorePurchase")
    public static void restorePurchase(XDGTransactionInfo transactionInfo,
                                       String appId,
                                       String role,
                                       String server,
                                       String openId,
                                       String remark,
                                       XDGPaymentCallback<Object> callback) {
        // XDGPayment answers this at once with code -1 and a null payload, and no restore is
        // attempted.
        XDGPayment.restorePurchase(transactionInfo, appId, role, server, openId, remark, callback);
    }

    @IscMethod("checkIncompleteTransaction4Upload")
    public static void checkIncompleteTransaction4Upload() {
        // Bypasses XDGPayment and calls the payment component singleton directly. It takes no
        // callback, so the caller gets no result.
        TDSGlobalPaymentComponent.getInstance().checkIncompleteTransaction4Upload();
    }
}
