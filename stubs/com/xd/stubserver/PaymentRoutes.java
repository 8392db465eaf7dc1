/*
 * The payment paths on the stand-in server, with the catalogue, orders and refunds in memory.
 * Orders belong to the user the Authorization header names (its MAC id); a request without one
 * is 401.
 * - GET /api/payment/v1/products?productIds=a,b: the catalogue's entries among those ids.
 * - POST /api/payment/v1/order: body {payChannel, productId, productName, amount, gameOrderId,
 *   roleId, serverId, ext, tradeNo}; opens an order (status 1) and answers {tradeNo, orderInfo}.
 *   orderInfo is the signed order string the Alipay or WeChat app pays with (null for GooglePlay
 *   and WebPay). With a tradeNo it opens that refunded order of the user again.
 * - GET /api/payment/v1/order/status?tradeNo=: {orderStatus}: 1 open, 0 paid, 3 failed, 4 canceled.
 * - POST /api/payment/v1/order/deliver: body {tradeNo, productId, purchaseToken, billingOrderId};
 *   delivers a Google purchase: the order (or, without a tradeNo, the user's open Google order for
 *   that product, else a new one) is paid and no longer refunded; a token already delivered
 *   answers its order again. Answers {tradeNo, orderInfo}.
 * - GET /api/payment/v1/refunds: the user's refunded orders {tradeNo, productId, price,
 *   supplyStatus, platform}.
 * What the pay channels and the web pay page tell the server goes through settle and refund.
 */
