/*
 * Holds the Android resource IDs used by the payment screens, grouped like a generated R class
 * into drawable, id and layout holders, so code such as RefundListAdapter can inflate layouts and
 * look up views by constant. Constants given a value at declaration are compile-time constants,
 * which the Java compiler copies into the classes that read them. The rest are blank finals set in
 * static initializers, and callers read those from this class at run time. None of the holders can
 * be instantiated.
 */
package com.xd.intl.payment;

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

    public static final int icon_refund_warning_tips = 2131165394;

    public static final int logo_tap_payment = 2131165411;

    public static final int selector_pay_channel_button_bg = 2131165432;

    public static final int shape_bg_pay_method_recommend_flag = 2131165434;

    public static final int shape_solid_fafafa_corner_top_6dp = 2131165436;

    public static final int xdg_repay_button_bg = 2131165554;

    public static final int xdg_shape_cn_pay_scan_qrcode_outline_1dp = 2131165557;

    public static final int icon_wechat_scan;

    public static final int icon_alipay;

    public static final int icon_wxpay;

    public static final int icon_union_pay;
    static {

      icon_alipay_scan = 2131165378;

      icon_wechat_scan = 2131165403;

      icon_wxpay = 2131165404;

      icon_alipay = 2131165377;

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

    public static final int tv_cancel_button = 2131231208;

    public static final int tv_confirm_button = 2131231211;

    public static final int tv_content = 2131231212;

    public static final int tv_error_tips = 2131231224;

    public static final int tv_open_scan_pay_title;

    public static final int tv_pay_channel_name;

    public static final int tv_price;

    public static final int tv_product_name_title;

    public static final int tv_recommend_flag;

    public static final int tv_title = 2131231260;

    public static final int web_container = 2131231286;

    public static final int netErrorTextView;
    static {

      btn_pay_confirm = 2131230811;

      containerWebView = 2131230854;

      iv_ios_refund_warning_tips = 2131230949;

      iv_pay_channel_logo = 2131230953;

      iv_pay_qr_code = 2131230954;

      iv_close = 2131230942;

      ll_content_container = 2131230976;

      ll_order_expired_tips = 2131230986;

      ll_pay_channel_container = 2131230987;

      ll_title_container = 2131230998;

      netErrorView = 2131231023;

      orderIdTextView = 2131231038;

      priceTextView = 2131231050;

      repayTextView = 2131231070;

      netErrorTextView = 2131231022;

      tv_open_scan_pay_title = 2131231235;

      tv_pay_channel_name = 2131231237;

      tv_price = 2131231242;

      tv_product_name_title = 2131231244;

      tv_recommend_flag = 2131231247;

    }
    private id() {}
  }

  public static final class layout {
    public static final int dialog_checkout;

    public static final int dialog_cn_scan_qr_code_pay;

    public static final int dialog_inline_web_pay = 2131427394;

    public static final int dialog_payment_result_confirm = 2131427396;

    public static final int xdg_dialog_web_pay_cn;

    public static final int xdg_pay_item_cn_native_pay_channel;

    /**
     * This layout and the next are inflated by RefundListAdapter.onCreateViewHolder, one for each
     * of its two view types.
     */
    public static final int xdg_pay_itemview_ios_refund_remind;

    public static final int xdg_pay_itemview_refund_product;
    static {

      dialog_checkout = 2131427392;

      dialog_cn_scan_qr_code_pay = 2131427393;

      xdg_dialog_web_pay_cn = 2131427473;

      xdg_pay_item_cn_native_pay_channel = 2131427475;

      xdg_pay_itemview_ios_refund_remind = 2131427476;

      xdg_pay_itemview_refund_product = 2131427477;

    }
    private layout() {}
  }
}
