/*
 * Bridges native calls into the XDGPayment SDK and sends every asynchronous result back through
 * the static native methods at the end of the class. Each public entry point takes a callbackID
 * from the native caller and hands the request to XDGPayment with an anonymous callback. That
 * callback echoes the same callbackID into exactly one native method, so the caller can match the
 * answer to its request. Most failures become an XDGError through convertError and go to onError,
 * while pay, payWithWeb and payWithParams report success and failure through a single native
 * method. The class holds no state, and every call is independent.
 */
package com.xd;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.xd.intl.common.base.XDGError;
import com.xd.intl.payment.XDGPayment;
import com.xd.intl.payment.api.PayDetailsParams;
import com.xd.intl.payment.api.PaymentParams;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.GoogleProductDetails;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.PurchaseDetails;
import com.xd.intl.payment.entities.RefundDetails;
import com.xd.intl.payment.entities.XDGTransactionInfo;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/*
 *
 * 支付
 *
 *
*/
public class XDGPaymentUE {

    // 针对商品的ID查询商品信息
    public static void queryWithProductIds(List<String> productIDList, final int callbackID) {
        // The list is joined into the message by string concatenation, so a null list logs as
        // "null" instead of failing here.
        print("queryWithProductIds打印结果: " + productIDList);
        XDGPaymentCallback paymentCallback = new XDGPaymentCallback<List<GoogleProductDetails>>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult paymentResult, List<GoogleProductDetails> googleProductDetailList) {
                // Success needs both a zero code and a non-null list. A zero code with a null list
                // still goes to onError, for example as XDGError(0, debugMessage).
                if (paymentResult.code == 0 && googleProductDetailList != null) {
                    onQuerySuccess(googleProductDetailList, callbackID);
                } else {
                    onError(convertError(paymentResult), callbackID);
                }
            }
        };
        // The method is void, so the outcome reaches the native side only through paymentCallback,
        // never as a return value.
        XDGPayment.queryWithProductIds(productIDList, paymentCallback);
    }

    // 支付
    public static void pay(final String gameOrderID, final String productID,
                           final String productName, final float payAmount,
                           final String roleID, final String serverID,
                           final String extras, final int callbackID) {
        // Every argument is set on a PayDetailsParams builder as received (the float amount through
        // its decimal text, so 0.99f stays 0.99). Nothing is checked or
        // defaulted here, so null or empty values pass straight to XDGPayment.
        XDGPayment.pay(PayDetailsParams.newBuilder()
                        .setGameOrderId(gameOrderID)
                        .setProductId(productID)
                        .setProductName(productName)
                        .setPayAmount(Double.parseDouble(String.valueOf(payAmount)))
                        .setRoleId(roleID)
                        .setServerId(serverID)
                        .setExt(extras)
                        .build(),
                new XDGPaymentCallback<Object>() {
                    @Override
                    public void onPaymentCallback(XDGPaymentResult paymentResult, Object object) {
                        // Success and failure take the same path: the raw result code and
                        // debugMessage go to onPayCallBack, and the native side must tell them
                        // apart by the code alone.
                        onPayCallBack(paymentResult.code, paymentResult.debugMessage, callbackID);
                    }
                });
    }

    /**
     * Asks XDGPayment for restorable transactions and always answers through
     * onQueryRestoredPurchasesSuccess, never through onError.
     */
    public static void queryRestoredPurchases(final int callbackID) {
        print("queryRestoredPurchases");
        XDGPayment.queryRestoredPurchases(new XDGPaymentCallback<List<XDGTransactionInfo>>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult paymentResult, List<XDGTransactionInfo> transactionInfoList) {
                // On a zero code the SDK's list is forwarded as received, with no null check. The
                // failure branch substitutes an empty list, so an error and an empty result look
                // the same to the caller.
                if (paymentResult.code == 0) {
                    onQueryRestoredPurchasesSuccess(transactionInfoList, callbackID);
                } else {
                    // 查询失败时直接返回空集合，不报错
                    onQueryRestoredPurchasesSuccess(new ArrayList<>(), callbackID);
                }
            }
        });
    }

    // 发起支付
    public static void payWithParams(Activity activity, final String gameOrderID, final String productID,
                                     final String roleID, final String serverID, final String extras, final int callbackID) {
        // Unlike pay, this takes the Activity and builds PaymentParams without a product name or
        // amount. It does not switch threads before calling XDGPayment.
        XDGPayment.initiatePayment(activity, PaymentParams.newBuilder()
                        .setGameOrderId(gameOrderID).setProductId(productID)
                        .setRoleId(roleID).setServerId(serverID).setExt(extras)
                        .build(),
                new XDGPaymentCallback<Object>() {
                    @Override
                    public void onPaymentCallback(XDGPaymentResult paymentResult, Object object) {
                        // Always reports through onPayWithParamCallback and echoes the captured
                        // order, product, role and server IDs. convertError runs even on success,
                        // so a successful payment arrives as an XDGError whose code is 0.
                        onPayWithParamCallback(gameOrderID, productID, roleID, serverID, convertError(paymentResult), callbackID);
                    }
                });
    }

    /**
     * Has the same shape as queryWithProductIds, but calls XDGPayment.queryProductList and yields
     * ProductSkuInfo entries instead of GoogleProductDetails.
     */
    public static void queryWithProductList(List<String> productIDList, final int callbackID) {
        print("queryWithProductList打印结果: " + productIDList);
        XDGPaymentCallback paymentCallback = new XDGPaymentCallback<List<ProductSkuInfo>>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult paymentResult, List<ProductSkuInfo> productSkuList) {
                // As in queryWithProductIds, a zero code alone is not enough; a null list with
                // code 0 is sent to onError.
                if (paymentResult.code == 0 && productSkuList != null) {
                    onQuerySuccessProductInfo(productSkuList, callbackID);
                } else {
                    onError(convertError(paymentResult), callbackID);
                }
            }
        };
        XDGPayment.queryProductList(productIDList, paymentCallback);
    }

    /**
     * Fetches refund status and leaves all result handling to checkRefundStatusCallBack.
     */
    public static void checkRefundStatus(final int callbackID) {
        XDGPayment.checkRefundStatus(new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult paymentResult, Object object) {
                checkRefundStatusCallBack(paymentResult, object, callbackID);
            }
        });
    }

    /**
     * Splits the result three ways. A nonzero code goes to onError with the SDK's code and
     * message. A zero code with a List goes to onCheckRefundStatusSuccess. A zero code with
     * anything else, null included, goes to onError with code -1.
     */
    private static void checkRefundStatusCallBack(XDGPaymentResult paymentResult, Object object, int callbackID) {
        if (paymentResult.code == 0) {
            if (object instanceof List) {
                // The cast is unchecked: only the outer List type is tested, so element types are
                // not verified before the list reaches native code.
                onCheckRefundStatusSuccess((List<RefundDetails>) object, callbackID);
            } else {
                onError(new XDGError(-1, "checkRefundStatusCallBack error"), callbackID);
            }
        } else {
            onError(convertError(paymentResult), callbackID);
        }
    }

    public static void checkRefundStatusWithUI(final int callbackID) {
        // The SDK call is posted to the main thread's Looper, so this method returns before
        // checkRefundStatusWithUI starts and can be called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                XDGPayment.checkRefundStatusWithUI(new XDGPaymentCallback<Object>() {
                    @Override
                    public void onPaymentCallback(XDGPaymentResult paymentResult, Object object) {
                        if (paymentResult.code == 0) {
                            // Success carries no data here; only callbackID is reported, whereas
                            // checkRefundStatus passes the refund list.
                            onCheckRefundStatusUISuccess(callbackID);
                        } else {
                            onError(convertError(paymentResult), callbackID);
                        }
                    }
                });
            }
        });
    }

    private static XDGError convertError(XDGPaymentResult paymentResult) {
        // Keeps the SDK's numeric code and debugMessage unchanged, so native error handling sees
        // the same code the payment SDK produced.
        return new XDGError(paymentResult.code, paymentResult.debugMessage);
    }

    //恢复购买
    public static void restorePurchase(final String purchaseToken, final String productID, final String orderId, final String roleID, final String serverID, final String extras, final int callbackID) {
        print("restorePurchase:" + purchaseToken + " productId:" + productID + " role:" + roleID + " serverId:" + serverID
                + " ext:" + extras);

        // The transaction to restore is built locally from the arguments, with the token, product
        // ID and order ID set on the transaction itself.
        XDGTransactionInfo xdgTransactionInfo = new XDGTransactionInfo();
        xdgTransactionInfo.purchaseToken = purchaseToken;
        xdgTransactionInfo.productId = productID;
        xdgTransactionInfo.orderId = orderId;

        // The same token and product ID are repeated on a nested PurchaseDetails that is attached
        // as replenishmentOrderPurchaseDetails. The order ID is set only on the outer transaction.
        PurchaseDetails purchaseDetails = new PurchaseDetails();
        purchaseDetails.purchaseToken = purchaseToken;
        purchaseDetails.productId = productID;
        xdgTransactionInfo.replenishmentOrderPurchaseDetails = purchaseDetails;

        // orderId and productID are passed again as separate arguments alongside the transaction
        // built above, together with role, server and extras.
        XDGPayment.restorePurchase(xdgTransactionInfo, orderId, productID, roleID, serverID, extras, new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult paymentResult, Object o) {
                if (paymentResult.code == 0) {
                    // On success the native side receives the caller's own orderId, productID,
                    // roleID and serverID, not values returned by the SDK; extras is not echoed.
                    onOrderInfoCallBack(orderId, productID, roleID, serverID, callbackID);
                } else {
                    onError(convertError(paymentResult), callbackID);
                }
            }
        });
    }

    public static void payWithWeb(final String gameOrderID,
                                  final String productID,
                                  final String productName,
                                  final float payAmount,
                                  final String roleID,
                                  final String serverID,
                                  final String extras,
                                  final int callbackID) {
        String orderID = gameOrderID;
        // TextUtils.isEmpty is true for both null and "", so either becomes a freshly generated
        // 36-character UUID string. Any other value, even one made of spaces, is kept as given.
        if (TextUtils.isEmpty(orderID)) {
            orderID = UUID.randomUUID().toString();
        }
        print("网页支付参数: orderId:" + orderID + " productId:" + productID + " productName: " + productName +
                " payAmount: " + payAmount + " roleId: " + roleID + " serverId: " + serverID + " extras: " + extras
        );
        XDGPayment.payWithWeb(orderID, productID,
                productName, Double.parseDouble(String.valueOf(payAmount)), roleID, serverID, extras,
                new XDGPaymentCallback<Object>() {
                    @Override
                    public void onPaymentCallback(XDGPaymentResult paymentResult, Object object) {
                        // Only the code and debugMessage are reported, so an order ID generated
                        // above never reaches the native side on this path.
                        onPayCallBack(paymentResult.code, paymentResult.debugMessage, callbackID);
                    }
                });
    }

    public static void payWithProduct(String gameOrderID, final String productID, final String roleID,
                                      final String serverID, final String extras, final int callbackID) {
        // Uses the same empty-ID fallback as payWithWeb, but the result is held in a final local
        // so the callback below can capture it.
        final String oid = TextUtils.isEmpty(gameOrderID) ? UUID.randomUUID().toString() : gameOrderID;
        print("queryWithProductIds 参数: orderId:" + oid + " productId:" + productID + " role:" + roleID + " serverId:" + serverID
                + " ext:" + extras);

        // The result object is ignored; only the code decides the branch.
        XDGPaymentCallback paymentCallback = new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult paymentResult, Object object) {
                if (paymentResult.code == 0) {
                    // Reporting oid rather than gameOrderID means the native side learns the
                    // generated UUID when no order ID was supplied.
                    onOrderInfoCallBack(oid, productID, roleID, serverID, callbackID);
                } else {
                    onError(convertError(paymentResult), callbackID);
                }
            }
        };

        XDGPayment.payWithProduct(oid, productID,
                roleID, serverID, extras, paymentCallback);
    }

    private static void print(String msg) {
        // Every log line from this class shares the tag "==XDGSDK==P" at info level.
        Log.i("==XDGSDK==" + "P", msg);
    }

    /**
     * Each callback below is declared native, so its body must be bound through JNI before any SDK
     * result arrives, or the call throws UnsatisfiedLinkError. Every one ends with the callbackId
     * the caller passed in.
     */
    public static native void onQuerySuccess(List<GoogleProductDetails> googleProductList, int callbackId);

    public static native void onQuerySuccessProductInfo(List<ProductSkuInfo> productSkuList, int callbackId);

    public static native void onCheckRefundStatusSuccess(List<RefundDetails> productSkuList, int callbackId);

    public static native void onCheckRefundStatusUISuccess(int callbackId);

    public static native void onOrderInfoCallBack(String orderID, String productID, String roleID, String serverID, int callbackId);

    /**
     * Receives both successes and failures of pay and payWithWeb, distinguished only by
     * resultCode.
     */
    public static native void onPayCallBack(int resultCode, String resultMsg, int callbackId);

    /**
     * Called on both outcomes of queryRestoredPurchases, with an empty list standing in for a
     * failed query.
     */
    public static native void onQueryRestoredPurchasesSuccess(List<XDGTransactionInfo> xdgTransactionInfos, int callbackId);

    /**
     * error is never null when called from payWithParams; it carries code 0 on success.
     */
    public static native void onPayWithParamCallback(String orderID, String productID, String roleID, String serverID, XDGError error, int callbackId);

    /**
     * Shared failure sink for the query, refund and restore paths. The -1 code is produced locally
     * in checkRefundStatusCallBack when the refund payload is not a List.
     */
    public static native void onError(XDGError error, int callbackId);
}
