/*
 * Routes the SDK's tracking events to TapDB and to an XDThirdTrack service reached through
 * IscServiceManager. There is one lazily created instance, and init() must be called once; it
 * reads XDConfig to decide whether TapDB is enabled, and every event before it is dropped. The
 * convenience methods build a map keyed by DefaultTrackEvent constants and all go through
 * trackEvent. trackEvent forwards every event to the third-party service and, when TapDB is on,
 * lets tapDBRealTrack map known names to dedicated TapDB calls or skip them, sending any other
 * name as a generic TapDB event.
 */
package com.xd.intl.common.tracker;

import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.tapdb.sdk.TapDB;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提供行为埋点
 */
public class XDGTrackerManager {
    /**
     * Set only by init(). trackEvent checks it first and drops events while it is false.
     */
    private boolean initialized = false;
    private boolean enableTapDB = false;

    /**
     * The holder class is loaded on the first getInstance call, so the singleton is created lazily
     * and exactly once under JVM class-initialisation rules.
     */
    private static class TrackerManagerHolder {
        public static XDGTrackerManager INSTANCE = new XDGTrackerManager();
    }

    public static XDGTrackerManager getInstance() {
        return TrackerManagerHolder.INSTANCE;
    }

    private XDGTrackerManager() {
    }


    public interface TapLoginDelegate {
        void setUser(String tds_key_user_id, String tds_key_role, int tds_key_level);
    }


    public static class DefaultTrackEvent {
        public static final String TRACK_EVENT_USER = "tds_user";
        public static final String TRACK_KEY_ROLE_NAME = "tds_key_role_name";
        public static final String TRACK_KEY_ROLE_ID = "tds_key_role_id";
        public static final String TRACK_KEY_SERVER_ID = "tds_key_server_id";
        public static final String TRACK_KEY_LEVEL = "tds_key_level";

        public static final String TRACK_EVENT_USER_BY_ID = "tds_user_with_id";

        public static final String TRACK_KEY_USER_ID = "tds_key_user_id";

        public static final String TRACK_EVENT_APPSFLYER_INSTALL = "install";

        public static final String TRACK_EVENT_TUTORIAL_COMPLETION = "tds_tutorial_completion";

        public static final String TRACK_EVENT_CREATE_ROLE = "tds_create_role";

        public static final String TRACK_EVENT_ARCHIVEMENT = "tds_archivement";

        public static final String TRACK_EVENT_PAYMENT_SUCCESS = "tds_payment_success";

        public static final String TRACK_KEY_PRODUCT_ID = "tds_key_product_id";

        public static final String TRACK_KEY_PRICE = "tds_key_price";

        public static final String TRACK_KEY_ORDER_ID = "tds_key_order_id";

        public static final String TRACK_KEY_CURRENCY = "tds_key_currency";
        public static final String TRACK_TUTORIAL_ID = "tds_key_tutorial_id";
    }

    public void init() {
        if (initialized) {
            XDLogger.w("TrackManager init should called only once!");
            return;
        }
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        // TapDB stays disabled unless every level is present and enable is true.
        enableTapDB = xdConfig != null && xdConfig.tapSdkConfig != null
                && xdConfig.tapSdkConfig.tapDBConfig != null && xdConfig.tapSdkConfig.tapDBConfig.enable;
        initialized = true;
    }


    public void trackUser(String userId) {
        Map<String, Object> mapArg = new HashMap<>();
        mapArg.put(DefaultTrackEvent.TRACK_KEY_USER_ID, userId);
        trackEvent(DefaultTrackEvent.TRACK_EVENT_USER_BY_ID, mapArg);
    }

