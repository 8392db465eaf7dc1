/*
 * Holds the resource ids the account screens use, grouped like a generated R class. The values
 * are those aapt gives the account resources in the common package's R.
 */
package com.xd.intl.account;

import com.xd.intl.common.R;

public final class AccountResources {
    private AccountResources() {}

    public static final class id {
        public static final int ll_root_container = R.id.ll_root_container;
        public static final int title_bar = R.id.title_bar;
        public static final int wv_auth_container = R.id.wv_auth_container;
        public static final int iv_back = R.id.iv_back;
        public static final int iv_close = R.id.iv_close;
        public static final int fl_content_container = R.id.fl_content_container;
        public static final int ll_error_view = R.id.ll_error_view;
        public static final int tv_error_tips = R.id.tv_error_tips;

        private id() {}
    }

    public static final class layout {
        public static final int xd_tl_activity_base_authorization = R.layout.xd_tl_activity_base_authorization;

        private layout() {}
    }
}
