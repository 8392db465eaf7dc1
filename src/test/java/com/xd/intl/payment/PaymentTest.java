/*
 * The payment jobs as they run here: Play Billing without a Play Store (the store's unpaid
 * answer), the server's catalogue, the module started by the SDK's init, and the restore calls the
 * SDK does not support.
 */
package com.xd.intl.payment;

import static org.junit.Assert.assertEquals;

import com.tds.common.isc.IscServiceManager;
import com.xd.XDGPaymentUE;
import com.xd.example.EngineCallbacks;
import com.xd.example.SdkServer;
import com.xd.example.ShadowXDGPaymentUE;
import com.xd.intl.common.callback.Callback;
import com.xd.stubserver.PaymentRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowXDGPaymentUE.class}, instrumentedPackages = {"com.xd"})
public class PaymentTest {

    @Before
    public void setUp() {
        // Recorded callbacks survive between tests, so clearing them first lets last() see only
        // this test's answers.
        EngineCallbacks.received.clear();
        // A null config makes start read the game's XDConfig.json. Init runs once per sandbox, but
        // the token and the payment module's activity are set again for every test.
        PaymentSdk.start(null);
    }

    private static String await(String callback) {
        // Idles until the named callback has arrived, then returns its newest record, such as
        // onPayCallBack[..., 1].
        SdkServer.idleUntil(() -> EngineCallbacks.last(callback) != null);
        return EngineCallbacks.last(callback);
    }

    @Test
    public void payWithoutPlayStoreAnswersBillingUnavailable() {
        // The final argument comes back as the last element of the callback's record, here 1.
        XDGPaymentUE.pay("game-order-1", "gems_100", "100 gems", 0.99f, "role-1", "server-1", "ext", 1);
        assertEquals("onPayCallBack[3, Billing service unavailable on device., 1]", await("onPayCallBack"));
        // The server order is made before billing fails. The newest one keeps the 0.99 price, read
        // back as a double, and stays OPEN.
        List<Map<String, Object>> orders = SdkServer.payment.orders();
        Map<String, Object> order = orders.get(orders.size() - 1);
        assertEquals(0.99, order.get("amount"));
        assertEquals(PaymentRoutes.OPEN, order.get("status"));
    }

    @Test
    public void queryWithProductListReadsTheServerCatalogue() {
        SdkServer.payment.addProduct("gems_500", "500 gems", 4.99, "USD");
        // Of the two ids only gems_500 is in the server's catalogue, so the answer lists it alone.
        XDGPaymentUE.queryWithProductList(Arrays.asList("gems_500", "unknown"), 2);
        assertEquals("onQuerySuccessProductInfo[[ProductSkuInfo{productId='gems_500', productName='500 gems', price=4.99, "
                + "currency='USD'}], 2]", await("onQuerySuccessProductInfo"));
    }

    @Test
    public void sdkInitStartsTheModuleTheAccountModuleCalls() {
        // A one-slot array lets the lambda store the answer; null means none has come yet.
        Boolean[] answer = new Boolean[1];
        // The call goes through the service registry by name, as another module would, so it
        // answers only if SDK init registered the payment module.
        IscServiceManager.service("XDPayment").method("checkRefundStatusWithUI")
                .call((Callback<Boolean>) (result, error) -> answer[0] = result);
        SdkServer.idleUntil(() -> answer[0] != null);
        assertEquals(Boolean.TRUE, answer[0]);
    }

    @Test
    public void restoringPurchasesIsUnsupported() {
        // Querying answers an empty list, while restorePurchase answers onError with code -1.
        XDGPaymentUE.queryRestoredPurchases(3);
        assertEquals("onQueryRestoredPurchasesSuccess[[], 3]", await("onQueryRestoredPurchasesSuccess"));
        XDGPaymentUE.restorePurchase("token", "gems_100", "order", "role-1", "server-1", "ext", 4);
        assertEquals("onError[-1:restorePurchase is unsupported, 4]", await("onError"));
    }
}
