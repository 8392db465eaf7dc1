/*
 * Hosts a web authorization page in a WebView under a custom title bar and reports the outcome as
 * an int action code on a SimpleLocalBroadcastManager channel whose name each subclass supplies.
 * onCreate styles the window, registers predictive back, inflates the layout, reads the URL from
 * the launching intent and then wires the views. An empty URL is broadcast as a failure and the
 * activity closes. Every user exit path (back button, close button, system or predictive back once
 * WebView history runs out) broadcasts a cancel before finishing. URL interception is left to the
 * subclass, and onDestroy destroys and clears the WebView, so handlers null-check it.
 */
package com.xd.intl.account.v2.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.xd.intl.account.AccountResources;
import com.xd.intl.common.R;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.UIUtils;
import com.xd.intl.common.utils.XDEdgeToEdgeUtil;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;

import java.util.Collections;

public abstract class BaseAuthActivity extends Activity {
    // Intent 传递链接的 Key
    public static final String EXTRA_BUNDLE_URL = "extra_bundle_url";
    // 认证成功
    public static final int ACTION_WEB_AUTH_SUCCESS = 0;
    // 认证失败
    public static final int ACTION_WEB_AUTH_FAILED = -1;
    // 取消认证
    public static final int ACTION_WEB_AUTH_CANCEL = 1;

    /**
     * Cached pixel sizes for the extra root padding; -1 marks a value not computed yet, and the
     * getters fill it on first use so the conversion runs at most once per activity instance.
     */
    private int landscapePaddingSize = -1;
    private int portraitPaddingSize = -1;

    protected ImageView btnBack;
    protected ImageView btnClose;
    protected LinearLayout llErrorView;
    protected FrameLayout flContentContainer;
    protected TextView tvErrorTips;
    protected TextView tvTitle;

    protected LinearLayout llRootContainer;
    protected LinearLayout titleBar;
    protected TDSWebView webView;
    protected String currentUrl;


    /**
     * Converts 35.0F through UIUtils.dp2px on the first call and returns the cached result
     * afterwards; used only as added left and right padding in landscape.
     */
    private int getLandscapePaddingSize() {
        if (landscapePaddingSize == -1) {
            landscapePaddingSize = UIUtils.INSTANCE.dp2px(35.0F);
        }
        return landscapePaddingSize;
    }

    /**
     * Converts 5.0F through UIUtils.dp2px on the first call and caches it; used only as added top
     * and bottom padding in portrait.
     */
    private int getPortraitPaddingSize() {
        if (portraitPaddingSize == -1) {
            portraitPaddingSize = UIUtils.INSTANCE.dp2px(5.0F);
        }
        return portraitPaddingSize;
    }

    /**
     * Read every time a cancel or failure is broadcast, so all results of one activity go to the
     * channel this returns.
     */
    abstract String getBroadcastName();

    // 一些初始化设置

    private void handleIntentExtra() {
        // Leaves currentUrl null when there is no intent or no extra; initView then treats null
        // the same as an empty string.
        Intent intent = getIntent();
        if (intent != null) {
            currentUrl = intent.getStringExtra(EXTRA_BUNDLE_URL);
        }
    }

