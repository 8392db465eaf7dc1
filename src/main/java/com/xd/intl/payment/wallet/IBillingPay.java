/*
 * Declares the Google Play billing operations the payment code depends on, each returning an
 * RxJava stream so callers can chain connection, queries and purchase handling. connect yields the
 * BillingClient that the other operations need. Product and purchase queries return wrapped
 * results. A purchase is finished either through acknowledgeOrConsumePurchase or through the
 * separate consume and acknowledge calls, which take the SDK server's order id together with the
 * purchase token.
 */
package com.xd.intl.payment.wallet;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.xd.intl.payment.entities.GoogleProductDetails;
import com.xd.intl.payment.entities.GoogleProductWrapper;
import com.xd.intl.payment.entities.PayResult;
import com.xd.intl.payment.entities.PurchaseDetails;
import com.xd.intl.payment.entities.PurchasesResultWrapper;
import com.xd.intl.payment.models.ConsumePurchaseParams;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IBillingPay {
    void acknowledgeOrConsumePurchase(@NotNull ConsumePurchaseParams consumePurchaseParams);

    @NotNull
    Flowable<BillingClient> connect();

    @NotNull
    Single<PayResult> launchBillingFlow(@NotNull Activity activity, @NotNull BillingFlowParams params);

    @NotNull
    Single<GoogleProductWrapper> queryWithProducts(@Nullable List<String> productIds);

    @NotNull
    Single<GoogleProductDetails> queryWithProduct(@Nullable String productId);

    @NotNull
    Single<PurchasesResultWrapper> queryPurchases(@Nullable String productType);

    @NotNull
    Single<List<PurchaseDetails>> queryRestoredPurchases();

    @NotNull
    Single<String> consumePurchase(@Nullable String xdOrderId, @Nullable String purchaseToken);

    @NotNull
    Single<String> acknowledgePurchase(@Nullable String xdOrderId, @Nullable String purchaseToken);
}
