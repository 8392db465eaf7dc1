/*
 * The Google Play jobs from XDGPaymentUE, with a Play Store where the user pays played by
 * ShadowPlayBillingClient and the SDK's server by the stand-in.
 */
package com.xd.intl.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.tds.common.isc.IscServiceManager;
import com.xd.XDGPaymentUE;
import com.xd.example.EngineCallbacks;
import com.xd.example.SdkServer;
import com.xd.example.ShadowXDGPaymentUE;
import com.xd.intl.common.R;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.payment.ui.RefundListDialogFragment;
import com.xd.intl.payment.wallet.GoogleBillingPayImpl;
import com.xd.intl.payment.wallet.flow.BillingClientFactory;
import com.xd.stubserver.PaymentRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import io.reactivex.Flowable;

/**
 * Play Store behaviour comes from ShadowPlayBillingClient, whose static flags and lists each test
 * sets or reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowXDGPaymentUE.class, ShadowPlayBillingClient.class},
        instrumentedPackages = {"com.xd"})
public class GooglePlayPaymentTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Resets the shadow's flags and its owned, consumed and acknowledged records. The null
        // config runs the SDK without the CN settings.
        ShadowPlayBillingClient.reset();
        EngineCallbacks.received.clear();
        activity = PaymentSdk.start(null);
    }

    private static String await(String callback) {
        SdkServer.idleUntil(() -> EngineCallbacks.last(callback) != null);
        return EngineCallbacks.last(callback);
    }

    // The server's most recent order. It fails with an index error if no order was placed.
    private static Map<String, Object> lastOrder() {
        return SdkServer.payment.orders().get(SdkServer.payment.orders().size() - 1);
    }

    @Test
    public void queryWithProductIdsListsPlayProducts() {
        XDGPaymentUE.queryWithProductIds(Collections.singletonList("gems_100"), 7);
        String answer = await("onQuerySuccess");
        // The answer is checked by text: the product id, and the $0.99 price from the Play
        // listing.
        assertTrue(answer, answer.contains("productId='gems_100'") && answer.contains("price='$0.99'"));
    }

    @Test
    public void payDeliversOnTheServerAndConsumes() {
        XDGPaymentUE.pay("game-order-1", "gems_100", "100 gems", 0.99f, "role-1", "server-1", "ext", 8);
        assertEquals("onPayCallBack[0, null, 8]", await("onPayCallBack"));
        Map<String, Object> order = lastOrder();
        assertEquals(PaymentRoutes.PAID, order.get("status"));
        assertEquals("GooglePlay", order.get("payChannel"));
        // Consumption follows the pay callback, so this waits for the token. The assertion then
        // requires the same purchases to be acknowledged as consumed.
        SdkServer.idleUntil(() -> ShadowPlayBillingClient.consumed.contains(order.get("purchaseToken")));
        assertEquals(ShadowPlayBillingClient.acknowledged, ShadowPlayBillingClient.consumed);
    }

    @Test
    public void payWithProductAnswersTheOrder() {
        // Called with an empty order id. The order callback ends with the product, role, server
        // and callback id 9.
        XDGPaymentUE.payWithProduct("", "gems_100", "role-1", "server-1", "ext", 9);
        String answer = await("onOrderInfoCallBack");
        assertTrue(answer, answer.endsWith(", gems_100, role-1, server-1, 9]"));
        assertEquals(PaymentRoutes.PAID, lastOrder().get("status"));
    }

    @Test
    public void payWithParamsAnswersWithCodeZero() {
        XDGPaymentUE.payWithParams(activity, "game-order-2", "gems_100", "role-1", "server-1", "ext", 10);
        // The callback echoes the order, product, role and server, then "0:" and callback id 10.
        assertEquals("onPayWithParamCallback[game-order-2, gems_100, role-1, server-1, 0:, 10]", await("onPayWithParamCallback"));
    }

    @Test
    public void payBeforeLoginAnswersTheServersRefusal() {
        // With no user signed in, the server's refusal reaches the engine as code 401 with its
        // message.
        GlobalUserStore.INSTANCE.logout();
        XDGPaymentUE.pay("game-order-5", "gems_100", "100 gems", 0.99f, "role-1", "server-1", "ext", 15);
        assertEquals("onPayCallBack[401, login required, 15]", await("onPayCallBack"));
    }

    @Test
    public void payForAProductAnOldPlayStoreDoesNotKnowAnswersNotFound() {
        // An old store finds no details for gems_100, and the pay fails with 9999 and the query
        // message.
        ShadowPlayBillingClient.oldStore = true;
        XDGPaymentUE.pay("game-order-6", "gems_100", "100 gems", 0.99f, "role-1", "server-1", "ext", 16);
        assertEquals("onPayCallBack[9999, query by product id: gems_100 find empty SkuDetails, please check!, 16]",
                await("onPayCallBack"));
    }

    @Test
    public void aClientClosedWhileItConnectedIsBuiltAgain() {
        // holdSetup keeps the connection pending until finishSetup, so the only subscriber can
        // leave mid-setup.
        ShadowPlayBillingClient.holdSetup = true;
        Flowable<BillingClient> clients = new BillingClientFactory(activity).createBillingFlowable(
                (result, purchases) -> { }, new GoogleBillingPayImpl.IBillingServiceConnectionStateListener() {
                    @Override
                    public void onBillingServiceDisconnected() {
                    }

                    @Override
                    public void onBillingSetupFinished() {
                    }
                });
        // the last subscriber leaves while Play still connects
        clients.subscribe().dispose();
        ShadowPlayBillingClient.finishSetup();
        ShadowPlayBillingClient.holdSetup = false;
        // A new subscription must get a ready client after the one built for the disposed
        // subscriber was closed.
        assertTrue(clients.blockingFirst().isReady());
    }

    @Test
    public void cancelOnPlaySheetIsReportedAndNothingDelivered() {
        // The Play sheet answers cancel, so the order stays OPEN and no token is consumed.
        ShadowPlayBillingClient.userCancels = true;
        XDGPaymentUE.pay("game-order-3", "gems_100", "100 gems", 0.99f, "role-1", "server-1", "ext", 11);
        assertEquals("onPayCallBack[1, user cancel, 11]", await("onPayCallBack"));
        assertEquals(PaymentRoutes.OPEN, lastOrder().get("status"));
        assertTrue(ShadowPlayBillingClient.consumed.isEmpty());
    }

    @Test
    public void refundScreenRepaysARefundedOrder() {
        XDGPaymentUE.pay("game-order-4", "gems_100", "100 gems", 0.99f, "role-1", "server-1", "ext", 12);
        await("onPayCallBack");
        String tradeNo = (String) lastOrder().get("tradeNo");
        // Marks the paid order refunded on the server. Both refund checks below then list it by
        // trade number.
        SdkServer.payment.refund(tradeNo);

        XDGPaymentUE.checkRefundStatus(13);
        assertTrue(await("onCheckRefundStatusSuccess").contains("tradeNo='" + tradeNo + "'"));

        XDGPaymentUE.checkRefundStatusWithUI(14);
        SdkServer.idleUntil(() -> PaymentSdk.dialog(activity, RefundListDialogFragment.TAG) != null);
        RecyclerView list = PaymentSdk.dialog(activity, RefundListDialogFragment.TAG).getView().findViewById(R.id.rv_refund_list);
        // Robolectric lays out nothing by itself; measuring and laying out the list creates row 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View row = list.getChildAt(0);
        assertEquals("ID " + tradeNo, ((android.widget.TextView) row.findViewById(PaymentResources.id.orderIdTextView)).getText().toString());
        // Repay pays the refunded order again. The success callback then closes the dialog and the
        // order reads PAID.
        row.findViewById(PaymentResources.id.repayTextView).performClick();

        assertEquals("onCheckRefundStatusUISuccess[14]", await("onCheckRefundStatusUISuccess"));
        assertNull(PaymentSdk.dialog(activity, RefundListDialogFragment.TAG));
        assertEquals(PaymentRoutes.PAID, SdkServer.payment.orders().stream()
                .filter(order -> tradeNo.equals(order.get("tradeNo"))).findFirst().get().get("status"));
    }

    @Test
    public void incompleteTransactionsAreDeliveredAfterLogin() throws Exception {
        // A purchase owned but never consumed, as if left from an earlier session.
        ShadowPlayBillingClient.owned.addAll(Arrays.asList(
                ShadowPlayBillingClient.purchase("gems_100", "left-over-token")));
        // Registering the service class lets "XDPayment" resolve by name. The check then uploads
        // the purchase as a server order and consumes its token.
        IscServiceManager.register(IscXDPaymentService.class);
        IscServiceManager.service("XDPayment").method("checkIncompleteTransaction4Upload").call();
        SdkServer.idleUntil(() -> ShadowPlayBillingClient.consumed.contains("left-over-token"));
        assertEquals("left-over-token", lastOrder().get("purchaseToken"));
        assertEquals(PaymentRoutes.PAID, lastOrder().get("status"));
    }
}
