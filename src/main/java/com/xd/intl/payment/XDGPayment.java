/*
 * Offers the public payment API as static methods that each hand their arguments to the
 * AbsPaymentLib singleton. The singleton is fetched afresh on every call, so all purchase, query
 * and refund-check flows share that one instance's state. Results always come back through an
 * XDGPaymentCallback rather than as a return value. Querying and restoring purchases are not
 * delegated at all: they log a warning and immediately report failure code -1. The deprecated pay
 * and checkRefundStatus variants still delegate to their AbsPaymentLib counterparts.
 */
package com.xd.intl.payment;

import android.app.Activity;

import com.xd.intl.common.utils.XDLogger;
import com.xd.intl.payment.api.PayDetailsParams;
import com.xd.intl.payment.api.PaymentParams;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.GoogleProductDetails;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.XDGTransactionInfo;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import java.util.List;

import kotlin.Deprecated;
import kotlin.ReplaceWith;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;

public final class XDGPayment {
    /**
     * Singleton instance in the Kotlin object style. Every method is both static and JvmStatic, so
     * Java callers use the class methods and need not touch this field.
     */
    @NotNull
    public static final XDGPayment INSTANCE = new XDGPayment();

    /**
     * Private so that INSTANCE stays the only instance.
     */
    private XDGPayment() {
    }

    /**
     * 初始化支付组件
     *
     * @param activity Activity
     */
    @JvmStatic
    public static void init(Activity activity) {
        // Nothing in this class checks that init ran before the other calls, so that ordering is
        // left to the caller and AbsPaymentLib.
        AbsPaymentLib.getInstance().init(activity);
    }

    /**
     * 支付请求
     *
     * @param activity        Activity
     * @param params          支付参数
     * @param paymentCallback 支付回调
     */
    @JvmStatic
    public static void initiatePayment(
        Activity activity,
        PaymentParams params,
        XDGPaymentCallback<Object> paymentCallback) {
        AbsPaymentLib.getInstance().initiatePayment(activity, params, paymentCallback);
    }

    /**
     * 从 6.27.0 起，推荐使用该方法
     *
     * @param params          支付参数
     * @param paymentCallback 支付回调
     */
    @JvmStatic
    public static void pay(PayDetailsParams params,
                           XDGPaymentCallback<Object> paymentCallback) {
        // Takes all purchase details in one PayDetailsParams object. The deprecated overload at
        // the end of the class takes the product id separately instead.
        AbsPaymentLib.getInstance().pay(params, paymentCallback);
    }

    /**
     * 查询商品列表信息
     *
     * @param productIds 商品id列表
     * @param callback   商品信息回调接口
     */
    @JvmStatic
    public static void queryProductList(List<String> productIds,
                                        XDGPaymentCallback<List<ProductSkuInfo>> callback) {
        // Reports results as ProductSkuInfo entries, while queryWithProductIds below reports
        // GoogleProductDetails. Both take the same list of ids.
        AbsPaymentLib.getInstance().queryProductList(productIds, callback);
    }

    /**
     * 查询商品列表
     *
     * @param productIds 商品Id列表
     * @param callback   查询回调
     */
    @JvmStatic
    public static void queryWithProductIds(List<String> productIds,
                                           XDGPaymentCallback<List<GoogleProductDetails>> callback) {
        AbsPaymentLib.getInstance().queryWithProductIds(productIds, callback);
    }

    /**
     * 支付请求
     *
     * @param orderId     游戏订单Id
     * @param productId   商品Id
     * @param roleId      角色Id
     * @param serverId    服务器Id
     * @param extraParams 额外参数
     * @param callback    支付回调
     */
    @JvmStatic
    public static void payWithProduct(String orderId,
                                      String productId,
                                      String roleId,
                                      String serverId,
                                      String extraParams,
                                      XDGPaymentCallback<Object> callback) {
        // The six values are forwarded in the same order to AbsPaymentLib.payWithProduct.
        AbsPaymentLib.getInstance().payWithProduct(orderId, productId, roleId, serverId, extraParams, callback);
    }