    /**
     * Needs setContentView to have run, because it looks views up in the inflated layout, and
     * needs currentUrl set, because it decides from it whether to load or fail.
     */
    protected void initView() {
        llRootContainer= findViewById(AccountResources.id.ll_root_container);
        titleBar = findViewById(AccountResources.id.title_bar);
        webView = findViewById(AccountResources.id.wv_auth_container);
        tvTitle = findViewById(R.id.tv_title);
        btnBack = findViewById(AccountResources.id.iv_back);
        btnClose = findViewById(AccountResources.id.iv_close);
        flContentContainer = findViewById(AccountResources.id.fl_content_container);
        llErrorView = findViewById(AccountResources.id.ll_error_view);
        tvErrorTips = findViewById(AccountResources.id.tv_error_tips);
        tvErrorTips.setText(Res.getStringValue(this, "tds_network_error_retry"));

        //设置点击返回逻辑
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Walks back through WebView history first; only when there is nothing left to go
                // back to does the page count as cancelled. onBackPressed and the predictive-back
                // callback repeat this rule.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName()).sendBroadcast(ACTION_WEB_AUTH_CANCEL);
                    finish();
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close ignores WebView history and cancels at once.
                SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName()).sendBroadcast(ACTION_WEB_AUTH_CANCEL);
                finish();
            }
        });

        llErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickErrorViewToRefresh();
            }
        });

        // 设置webview圆角边框绘制
        webView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Rebuilt from the view's current width and height on every outline query, so the
                // rounded rectangle follows layout changes; the radius is UIUtils.dp2px of 8f for
                // this activity.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),UIUtils.INSTANCE.dp2px(BaseAuthActivity.this,8f));
            }
        });

        // Without clipping to the outline, the rounded shape would not trim the drawn web content.
        webView.setClipToOutline(true);
        webView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                return handleOverrideUrlLoading(url);
            }

            @Override
            public void onReceivedTitle(String title) {
                // A null title keeps whatever title is already shown.
                if (title != null ) {
                    tvTitle.setText(title);
                }
            }

            @Override
            public void showErrorView() {
               // Only shows the error overlay; nothing reloads until the user taps it.
               showContentErrorView();
            }

            @Override
            public void onPageLoadingCompleted() {
                // Clears the loading indicator that onClickErrorViewToRefresh shows before a
                // retry.
                TDSToastManager.instance().dismiss();
            }

            @Override
            public void doUpdateVisitedHistory(String url, boolean isReload) {
                // Do nothing
            }
        });

        // A null or empty URL never reaches the WebView: failure is broadcast with a reason map
        // and the activity finishes, though the rest of initView still runs.
        if (!TextUtils.isEmpty(currentUrl)) {
            loadWebView();
        } else {
            // 链接为空时通知认证失败并关闭页面
            SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName()).sendBroadcast(ACTION_WEB_AUTH_FAILED, Collections.singletonMap("reason", "web authorization url is empty."));
            finish();
        }

        // Pads the root by the insets WindowInsetsCompat reports, plus an extra margin chosen by
        // the orientation at each dispatch. setPadding takes left, top, right, bottom, so
        // landscape adds the 35.0F-based size to left and right, and portrait adds the 5.0F-based
        // size to top and bottom.
        ViewCompat.setOnApplyWindowInsetsListener(llRootContainer, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    llRootContainer.setPadding(
                            systemInsets.left + getLandscapePaddingSize(),
                            systemInsets.top,
                            systemInsets.right + getLandscapePaddingSize(),
                            systemInsets.bottom
                    );
                } else {
                    llRootContainer.setPadding(
                            systemInsets.left,
                            systemInsets.top + getPortraitPaddingSize(),
                            systemInsets.right,
                            systemInsets.bottom + getPortraitPaddingSize()
                    );
                }

                // The insets are returned as received, so dispatch carries on to child views.
                return insets;
            }
        });
    }


    /**
     * Retries the same currentUrl: shows the loading toast, hides the overlay and reloads; a new
     * failure calls showErrorView and brings the overlay back.
     */
    protected void onClickErrorViewToRefresh(){
        TDSToastManager.instance().showLoading(this);
        llErrorView.setVisibility(View.GONE);
        loadWebView();
    }

    /**
     * Called for each URL TDSWebView passes to its delegate's shouldOverrideUrlLoading; the
     * subclass's boolean goes back to TDSWebView unchanged.
     */
    abstract boolean handleOverrideUrlLoading(String url);

    private void loadWebView() {
        // Loads whatever currentUrl holds; the first load only happens after initView has checked
        // it is non-empty.
        webView.loadUrl(currentUrl);
    }

    protected void showContentErrorView() {
        llErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back button, but when there is no history it ends through
        // super.onBackPressed rather than a direct finish().
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName()).sendBroadcast(ACTION_WEB_AUTH_CANCEL);
        super.onBackPressed();
    }

    /**
     * 适配 Android 13 及以上版本预测性返回手势
     */
    private void setupBackInvokeAtLeastT(){
        // Registered only on API 33 (TIRAMISU) and above, at default priority, with the same
        // go-back-else-cancel rule as the back button.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, new OnBackInvokedCallback() {
                        @Override
                        public void onBackInvoked() {
                            if (webView != null && webView.canGoBack()) {
                                webView.goBack();
                            } else {
                                SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName()).sendBroadcast(ACTION_WEB_AUTH_CANCEL);
                                finish();
                            }
                        }
                    });
        }
    }

    private void setupWindowStyle() {
        Window window = getWindow();
        if (window != null) {
            // Edge-to-edge drawing is why initView pads the root by the system insets.
            XDEdgeToEdgeUtil.INSTANCE.enableEdgeToEdge(window);

            WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, window.getDecorView());
            if (windowInsetsController != null) {
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
                windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }

            // The API-level branch picks the cutout mode; only on VANILLA_ICE_CREAM and
            // above are the attributes written back to the window with setAttributes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                if (layoutParams != null) {
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                    window.setAttributes(window.getAttributes());
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so the window settings are in place before
        // the content is laid out.
        setupWindowStyle();
        super.onCreate(savedInstanceState);
        setupBackInvokeAtLeastT();
        setContentView(AccountResources.layout.xd_tl_activity_base_authorization);

        // handleIntentExtra must run before initView, which reads currentUrl to decide between
        // loading and failing.
        handleIntentExtra();
        initView();
    }

    @Override
    protected void onDestroy() {
        // The field is nulled after destroy; every later webView use checks for null, and a back
        // event then goes straight to cancel.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
