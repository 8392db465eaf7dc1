/*
 * Holds the Android resource IDs used by the payment screens, grouped like a generated R class
 * into drawable, id and layout holders, so code such as RefundListAdapter can inflate layouts and
 * look up views by constant. Constants given a value at declaration are compile-time constants,
 * which the Java compiler copies into the classes that read them. The rest are blank finals set in
 * static initializers, and callers read those from this class at run time. None of the holders can
 * be instantiated.
 */
package com.xd.intl.payment;

import com.xd.intl.common.R;

public final class PaymentResources {
  /**
   * Private so the class serves only as a namespace for the nested holders.
   */
  private PaymentResources() {}

  public static final class drawable {
    /**
     * Declared without a value. Java requires each such blank final to be assigned exactly once in
     * the static block below before the holder finishes initializing.
     */
    public static final int icon_alipay_scan;

    public static final int icon_order_expired_tips = 2131165388;

    public static final int icon_refund_warning_tips = R.drawable.icon_refund_warning_tips;

    public static final int logo_tap_payment = R.drawable.logo_tap_payment;

    public static final int selector_pay_channel_button_bg = R.drawable.selector_pay_channel_button_bg;

    public static final int shape_bg_pay_method_recommend_flag = R.drawable.shape_bg_pay_method_recommend_flag;

    public static final int shape_solid_fafafa_corner_top_6dp = R.drawable.shape_solid_fafafa_corner_top_6dp;

    public static final int xdg_repay_button_bg = R.drawable.xdg_repay_button_bg;

    public static final int xdg_shape_cn_pay_scan_qrcode_outline_1dp = 2131165557;

    public static final int icon_wechat_scan;

    public static final int icon_alipay;

    public static final int icon_wxpay;

    public static final int icon_union_pay;
    static {

      icon_alipay_scan = 2131165378;

      icon_wechat_scan = 2131165403;

      icon_wxpay = R.drawable.icon_wxpay;

      icon_alipay = R.drawable.icon_alipay;

      icon_union_pay = 2131165400;

    }
    private drawable() {}
  }

  public static final class id {
    public static final int btn_pay_confirm;
    public static final int containerWebView;

    /**
     * RefundListAdapter looks up the text view of the iOS reminder card with this ID.
     */
    public static final int iv_ios_refund_warning_tips;
    public static final int iv_pay_channel_logo;

    public static final int iv_pay_qr_code;

    public static final int iv_close;

    public static final int ll_content_container;

    public static final int ll_order_expired_tips;

    public static final int ll_pay_channel_container;

    public static final int ll_title_container;

    public static final int ll_web_error = 2131231003;

    public static final int netErrorView;

    /**
     * RefundListAdapter finds the trade number, price and repay views of its Android card with
     * these three IDs.
     */
    public static final int orderIdTextView;
    public static final int priceTextView;
    public static final int repayTextView;

    public static final int tv_cancel_button = R.id.tv_cancel_button;

    public static final int tv_confirm_button = R.id.tv_confirm_button;

    public static final int tv_content = R.id.tv_content;

    public static final int tv_error_tips = 2131231224;

    public static final int tv_open_scan_pay_title;

    public static final int tv_pay_channel_name;

    public static final int tv_price;

    public static final int tv_product_name_title;

    public static final int tv_recommend_flag;

    public static final int tv_title = R.id.tv_title;

    public static final int web_container = 2131231286;

    public static final int netErrorTextView;
    static {

      btn_pay_confirm = R.id.btn_pay_confirm;

      containerWebView = 2131230854;

      iv_ios_refund_warning_tips = R.id.iv_ios_refund_warning_tips;

      iv_pay_channel_logo = R.id.iv_pay_channel_logo;

      iv_pay_qr_code = 2131230954;

      iv_close = R.id.iv_close;

      ll_content_container = 2131230976;

      ll_order_expired_tips = 2131230986;

      ll_pay_channel_container = R.id.ll_pay_channel_container;

      ll_title_container = R.id.ll_title_container;

      netErrorView = 2131231023;

      orderIdTextView = R.id.orderIdTextView;

      priceTextView = R.id.priceTextView;

      repayTextView = R.id.repayTextView;

      netErrorTextView = 2131231022;

      tv_open_scan_pay_title = 2131231235;

      tv_pay_channel_name = R.id.tv_pay_channel_name;

      tv_price = R.id.tv_price;

      tv_product_name_title = R.id.tv_product_name_title;

      tv_recommend_flag = R.id.tv_recommend_flag;

    }
    private id() {}
  }

  public static final class layout {
    public static final int dialog_checkout;

    public static final int dialog_cn_scan_qr_code_pay;

    public static final int dialog_inline_web_pay = 2131427394;

    public static final int dialog_payment_result_confirm = R.layout.dialog_payment_result_confirm;

    public static final int xdg_dialog_web_pay_cn;

    public static final int xdg_pay_item_cn_native_pay_channel;

    /**
     * This layout and the next are inflated by RefundListAdapter.onCreateViewHolder, one for each
     * of its two view types.
     */
    public static final int xdg_pay_itemview_ios_refund_remind;

    public static final int xdg_pay_itemview_refund_product;
    static {

      dialog_checkout = R.layout.dialog_checkout;

      dialog_cn_scan_qr_code_pay = 2131427393;

      xdg_dialog_web_pay_cn = 2131427473;

      xdg_pay_item_cn_native_pay_channel = R.layout.xdg_pay_item_cn_native_pay_channel;

      xdg_pay_itemview_ios_refund_remind = R.layout.xdg_pay_itemview_ios_refund_remind;

      xdg_pay_itemview_refund_product = R.layout.xdg_pay_itemview_refund_product;

    }
    private layout() {}
  }
}
