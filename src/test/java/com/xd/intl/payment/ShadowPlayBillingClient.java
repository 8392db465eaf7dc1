/*
 * Plays a Play Store where the user pays, for the tests alone: the billing client's builder
 * hands out PlayStore, which connects, lists the product gems_100, answers a launched purchase
 * sheet with a paid purchase of it (or the user's cancel) through the listener the client was
 * built with, and records acknowledge and consume. A closed client cannot connect again, as on
 * Play; holdSetup keeps a connection setup running until finishSetup. oldStore plays a Play Store
 * that answers only the older SkuDetails query, and knows none of the products asked there.
 */
package com.xd.intl.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener;
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ExternalOfferAvailabilityListener;
import com.android.billingclient.api.ExternalOfferInformationDialogListener;
import com.android.billingclient.api.ExternalOfferReportingDetailsListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Shadows BillingClient.Builder. setListener keeps the purchase listener on the shadow, and build
 * ignores the real builder's settings, so every client built while this shadow is active is a new
 * PlayStore.
 */
@Implements(BillingClient.Builder.class)
public class ShadowPlayBillingClient {
    /**
     * Read when a flow is launched, not when the client is built, so a test may flip it between
     * purchases.
     */
    static boolean userCancels;
    /**
     * Read at each startConnection; when true, the setup waits in heldSetup until finishSetup runs
     * it.
     */
    static boolean holdSetup;
    /**
     * When true, isFeatureSupported answers FEATURE_NOT_SUPPORTED for every feature name.
     */
    static boolean oldStore;
    /**
     * Only the latest held setup is kept; a second startConnection under holdSetup replaces the
     * first.
     */
    private static Runnable heldSetup;
    /**
     * Numbers the launched purchases' tokens. reset leaves it alone, so tokens keep rising across
     * tests that share this class.
     */
    private static int purchaseCount;
    /** Paid purchases the store holds unconsumed. */
    static final List<Purchase> owned = new ArrayList<>();
    /**
     * acknowledged and consumed hold purchase tokens in call order, duplicates included.
     */
    static final List<String> acknowledged = new ArrayList<>();
    static final List<String> consumed = new ArrayList<>();
    @RealObject
    private BillingClient.Builder realBuilder;
    private PurchasesUpdatedListener listener;

    /**
     * Restores the flags and empties the lists; heldSetup and purchaseCount are left as they are.
     */
    static void reset() {
        userCancels = false;
        holdSetup = false;
        oldStore = false;
        owned.clear();
        acknowledged.clear();
        consumed.clear();
    }

    /**
     * Builds an unacknowledged purchase (purchaseState 0) from Play's JSON form, with a fixed
     * signature; the checked exception of Purchase's constructor becomes unchecked. For example,
     * purchase("gems_100", "token-1") has orderId GPA.token-1.
     */
    static Purchase purchase(String productId, String token) {
        try {
            return new Purchase("{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + productId
                    + "\",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"acknowledged\":false}", "signature");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the setup held by startConnection, which marks that store ready and reports OK. Without
     * a held setup, heldSetup is null and this throws NullPointerException.
     */
    static void finishSetup() {
        heldSetup.run();
    }

    /**
     * Builds a result carrying only the response code.
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Implementation
    protected BillingClient.Builder setListener(PurchasesUpdatedListener listener) {
        // The listener lives on the shadow; returning the real builder keeps chained calls going
        // through it, so build() sees this listener.
        this.listener = listener;
        return realBuilder;
    }

    @Implementation
    protected BillingClient build() {
        // Each build gives a fresh store, neither ready nor closed, bound to the listener set
        // last.
        return new PlayStore(listener);
    }

    static final class PlayStore extends BillingClient {
        private final PurchasesUpdatedListener listener;
        /**
         * ready turns true only when a setup runs and false on endConnection; closed never turns
         * back.
         */
        private boolean ready;
        private boolean closed;

        PlayStore(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            // A store ended by endConnection answers DEVELOPER_ERROR at once and stays not ready.
            if (closed) {
                stateListener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR));
                return;
            }
            Runnable setup = () -> {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
            };
            // Under holdSetup nothing is reported and isReady stays false until finishSetup.
            // Otherwise the listener hears OK before startConnection returns.
            if (holdSetup) {
                heldSetup = setup;
            } else {
                setup.run();
            }
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            return result(oldStore ? BillingResponseCode.FEATURE_NOT_SUPPORTED : BillingResponseCode.OK);
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
            // Knows no products: the list is empty whatever SKUs the params name.
            detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK), new ArrayList<>());
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
            try {
                // The JSON-taking constructor is opened by reflection. The params are not read, so
                // the answer is always gems_100.
                Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
                constructor.setAccessible(true);
                List<ProductDetails> list = new ArrayList<>();
                // 990000 price micros is 0.99 in USD.
                list.add(constructor.newInstance("{\"productId\":\"gems_100\",\"type\":\"inapp\",\"title\":\"100 gems (Game)\","
                        + "\"name\":\"100 gems\",\"description\":\"A bag of gems\",\"oneTimePurchaseOfferDetails\":"
                        + "{\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$0.99\"}}"));
                detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK), list);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // The result is posted to the main looper, so it reaches the listener only after
            // launchBillingFlow has returned OK and the looper runs.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (userCancels) {
                    // A cancel carries USER_CANCELED and a null purchase list.
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                } else {
                    List<Purchase> purchases = new ArrayList<>();
                    // Pre-increment makes the first token token-1 and the next token-2; owned is
                    // left as it was.
                    purchases.add(purchase("gems_100", "token-" + ++purchaseCount));
                    listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
                }
            });
            return result(BillingResponseCode.OK);
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
            // Records the token and answers OK, whatever the token.
            acknowledged.add(params.getPurchaseToken());
            ackListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
            consumed.add(params.getPurchaseToken());
            // Drops every owned purchase with this token. An unknown token leaves owned as it was
            // but is still recorded and answered OK.
            owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.getPurchaseToken()));
            consumeListener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken());
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
            // Hands out a copy, so a later consume does not change a list the caller holds.
            purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>(owned));
        }

        @Override
        public void endConnection() {
            // Once ended, the store stays closed; a later startConnection fails with
            // DEVELOPER_ERROR.
            ready = false;
            closed = true;
        }

        @Override
        public int getConnectionState() {
            // Reports CONNECTED only while ready, so a store with a held setup reads as
            // DISCONNECTED.
            return ready ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        }

        /**
         * The remaining calls throw UnsupportedOperationException, so a payment path that reaches
         * any of them fails the test.
         */
        @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { throw new UnsupportedOperationException(); }
        @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { throw new UnsupportedOperationException(); }
        @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) { throw new UnsupportedOperationException(); }
        @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) { throw new UnsupportedOperationException(); }
        @Override public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) { throw new UnsupportedOperationException(); }
        @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) { throw new UnsupportedOperationException(); }
        @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void queryPurchaseHistoryAsync(String s, PurchaseHistoryResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void queryPurchasesAsync(String s, PurchasesResponseListener l) { throw new UnsupportedOperationException(); }
    }
}