package com.xd.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class PaymentRoutes implements StubServer.Routes {
    public static final int OPEN = 1;
    public static final int PAID = 0;
    public static final int FAILED = 3;
    public static final int CANCELED = 4;

    private static final Pattern MAC_ID = Pattern.compile("id=\"?([^\",]+)\"?");

    private final Map<String, Map<String, Object>> catalogue = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final byte[] signKey = new byte[32];
    private volatile String weChatAppId = "";
    private volatile String alipayAppId = "";

    public PaymentRoutes() {
        new SecureRandom().nextBytes(signKey);
    }

    @Override
    public void register(StubServer server) {
        server.route("GET", "/api/payment/v1/products", this::products);
        server.route("POST", "/api/payment/v1/order", this::createOrder);
        server.route("GET", "/api/payment/v1/order/status", this::orderStatus);
        server.route("POST", "/api/payment/v1/order/deliver", this::deliver);
        server.route("GET", "/api/payment/v1/refunds", this::refunds);
    }

    public synchronized void addProduct(String productId, String productName, double price, String currency) {
        Map<String, Object> product = new LinkedHashMap<>();
        product.put("productId", productId);
        product.put("productName", productName);
        product.put("price", price);
        product.put("currency", currency);
        catalogue.put(productId, product);
    }

    /** The merchant app ids the signed order strings name. */
    public void setChannelAppIds(String weChatAppId, String alipayAppId) {
        this.weChatAppId = weChatAppId;
        this.alipayAppId = alipayAppId;
    }

    /** What a pay channel or the web pay page reports for an order: PAID, FAILED or CANCELED. */
    public synchronized void settle(String tradeNo, int orderStatus) {
        Order order = orders.get(tradeNo);
        order.status = orderStatus;
        if (orderStatus == PAID) {
            order.refunded = false;
        }
    }

    /** The store refunded a paid order: it is listed for the user to pay again. */
    public synchronized void refund(String tradeNo) {
        Order order = orders.get(tradeNo);
        order.refunded = true;
        order.status = OPEN;
    }

    /** The orders so far, oldest first, as {tradeNo, owner, payChannel, productId, amount, status, purchaseToken}. */
    public synchronized List<Map<String, Object>> orders() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Order order : orders.values()) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("tradeNo", order.tradeNo);
            map.put("owner", order.owner);
            map.put("payChannel", order.payChannel);
            map.put("productId", order.productId);
            map.put("amount", order.amount);
            map.put("status", order.status);
            map.put("purchaseToken", order.purchaseToken);
            list.add(map);
        }
        return list;
    }

    private synchronized StubServer.Reply products(StubServer.Request request) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (String productId : request.query.getOrDefault("productIds", "").split(",")) {
            if (catalogue.containsKey(productId)) {
                found.add(catalogue.get(productId));
            }
        }
        return StubServer.Reply.ok(found);
    }

    private synchronized StubServer.Reply createOrder(StubServer.Request request) throws Exception {
        String owner = owner(request);
        JsonObject body = request.json();
        if (owner == null) {
            return StubServer.Reply.error(401, 401, "login required");
        }
        String payChannel = string(body, "payChannel");
        String productId = string(body, "productId");
        if (payChannel == null || productId == null || productId.isEmpty()) {
            return StubServer.Reply.error(400, 40000, "payChannel and productId are required");
        }
        Order order;
        String tradeNo = string(body, "tradeNo");
        if (tradeNo != null) {
            order = orders.get(tradeNo);
            if (order == null || !order.owner.equals(owner) || !order.refunded) {
                return StubServer.Reply.error(400, 40002, "order " + tradeNo + " is not a refunded order of yours");
            }
            order.payChannel = payChannel;
        } else {
            order = new Order();
            order.tradeNo = "XD" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
            order.owner = owner;
            order.payChannel = payChannel;
            order.productId = productId;
            order.productName = string(body, "productName");
            order.amount = body.has("amount") ? body.get("amount").getAsDouble() : 0;
            Map<String, Object> product = catalogue.get(productId);
            if (product != null) {
                order.productName = (String) product.get("productName");
                order.amount = (Double) product.get("price");
            }
            order.gameOrderId = string(body, "gameOrderId");
            orders.put(order.tradeNo, order);
        }
        order.status = OPEN;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tradeNo", order.tradeNo);
        data.put("orderInfo", orderInfo(order));
        return StubServer.Reply.ok(data);
    }

    private synchronized StubServer.Reply orderStatus(StubServer.Request request) {
        Order order = orders.get(request.query.getOrDefault("tradeNo", ""));
        if (order == null || !order.owner.equals(owner(request))) {
            return StubServer.Reply.error(404, 40400, "no such order");
        }
        return StubServer.Reply.ok(Map.of("orderStatus", order.status));
    }

    private synchronized StubServer.Reply deliver(StubServer.Request request) {
        String owner = owner(request);
        JsonObject body = request.json();
        if (owner == null) {
            return StubServer.Reply.error(401, 401, "login required");
        }
        String token = string(body, "purchaseToken");
        String productId = string(body, "productId");
        if (token == null || token.isEmpty()) {
            return StubServer.Reply.error(400, 40000, "purchaseToken is required");
        }
        Order order = null;
        for (Order each : orders.values()) {
            if (token.equals(each.purchaseToken)) {
                order = each;
            }
        }
        if (order == null) {
            String tradeNo = string(body, "tradeNo");
            if (tradeNo != null) {
                order = orders.get(tradeNo);
                if (order == null || !order.owner.equals(owner)) {
                    return StubServer.Reply.error(404, 40400, "no such order");
                }
            } else {
                for (Order each : orders.values()) {
                    if (each.owner.equals(owner) && each.status == OPEN && "GooglePlay".equals(each.payChannel)
                            && each.productId.equals(productId)) {
                        order = each;
                    }
                }
            }
            if (order == null) {
                order = new Order();
                order.tradeNo = "XD" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
                order.owner = owner;
                order.payChannel = "GooglePlay";
                order.productId = productId;
                orders.put(order.tradeNo, order);
            }
            order.purchaseToken = token;
            order.status = PAID;
            order.refunded = false;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tradeNo", order.tradeNo);
        data.put("orderInfo", null);
        return StubServer.Reply.ok(data);
    }

    private synchronized StubServer.Reply refunds(StubServer.Request request) {
        String owner = owner(request);
        if (owner == null) {
            return StubServer.Reply.error(401, 401, "login required");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.owner.equals(owner) && order.refunded) {
                Map<String, Object> refund = new LinkedHashMap<>();
                refund.put("tradeNo", order.tradeNo);
                refund.put("productId", order.productId);
                refund.put("price", String.format(Locale.US, "%.2f", order.amount));
                refund.put("supplyStatus", 1);
                refund.put("platform", 0);
                list.add(refund);
            }
        }
        return StubServer.Reply.ok(list);
    }

    /** The signed order string of an app channel's order, or null. */
    private String orderInfo(Order order) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        if ("Alipay".equals(order.payChannel)) {
            JsonObject bizContent = new JsonObject();
            bizContent.addProperty("out_trade_no", order.tradeNo);
            bizContent.addProperty("total_amount", String.format(Locale.US, "%.2f", order.amount));
            bizContent.addProperty("subject", order.productName);
            bizContent.addProperty("product_code", "QUICK_MSECURITY_PAY");
            fields.put("app_id", alipayAppId);
            fields.put("biz_content", bizContent.toString());
            fields.put("charset", "utf-8");
            fields.put("method", "alipay.trade.app.pay");
            // Alipay's app payment takes RSA2 or RSA as sign_type and checks a signature made with
            // the merchant's private key. This stub instead labels an HMAC-SHA256 over a key drawn
            // at random for each instance, so the Alipay app cannot verify the order string it
            // returns.
            fields.put("sign_type", "HMAC-SHA256");
            fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            fields.put("version", "1.0");
        } else if ("WeChatPay".equals(order.payChannel)) {
            fields.put("appid", weChatAppId);
            // The partnerid is fixed here and the prepayid is built from the trade number. In
            // WeChat Pay, the partner id is the merchant's own id and the prepay id is issued by
            // WeChat's order API.
            fields.put("partnerid", "stub-merchant");
            fields.put("prepayid", "wx" + order.tradeNo);
            fields.put("package", "Sign=WXPay");
            fields.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        } else {
            return null;
        }
        // Alipay signs the unencoded values sorted by name. WeChat Pay signs the parameters sorted
        // by name with the merchant's API key appended. This stub signs the URL-encoded values in
        // insertion order with its random key, which for WeChatPay puts noncestr after package. It
        // then appends the hex sign to the same query string.
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            signed.append(signed.length() == 0 ? "" : "&").append(field.getKey()).append('=')
                    .append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(signKey, "HmacSHA256"));
        StringBuilder sign = new StringBuilder();
        for (byte b : mac.doFinal(signed.toString().getBytes(StandardCharsets.UTF_8))) {
            sign.append(String.format("%02X", b));
        }
        return signed + "&sign=" + sign;
    }

    private static String owner(StubServer.Request request) {
        String authorization = request.header("Authorization");
        Matcher matcher = MAC_ID.matcher(authorization == null ? "" : authorization);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String string(JsonObject body, String name) {
        JsonElement element = body == null ? null : body.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static final class Order {
        String tradeNo;
        String owner;
        String payChannel;
        String productId;
        String productName;
        double amount;
        String gameOrderId;
        String purchaseToken;
        int status = OPEN;
        boolean refunded;
    }
}
