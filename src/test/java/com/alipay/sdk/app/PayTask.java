/*
 * Plays the Alipay app for the tests alone: on the test class path this class comes before the
 * Alipay SDK's own PayTask, whose pay page needs the Alipay app or Alipay's web servers. payV2
 * keeps the order string and answers with the status a test sets (9000 paid, 6001 cancelled).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayTask {
    public static String resultStatus = "9000";
    public static final List<String> orders = new ArrayList<>();

    public PayTask(Activity activity) {
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        orders.add(orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("memo", "");
        result.put("result", "");
        return result;
    }
}
