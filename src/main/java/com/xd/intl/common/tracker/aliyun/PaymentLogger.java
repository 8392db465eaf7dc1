/*
 * The payment funnel in the cloud log: the page a web payment opened in, created orders and the
 * consumption of store purchases.
 */
package com.xd.intl.common.tracker.aliyun;

import android.content.pm.ResolveInfo;

public class PaymentLogger {
    private static final PaymentLogger instance = new PaymentLogger();
    private static final String LOG_TAG = "sdkpayment";

    public static PaymentLogger getInstance() {
        return instance;
    }

    /**
     * Every payment event carries tag, name and logid. The logid is the name plus the
     * milliseconds, for example "sdkpayment_order_created1700000000000", and it has no session id.
     */
    private CloudLogProperties newProperties(String name) {
        CloudLogProperties properties = new CloudLogProperties();
        properties.set("tag", LOG_TAG);
        properties.set("name", name);
        properties.set("logid", name + System.currentTimeMillis());
        return properties;
    }

    /**
     * Null ids are stored as "", so each order event always has all three order keys.
     */
    private CloudLogProperties orderProperties(String name, String productId, String xdOrderId, String billingOrderId) {
        CloudLogProperties properties = newProperties(name);
        properties.set("product_id", productId);
        properties.set("xd_order_id", xdOrderId);
        properties.set("billing_order_id", billingOrderId);
        return properties;
    }

    public void callCCTPageInfo(ResolveInfo info) {
        CloudLogProperties properties = newProperties("sdkpayment_cct_page");
        // activityInfo is null when the ResolveInfo describes a service or a provider, and then
        // "package" is logged as "". The info argument itself must not be null.
        properties.set("package", info.activityInfo == null ? null : info.activityInfo.packageName);
        CloudLogHelper.INSTANCE.logEvent(properties);
    }

    public void orderCreated(String xdOrderId, String billingOrderId) {
        // A created order has no product id here, so product_id is logged as "".
        CloudLogHelper.INSTANCE.logEvent(orderProperties("sdkpayment_order_created", null, xdOrderId, billingOrderId));
    }

    public void startConsumePurchase(String productId, String xdOrderId, String billingOrderId) {
        CloudLogHelper.INSTANCE.logEvent(orderProperties("sdkpayment_consume_start", productId, xdOrderId, billingOrderId));
    }

    public void consumePurchaseSuccess(String productId, String xdOrderId, String billingOrderId) {
        CloudLogHelper.INSTANCE.logEvent(orderProperties("sdkpayment_consume_success", productId, xdOrderId, billingOrderId));
    }

    public void consumePurchaseFailed(String productId, String xdOrderId, String billingOrderId, String message) {
        CloudLogProperties properties = orderProperties("sdkpayment_consume_failed", productId, xdOrderId, billingOrderId);
        // The reason is added after the order fields, and a null message is stored as "".
        properties.set("reason", message);
        CloudLogHelper.INSTANCE.logEvent(properties);
    }
}
