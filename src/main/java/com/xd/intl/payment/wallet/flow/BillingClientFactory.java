/*
 * Builds a Flowable that hands out a connected Play BillingClient. It creates one client lazily
 * and reuses it across subscriptions. Each subscription starts a connection if the client is not
 * ready, emits the client on success, fails with an XDGError on a setup error, and completes when
 * the service disconnects. The composed transformer then decides how these runs are shared and
 * repeated. Setup and disconnect events are also forwarded to the given state listener.
 */
package com.xd.intl.payment.wallet.flow;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.utils.XDLogger;
import com.xd.intl.payment.wallet.GoogleBillingPayImpl;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.FlowableTransformer;

import org.reactivestreams.Publisher;

public class BillingClientFactory {
    /**
     * Created on the first subscription and kept until it is closed. Every later
     * connection attempt reuses this client and the purchase listener given when it was built;
     * listeners passed to later createBillingFlowable calls are not attached to it.
     */
    private BillingClient billingClient;
    private final Context context;
    private final FlowableTransformer<BillingClient, BillingClient> transformer;

    /**
     * Default transformer. share multicasts one connection to all subscribers. repeat resubscribes
     * after the completion emitted on disconnect, so the client reconnects. replay gives late
     * subscribers the client already emitted. refCount starts the chain on the first subscriber
     * and disposes it when the last one leaves. Errors are not repeated and end the stream.
     */
    private static class RepeatConnectionTransformer<T> implements FlowableTransformer<T, T> {
        private RepeatConnectionTransformer() {
        }

        @Override
        public Publisher<T> apply(Flowable<T> flowable) {
            return flowable.share().repeat().replay().refCount();
        }
    }

    public BillingClientFactory(@NonNull Context context) {
        this(context, new RepeatConnectionTransformer());
    }

    public BillingClientFactory(@NonNull Context context, @NonNull FlowableTransformer<BillingClient, BillingClient> flowableTransformer) {
        this.context = context;
        this.transformer = flowableTransformer;
    }

    public Flowable<BillingClient> createBillingFlowable(final PurchasesUpdatedListener purchasesUpdatedListener, final GoogleBillingPayImpl.IBillingServiceConnectionStateListener iBillingServiceConnectionStateListener) {
        // LATEST keeps only the newest emitted client when a subscriber falls behind.
        return Flowable.create(new FlowableOnSubscribe<BillingClient>() {
            @Override
            public void subscribe(final FlowableEmitter<BillingClient> flowableEmitter) throws Exception {
                // Built lazily, so the context and listener are used only once a subscriber
                // actually asks for a client.
                if (BillingClientFactory.this.billingClient == null) {
                    BillingClientFactory.this.billingClient = BillingClient.newBuilder(BillingClientFactory.this.context).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).setListener(purchasesUpdatedListener).build();
                }
                if (!BillingClientFactory.this.billingClient.isReady()) {
                    XDLogger.i("BillingClient start connection");
                    BillingClientFactory.this.billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                            iBillingServiceConnectionStateListener.onBillingSetupFinished();
                            int responseCode = billingResult.getResponseCode();
                            // If the subscriber left while setup was running, nothing is
                            // delivered. The client that just connected is closed so it is not
                            // left open with no one using it, and dropped, because a closed client
                            // cannot connect again: the next subscription builds a new one.
                            if (!flowableEmitter.isCancelled()) {
                                // BillingResponseCode.OK is success; any other code becomes an
                                // XDGError carrying the same code and debug message.
                                if (responseCode == BillingClient.BillingResponseCode.OK) {
                                    XDLogger.i("BillingClient onBillingSetupFinished connect success");
                                    flowableEmitter.onNext(BillingClientFactory.this.billingClient);
                                    return;
                                }
                                XDLogger.e("BillingClient onBillingSetupFinished connect failed, responseCode: " + responseCode + ", debugMessage: " + billingResult.getDebugMessage());
                                flowableEmitter.onError(new XDGError(billingResult.getResponseCode(), billingResult.getDebugMessage()));
                            } else if (BillingClientFactory.this.billingClient.isReady()) {
                                BillingClientFactory.this.billingClient.endConnection();
                                BillingClientFactory.this.billingClient = null;
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            XDLogger.i("BillingClient onBillingServiceDisconnected() called.");
                            iBillingServiceConnectionStateListener.onBillingServiceDisconnected();
                            if (!flowableEmitter.isCancelled()) {
                                // Completing rather than erroring lets the default transformer's
                                // repeat resubscribe, which runs this block again and restarts the
                                // connection.
                                flowableEmitter.onComplete();
                            }
                        }
                    });
                    return;
                }
                XDLogger.i("BillingClient is ready");
                // An already connected client is emitted at once, without another startConnection
                // call or setup callback.
                flowableEmitter.onNext(BillingClientFactory.this.billingClient);
            }
        }, BackpressureStrategy.LATEST).compose(this.transformer);
    }
}