    /**
     * 支付请求
     *
     * @param orderId        游戏订单Id
     * @param productId      商品Id
     * @param productName    商品名称
     * @param orderAmount    金额
     * @param roleId         角色Id
     * @param serverId       服务器Id
     * @param extraParams    额外参数
     * @param paymentCallback 支付回调
     */
    @JvmStatic
    public static void payWithWeb(String orderId,
                                  String productId,
                                  String productName,
                                  double orderAmount,
                                  String roleId,
                                  String serverId,
                                  String extraParams,
                                  XDGPaymentCallback<Object> paymentCallback) {
        // Forwards all eight values unchanged and in order, with the amount kept as a double.
        AbsPaymentLib.getInstance().payWithWeb(
            orderId, productId, productName, orderAmount, roleId, serverId, extraParams, paymentCallback);
    }

    /**
     * 查询恢复的订阅信息（不支持，直接回调错误和空列表）
     *
     * @param callback 回调
     */
    @JvmStatic
    public static void queryRestoredPurchases(XDGPaymentCallback<List<XDGTransactionInfo>> callback) {
        // No work is attempted, and the warning is logged even when no callback is given.
        XDLogger.w("queryRestoredPurchases is unsupported");
        // A null callback is tolerated: the method just returns after logging.
        if (callback != null) {
            // Reports failure code -1 with an empty list rather than null, so a caller can iterate
            // the payload without a null check.
            callback.onPaymentCallback(
                new XDGPaymentResult(-1, "queryRestoredPurchases is unsupported"),
                CollectionsKt.emptyList());
        }
    }

    /**
     * 恢复订阅信息（不支持，直接回调错误）
     *
     * @param transactionInfo 订阅信息
     * @param roleName        角色名
     * @param serverName      服务器名
     * @param userId          用户ID
     * @param role            角色
     * @param extraParams     额外参数
     * @param callback        回调
     */
    @JvmStatic
    public static void restorePurchase(XDGTransactionInfo transactionInfo,
                                       String roleName,
                                       String serverName,
                                       String userId,
                                       String role,
                                       String extraParams,
                                       XDGPaymentCallback<Object> callback) {
        // Every argument except the callback is ignored.
        XDLogger.w("restorePurchase is unsupported");
        if (callback != null) {
            // Uses the same failure code -1 as queryRestoredPurchases, but the payload here is
            // null rather than an empty list.
            callback.onPaymentCallback(new XDGPaymentResult(-1, "restorePurchase is unsupported"), null);
        }
    }

    /**
     * 主动查询账户是否有待发货的订单信息
     *
     * @param paymentCallback 支付回调
     */
    @Deprecated(message = "从 6.17.1 开始，不再推荐使用该方法，建议使用 checkRefundStatusWithUI(callback)，该方法会弹出 UI",
        replaceWith = @ReplaceWith(expression = "checkRefundStatusWithUI(callback)", imports = {}))
    @JvmStatic
    public static void checkRefundStatus(XDGPaymentCallback<Object> paymentCallback) {
        // Still delegates to AbsPaymentLib. The Deprecated annotation only steers callers toward
        // the UI variant.
        AbsPaymentLib.getInstance().checkRefundStatus(paymentCallback);
    }

    /**
     * 主动查询账户是否有待发货的订单信息（会弹出UI）
     *
     * @param paymentCallback 支付回调
     */
    @JvmStatic
    public static void checkRefundStatusWithUI(XDGPaymentCallback<Object> paymentCallback) {
        // Runs the same query as checkRefundStatus, but asks AbsPaymentLib for the variant that
        // shows UI.
        AbsPaymentLib.getInstance().checkRefundStatusWithUI(paymentCallback);
    }

    /**
     * 支付请求
     *
     * @param productId        商品Id
     * @param callback         支付回调
     * @param paymentExtension 支付扩展参数
     */
    @Deprecated(message = "从 XDSDK 6.27.0起，不在推荐使用该方法，建议使用 pay(params, paymentCallback) 方法",
        replaceWith = @ReplaceWith(expression = "pay(params, paymentCallback)", imports = {}))
    @JvmStatic
    public static void pay(String productId,
                           PayDetailsParams paymentExtension,
                           XDGPaymentCallback<Object> callback) {
        // Forwards to the AbsPaymentLib pay overload that takes the product id apart from the
        // PayDetailsParams.
        AbsPaymentLib.getInstance().pay(productId, paymentExtension, callback);
    }
}