    public void trackUser(String roleId, String roleName, String serverId, int level) {
        Map<String, Object> mapArg = new HashMap<>();
        mapArg.put(DefaultTrackEvent.TRACK_KEY_ROLE_ID,roleId);
        mapArg.put(DefaultTrackEvent.TRACK_KEY_ROLE_NAME, roleName);
        mapArg.put(DefaultTrackEvent.TRACK_KEY_SERVER_ID, serverId);
        // level is autoboxed to Integer, which is the type the TapDB branch casts back to before
        // calling setLevel.
        mapArg.put(DefaultTrackEvent.TRACK_KEY_LEVEL, level);
        trackEvent(DefaultTrackEvent.TRACK_EVENT_USER, mapArg);
    }

    /**
     * 用当前登录用户的id设置用户
     */
    public void trackUser() {
        XDGUser user = GlobalUserStore.INSTANCE.getCurrentXDUser();
        // Without a logged-in user nothing is tracked at all, not even the third-party event.
        if (user != null) {
            String userId = user.getId();
            // An immutable map is enough here because the tracking path only reads the arguments.
            Map<String, Object> mapArg = Collections.singletonMap(DefaultTrackEvent.TRACK_KEY_USER_ID, userId);
            trackEvent(DefaultTrackEvent.TRACK_EVENT_USER_BY_ID, mapArg);
        }
    }


    /**
     * 用户完成新手引导
     */
    public void eventCompletedTutorial() {
        trackEvent(DefaultTrackEvent.TRACK_EVENT_TUTORIAL_COMPLETION, new HashMap<>());
    }

    /**
     * 创建了角色
     */
    public void eventCreateRole() {
        trackEvent(DefaultTrackEvent.TRACK_EVENT_CREATE_ROLE, new HashMap<>());
    }


    public void trackAchievement() {
        trackEvent(DefaultTrackEvent.TRACK_EVENT_ARCHIVEMENT);
    }

    public void trackEvent(String event_name) {
        trackEvent(event_name, new HashMap<>());
    }

    /**
     * 触发事件
     *
     * @param event_name 事件名称,
     * @param mapArg     事件所带的参数
     */
    public void trackEvent(String event_name, Map<String, Object> mapArg) {
        if (!initialized) {
            XDLogger.e("trackerManager not initialized");
            return;
        }
        // The TapDB call happens before the third-party call, and a disabled TapDB does not stop
        // forwarding to XDThirdTrack.
        if (enableTapDB) {
            tapDBRealTrack(event_name, mapArg);
        }
        try {
            // A failure in the third-party service only logs a warning, so callers never see it.
            IscServiceManager.service("XDThirdTrack").method("trackThirdEvent").call(event_name, mapArg);
        } catch (IscException e) {
            XDLogger.w("track third event error: " + e.getMessage());
        }
    }


