/*
 * The payment endpoints of the SDK's server: the product catalogue, orders, their status, the
 * delivery of a Google purchase and the user's refunded orders.
 */
package com.xd.intl.payment.net;

import com.xd.intl.payment.entities.OrderStatusData;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.RefundDetails;

import java.util.List;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PaymentApi {

    /** productIds is comma separated. */
    @GET("/api/payment/v1/products")
    Single<List<ProductSkuInfo>> queryProducts(@Query("productIds") String productIds);

    /** Opens an order for one channel; with a tradeNo it opens that refunded order again. */
    @POST("/api/payment/v1/order")
    Single<OrderResult> createOrder(@Body CreateOrderParams params);

    @GET("/api/payment/v1/order/status")
    Single<OrderStatusData> queryOrderStatus(@Query("tradeNo") String tradeNo);

    /** Delivers a paid Google purchase; without a tradeNo the server finds the order it paid. */
    @POST("/api/payment/v1/order/deliver")
    Single<OrderResult> deliverPurchase(@Body DeliverPurchaseParams params);

    @GET("/api/payment/v1/refunds")
    Single<List<RefundDetails>> queryRefunds();
}