    private void tapDBRealTrack(String event_name, Map<String, Object> mapArg) {
        if (event_name.equals(DefaultTrackEvent.TRACK_EVENT_USER_BY_ID)) {
            // String.valueOf turns a missing id into the text "null" rather than throwing.
            String player_id = String.valueOf(mapArg.get(DefaultTrackEvent.TRACK_KEY_USER_ID));
            TapDB.setUser(player_id);
        } else if (event_name.equals(DefaultTrackEvent.TRACK_EVENT_USER)) {
            try {
                if (mapArg.containsKey(DefaultTrackEvent.TRACK_KEY_ROLE_NAME)) {
                    String roleName = (String) mapArg.get(DefaultTrackEvent.TRACK_KEY_ROLE_NAME);
                    TapDB.setName(roleName);
                }
                if (mapArg.containsKey(DefaultTrackEvent.TRACK_KEY_SERVER_ID)) {
                    String serverId = (String) mapArg.get(DefaultTrackEvent.TRACK_KEY_SERVER_ID);
                    TapDB.setServer(serverId);
                }
                if(mapArg.containsKey(DefaultTrackEvent.TRACK_KEY_LEVEL)) {
                    // The cast and unboxing throw if the value is not an Integer; the catch below
                    // then logs it. Any role name or server id already set stays applied.
                    int level = (Integer) mapArg.get(DefaultTrackEvent.TRACK_KEY_LEVEL);
                    TapDB.setLevel(level);
                }
            } catch (Exception e) {
                XDLogger.e(e.getMessage());
            }
        } else if (event_name.equals(DefaultTrackEvent.TRACK_EVENT_TUTORIAL_COMPLETION)
                || event_name.equals(DefaultTrackEvent.TRACK_EVENT_CREATE_ROLE)) {
            // 不上报到TapDB
        } else if (event_name.equals(DefaultTrackEvent.TRACK_EVENT_PAYMENT_SUCCESS)) {
            try {
                String productId = (String) mapArg.get(DefaultTrackEvent.TRACK_KEY_PRODUCT_ID);
                String amount = (String) mapArg.get(DefaultTrackEvent.TRACK_KEY_PRICE);
                String orderId = (String) mapArg.get(DefaultTrackEvent.TRACK_KEY_ORDER_ID);
                String currency = (String) mapArg.get(DefaultTrackEvent.TRACK_KEY_CURRENCY);
                // The price string is converted to hundredths, for example "12.5" gives 1250. A
                // null or unparsable price throws, is caught, and no charge is reported.
                long amount_fen = Math.round(Double.parseDouble(amount) * 100);
                TapDB.onCharge(orderId, productId, amount_fen, currency, "");
            } catch (Exception e) {
                XDLogger.e(e.getMessage());
            }
        } else if (event_name.equals("TDSG_ADJ_REVENUE")) {
            // 真实付费事件不上报到TapDB
        } else {
            // For a null map or a failed conversion, the event is still sent to TapDB, with null
            // properties.
            JSONObject jsonObject = null;
            if (mapArg != null) {
                try {
                    jsonObject = new JSONObject(mapArg);
                } catch (Exception e) {
                    XDLogger.e("TapDB trackEvent parse map error: " + e.getMessage());
                }
            }
            TapDB.trackEvent(event_name, jsonObject);
        }
    }

    /**
     * Unlike trackEvent, this does not check initialized, so it can be called before init().
     */
    public void setAFCustomerId(String id) {
        try {
            IscServiceManager.service("XDThirdTrack").method("setAFCustomerId").call(id);
        } catch (IscException e) {
            XDLogger.w("setAFCustomerId error: " + e.getMessage());
        }
    }


    /**
     * 需要手动调用
     */
    public void trackPaymentSuccess(String productId, String amount, String orderId, String currency) {
        Map<String, Object> mapArg = new HashMap<>();
        mapArg.put(DefaultTrackEvent.TRACK_KEY_PRODUCT_ID, productId);
        mapArg.put(DefaultTrackEvent.TRACK_KEY_PRICE, amount);
        mapArg.put(DefaultTrackEvent.TRACK_KEY_ORDER_ID, orderId);
        mapArg.put(DefaultTrackEvent.TRACK_KEY_CURRENCY, currency);
        trackEvent(DefaultTrackEvent.TRACK_EVENT_PAYMENT_SUCCESS, mapArg);
    }

    /**
     * 真实付费事件,payPrice 付钱的价格
     * currency:货币类型比如 USD,RMB
     * goodId商品的id比如 mcard6
     * orderId 订单号
     */
    public void trackPurchaseEvent(String orderId, String goodId, String payPrice, String currency, String needPayCoin) {
        // Uses xdg_ keys instead of DefaultTrackEvent keys and the event name TDSG_ADJ_REVENUE,
        // which tapDBRealTrack never sends to TapDB. Only the third-party service receives it,
        // with needPayCoin stored as the quantity.
        Map<String, Object> mapArg = new HashMap<>();
        mapArg.put("xdg_key_order_id", orderId);
        mapArg.put("xdg_key_product_id", goodId);
        mapArg.put("xdg_key_revenue", payPrice);
        mapArg.put("xdg_key_currency", currency);
        mapArg.put("xdg_key_quantity", needPayCoin);
        trackEvent("TDSG_ADJ_REVENUE",mapArg);
    }
}
