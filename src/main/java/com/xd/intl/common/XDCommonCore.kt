/*
 * Implements the common SDK core as a single lazily created object that games call through the
 * ICommonLib interface. Initialisation runs in stages: load the config, set up IDs, logging and
 * user storage, wait for the agreement check, then start the tracking and ad helpers and any
 * optional modules whose manifest flags are set. The `initialized` flag and the weakly held
 * activity are shared by every public entry point, so `init` or `initWithConfig` must finish
 * before region lookup, captcha, store review or report will do anything. The remaining methods
 * check their inputs, open dialogs, intents or web pages, or forward tracking calls to the tracker
 * manager.
 */
package com.xd.intl.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import com.tds.common.isc.IscException
import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.base.AbstractSubscriber
import com.xd.intl.common.base.Lang
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGRegionInfo
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.callback.IExitCallback
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.common.callback.XDGCaptchaResultCallback
import com.xd.intl.common.callback.XDGInitCallback
import com.xd.intl.common.entities.UploadConfigWrapper
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.Api
import com.xd.intl.common.net.CommonApiManager
import com.xd.intl.common.net.CommonParameterManager
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver
import com.xd.intl.common.data.model.DeviceConfig
import com.xd.intl.common.data.model.DevicePreferencesConfig
import com.xd.intl.common.tracker.XDGTrackerManager
import com.xd.intl.common.tracker.ads.ADsSdkHelper
import com.xd.intl.common.tracker.aliyun.CloudLogHelper
import com.xd.intl.common.ui.CaptchaDialogFragment
import com.xd.intl.common.utils.ActivityUtils
import com.xd.intl.common.utils.AgreementManager
import com.xd.intl.common.utils.CheckClickHelper
import com.xd.intl.common.utils.CurrentSessionDataManager
import com.xd.intl.common.utils.D4MUtils
import com.xd.intl.common.utils.DeviceUtils
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.GUIDHelper
import com.xd.intl.common.utils.GoogleAdsIdUtils
import com.xd.intl.common.utils.HttpUtils
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.LocalCacheManager
import com.xd.intl.common.utils.LocationUtils
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.TapSDKHelper
import com.xd.intl.common.utils.TencentApiUtils
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDGBHelper
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.ReportDialogFragment
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.common.widget.WebViewDialogFragment
import com.xd.intl.web.WebRequest
import com.xd.intl.web.bean.WebParams
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException

/**
 * The constructor is private, so the only instance is the one in the companion `instance`. Every
 * public method works on the state of that one object.
 */
class XDCommonCore private constructor() : ICommonLib {
    /**
     * A weak reference to the activity last passed to init, so the core does not keep it alive.
     * Dialog, toast and store-review calls read it and do nothing when it has been cleared.
     */
    private var mWeakRefActivity: WeakReference<Activity>? = null
    /**
     * Set to true only at the end of a successful post-agreement init. Every failure path leaves
     * it false, so the caller can run init again.
     */
    private var initialized = false
    /**
     * Runs the first stage of init. It shows a loading indicator and loads the config
     * asynchronously, and the rest of the setup happens in that load callback.
     */
    private fun sdkInit(activity: Activity, config: XDConfig?, ctxCallback: XDGInitCallback?) {
        LifeUtil.init(activity)
        LocalCacheManager.initGameLaunchTimeFirst()
        // LifeUtil.init and the first-launch-time record above run on every call, even when init
        // is rejected here as a repeat.
        if (initialized) {
            ctxCallback?.initCallback(false, "sdk has been initialized. ")
            return
        }
        // The reference is replaced only when a different activity arrives, so calling init again
        // with the same activity keeps the existing wrapper.
        if (mWeakRefActivity?.get() != activity) {
            mWeakRefActivity = WeakReference(activity)
        }
        // Installs a process-wide RxJava error handler that logs errors instead of crashing. In
        // RxJava 2, an error with no subscriber left to receive it would otherwise go to the
        // thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler { throwable -> XDLogger.w("rx error: ${throwable.message}") }
        // show loading
        TDSToastManager.instance().showLoading(activity)
        // This lambda runs after the config manager has loaded the config. The code that depends
        // on a client ID has to stay inside it.
        XDConfigManager.getInstance().init(activity, config) {
            // hide loading
            TDSToastManager.instance().dismiss()
            val xdConfig = XDConfigManager.getInstance().xdConfig
            // A config with no client ID (null or empty) stops init here and reports failure.
            // GUID, user-store and cloud-log setup never run in that case.
            if (xdConfig == null || xdConfig.clientId.isNullOrEmpty()) {
                ctxCallback?.initCallback(
                    false,
                    "transform local config file: XDConfig.json error, please check!"
                )
                return@init
            }
            // The device GUID helper is keyed by the config's client ID, so this call must come
            // after the null and empty check above.
            GUIDHelper.init(activity.applicationContext, xdConfig.clientId)
            GlobalUserStore.init()
            CloudLogHelper.init(activity)
            // The final stage runs only when the agreement manager calls back. If it never calls
            // back, `initialized` stays false and the init callback is never called.
            AgreementManager.getInstance().checkAgreementSignedStatus(activity) {
                initAfterAgreementAgreed(activity, ctxCallback)
            }
        }
    }

    /**
     * Starts an asynchronous lookup of the Google advertising ID on the io scheduler. Both the
     * result and any error are discarded here.
     */
    private fun fetchGoogleAdsIdAsync() {
        GoogleAdsIdUtils.fetchGoogleAdsIdAsync(LifeUtil.getApp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AbstractSubscriber { adsId: String?, xdgError: XDGError? -> })
    }

    /**
     * Requests region data from the IP service. Each successful result is tagged and cached before
     * it reaches the listener. Results are delivered on the main thread through NetRespObserver.
     */
    private fun fetchIpRegionInfo(ctxCallback: OnNetReqResultListener<XDGRegionInfo>) {
        Api.getInstance().ipApiService.areaInformation
            .map { xdgRegionInfo: XDGRegionInfo ->
                xdgRegionInfo.locationInfoType = "ip"
                LocalCacheManager.saveRegionInfo(xdgRegionInfo)
                xdgRegionInfo
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(ctxCallback))
    }

    /**
     * Final init stage, run only after the agreement check calls back. The order matters: common
     * parameters and device properties are set before the other components start. Success is
     * reported to the caller before the region and push requests run in the background.
     */
    private fun initAfterAgreementAgreed(activity: Activity, ctxCallback: XDGInitCallback?) {
        fetchGoogleAdsIdAsync()
        CommonParameterManager.getInstance().initAfterAgreementAgreed()
        // 初始化云日志上报静态参数
        CloudLogHelper.initImmutableDeviceProperties()
        // init current session info
        CurrentSessionDataManager.getInstance()
            .setCurrentRegionInfo(LocationUtils.getLocalLocationParam(activity))
        // 协议同意后，更新设备偏好设置
        AgreementManager.getInstance().updateDevicePreferences()
        // 初始化其他组件
        initOtherComponent(activity)
        // 记录权限同意状态
        TencentApiUtils.setIsPermissionGranted(true)
        // The flag is set before the success callback, so code inside that callback already sees
        // the SDK as initialized.
        initialized = true
        ctxCallback?.initCallback(true, "")
        // hide loading
        TDSToastManager.instance().dismiss()
        // The config upload, IP region fetch and push-ID update all finish asynchronously, after
        // the caller has already been told that init succeeded.
        uploadCurrentConfigParams()
        // IP 定位信息
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            // Only non-CN region types query the IP service. On success the result replaces the
            // local-location region set earlier in this method.
            fetchIpRegionInfo(object : OnNetReqResultListener<XDGRegionInfo> {
                override fun onSuccess(result: XDGRegionInfo) {
                    CurrentSessionDataManager.getInstance().setCurrentRegionInfo(result)
                }

                override fun onFailure(errorCode: Int, error: XDGError) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("fetchIpRegionInfo error:" + error.message)
                    }
                    // 本地缓存, 如果有的话
                    val cacheBeans = LocalCacheManager.getRegionInfoCache()
                    if (cacheBeans != null) {
                        CurrentSessionDataManager.getInstance().setCurrentRegionInfo(cacheBeans)
                    }
                }
            })
        }
        // This call only does something if a push module was registered by initXDModuleLib.
        // Otherwise the service call fails and the failure is just logged.
        updateDeviceReferenceOnFetchPushId(activity)
    }

    /**
     * 初始化模块
     */
    private fun initModule(context: Activity, loaderClazz: String, iscName: String, method: String) {
        try {
            // Loads the loader class by name and registers it, then calls the named method with
            // the activity. The call fails with ClassNotFoundException when the module's class is
            // not on the classpath.
            IscServiceManager.register(Class.forName(loaderClazz))
            IscServiceManager.service(iscName).method(method)
                .call(context)
            XDLogger.i("init $iscName success")
        } catch (e: ClassNotFoundException) {
            XDLogger.w("init $iscName failed:  ${e.message}")
        } catch (e: IscException) {
            XDLogger.w("init $iscName failed:  ${e.message}")
        }
    }

    /**
     * 其他需要初始化的组件
     */
    private fun initOtherComponent(context: Activity) {
        // 初始化广告 SDK
        ADsSdkHelper.initADsSDK(context)
        // The ad SDK and the XDGB helper are started before the channel is read below, because the
        // channel comes partly from the ad SDK.
        XDGBHelper.instance.onCreate(context.applicationContext)
        val xdConfig = XDConfigManager.getInstance().xdConfig
        val tapSdkConfig = xdConfig?.tapSdkConfig
        // 补充额外 DeviceLoginProperties
        try {
            // Stores the ad SDK click ID under "device_id6" in the login properties. This has to
            // happen before the Tap SDK is initialised with this config. A failure here is logged
            // and init carries on.
            tapSdkConfig?.tapDBConfig?.deviceLoginProperties = JSONObject()
                .put("device_id6", ADsSdkHelper.getClickId(context))
        } catch (e: Exception) {
            XDLogger.w("set deviceLoginProperties error: ${e.message}")
        }
        // 获取渠道 channel：优先广告 SDK 的渠道，其次 TapDB 配置的渠道
        val channel: String = ADsSdkHelper.getChannelName(context).takeIf { !TextUtils.isEmpty(it) }
            ?: tapSdkConfig?.tapDBConfig?.channel.orEmpty()
        // The channel is the ad SDK's channel unless that is empty; otherwise it is the TapDB
        // channel, or "" when neither exists. For example, an ad channel of "" and a TapDB channel
        // of "store_a" gives "store_a". The same channel goes to both XDGB and the Tap SDK.
        XDGBHelper.instance.init(context, channel)
        // 初始化 Tap SDK
        TapSDKHelper.initTapSDK(context, tapSdkConfig, channel)
        // 初始化 TrackerManager
        XDGTrackerManager.getInstance().init()
        // Optional modules are started last, after tracking is ready.
        initXDModuleLib(context)
    }

    /**
     * Reads the app's manifest meta-data and starts each optional module whose loader flag is
     * true. Any exception, such as a missing package, is caught once around the whole block.
     */
    private fun initXDModuleLib(context: Activity) {
        try {
            val application = context.application
            val pm = application.packageManager
            // Each null check ends the method quietly, and no module is started.
            if (pm != null) {
                val appInfo =
                    pm.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                if (appInfo != null) {
                    val metaData = appInfo.metaData
                    if (metaData != null) {  // 海外账户
                        // Bundle.getBoolean returns false for a key that is absent, so a module
                        // starts only when its manifest meta-data is explicitly true. Each module
                        // is started on its own and they do not depend on each other.
                        if (metaData.getBoolean(Module.Account.moduleLoaderName)) {
                            initModule(
                                context,
                                "com.xd.intl.account.IscXDAccountService",
                                "XDAccount",
                                "init"
                            )
                        }
                        // 海外支付
                        if (metaData.getBoolean(Module.Payment.moduleLoaderName)) {
                            initModule(
                                context,
                                "com.xd.intl.payment.IscXDPaymentService",
                                "XDPayment",
                                "init"
                            )
                        }
                        // 海外三方登录
                        if (metaData.getBoolean(Module.ThirdLogin.moduleLoaderName)) {
                            initModule(
                                context,
                                "com.xd.third.login.isc.IscThirdLoginService",
                                "XDThirdLogin",
                                "init"
                            )
                        }
                        // 国内三方登录
                        if (metaData.getBoolean(Module.ThirdLoginCN.moduleLoaderName)) {
                            initModule(
                                context,
                                "com.xd.third.logincn.isc.IscThirdLoginCNService",
                                "XDThirdLoginCN",
                                "init"
                            )
                        }
                        // 三方追踪上报
                        if (metaData.getBoolean(Module.ThirdTrack.moduleLoaderName)) {
                            initModule(
                                context,
                                "com.xd.third.track.isc.IscThirdTrackService",
                                "XDThirdTrack",
                                "init"
                            )
                        }
                        // 国内分享
                        if (metaData.getBoolean(Module.CNShare.moduleLoaderName)) {
                            initModule(
                                context,
                                "com.xd.share.cn.isc.IscXDShareService",
                                "XDShare",
                                "init"
                            )
                        }
                        // 消息推送
                        if (metaData.getBoolean(Module.Push.moduleLoaderName)) {
                            initModule(
                                context,
                                "com.xd.sdk.push.isc.IscPushService",
                                "XDPush",
                                "init"
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            XDLogger.w("initXDModuleLib error: ${e.message}")
        }
    }

    /**
     * 获取 push id 后更新设备偏好设置
     */
    private fun updateDeviceReferenceOnFetchPushId(context: Context) {
        runCatching {
            // The cast assumes the push module returns a Single. A missing module or a different
            // return type lands in onFailure, getOrNull yields null, and nothing is subscribed.
            IscServiceManager.service("XDPush").method("registerPush").call(context) as Single<String?>
        }.onFailure {
            XDLogger.w("get push id failed: ${it.message}")
        }.getOrNull()?.subscribe(
            { id ->
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("updateDeviceReferenceOnFetch pushId: $id")
                }
                // An empty or null push ID is logged and skipped, so the server never receives a
                // blank ID.
                if (id.isNullOrEmpty()) {
                    XDLogger.w("updateDeviceReference failed id is null or empty")
                    return@subscribe
                }
                // Only the push provider label and the ID are filled in; every other field is
                // null. The label is "ALI" for the CN region type and "FIREBASE" otherwise.
                val service = CommonApiManager.updateDevicePreferences(
                    DevicePreferencesConfig(
                        null,
                        DeviceConfig(
                            null, null, null,
                            if (XDConfigManager.getInstance().isRegionTypeCN) "ALI" else "FIREBASE",
                            id
                        )
                    )
                )
                // Sends the device preferences on the io scheduler and logs the result on the main
                // thread. Nothing is retried.
                service
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetworkObserver<Unit>() {
                        override fun onRequestSuccess(data: Unit) {
                            XDLogger.i("updateDeviceReferenceOnFetch success")
                        }

                        override fun onRequestFailure(error: NetworkError) {
                            XDLogger.w("updateDeviceReferenceOnFetch error: ${error.detailMsg}")
                        }
                    })
            }
        ) { t ->
            XDLogger.w("get push id failed: ${t.message}")
        }
    }

    // 上传配置参数
    private fun uploadCurrentConfigParams() {
        // This runs only when the D4M config-upload switch is on and a config is loaded; otherwise
        // it returns silently.
        if (!D4MUtils.configUploadEnable) return
        val config = XDConfigManager.getInstance().xdConfig ?: return
        Api.getInstance().commonApiService
            .uploadConfig(UploadConfigWrapper(config))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<Any> {
                override fun onSuccess(result: Any) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("uploadCurrentConfigParams 参数上报成功")
                    }
                    // The switch is checked again when the result arrives. The toast is shown only
                    // if the activity is still held.
                    if (D4MUtils.configUploadEnable) mWeakRefActivity?.get()?.let {
                        ToastUtils.showShort(
                            it,
                            "参数上报成功"
                        )
                    }
                }

                override fun onFailure(errorCode: Int, error: XDGError) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("uploadCurrentConfigParams 参数上报失败：" + error.message)
                    }
                    if (D4MUtils.configUploadEnable) mWeakRefActivity?.get()?.let {
                        ToastUtils.showShort(
                            it,
                            "参数上报失败"
                        )
                    }
                }
            }))
    }

    /**
     * Returns the flag and logs a warning when it is false. Many public methods use this as their
     * guard, so calling them before init produces this warning.
     */
    override fun isInitialized(): Boolean {
        if (!initialized) {
            XDLogger.w("SDK is not initialized")
        }
        return initialized
    }

    /**
     * Same as initWithConfig with a null config; XDConfigManager receives null and decides what
     * config to load.
     */
    override fun init(context: Activity?, ctxCallback: XDGInitCallback?) {
        initWithConfig(context, null, ctxCallback)
    }

    override fun initWithConfig(
        context: Activity?,
        config: XDConfig?,
        ctxCallback: XDGInitCallback?
    ) {
        // A null activity fails at once through the callback. sdkInit and its double-init check
        // are never reached.
        if (context == null) {
            ctxCallback?.initCallback(false, "param: activity can't be null")
            return
        }
        sdkInit(context, config, ctxCallback)
    }

    /**
     * Returns nothing, not even a callback, when the SDK is not initialized or the callback is
     * null. Otherwise the callback always gets a region and a null error.
     */
    override fun getRegionInfo(ctxCallback: Callback<XDGRegionInfo>?) {
        if (!isInitialized()) return
        if (ctxCallback == null) return
        // Offline, the cached IP region is returned if there is one; otherwise a region built from
        // the local location parameters.
        if (!NetworkUtils.isNetworkAvailable(LifeUtil.getApp())) {
            // 返回本地缓存
            val cacheBeans = LocalCacheManager.getRegionInfoCache() ?: LocationUtils.getLocalLocationParam(
                LifeUtil.getApp()
            )
            ctxCallback.onCallback(cacheBeans, null)
            return
        }
        // A successful fetch also refreshes the cache through fetchIpRegionInfo's map step.
        fetchIpRegionInfo(object : OnNetReqResultListener<XDGRegionInfo> {
            override fun onSuccess(result: XDGRegionInfo) {
                ctxCallback.onCallback(result, null)
            }

            // A failed request is not passed on as an error. The caller gets the same
            // cache-or-local-location fallback as when offline, still with a null error.
            override fun onFailure(errorCode: Int, error: XDGError) {
                // 返回本地缓存
                val cacheBeans = LocalCacheManager.getRegionInfoCache() ?: LocationUtils.getLocalLocationParam(
                    LifeUtil.getApp()
                )
                ctxCallback.onCallback(cacheBeans, null)
            }
        })
    }

    /**
     * Shows the captcha dialog and maps its outcome onto the callback. Error codes: 60002 when not
     * initialized, 60020 for a null activity, 60010 when the user cancels, and 60001 for any other
     * failure.
     */
    override fun validateWithCaptcha(
        activity: Activity?,
        scene: String?,
        ctxCallback: XDGCaptchaResultCallback?
    ) {
        // A click that is too fast is dropped without calling the callback.
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        if (!isInitialized()) {
            ctxCallback?.onResult("", XDGError(60002, "SDK has not been initialized yet. Please initialize it first."))
            return
        }
        if (activity == null) {
            XDLogger.e("validate with captcha error: param: activity can't be null")
            ctxCallback?.onResult("", XDGError(60020, "param: activity can't be null"))
            return
        }
        // A null scene becomes "" before it is passed to the dialog.
        val captchaDialogFragment = CaptchaDialogFragment.newInstance(
            scene ?: "", object : CaptchaDialogFragment.ICaptchaResultListener {
                override fun onCaptchaResult(it: Result<String>) {
                    // A successful result passes the ticket with no error.
                    if (it.isSuccess) { // success
                        val ticketId = it.getOrThrow()
                        XDLogger.i("validate with captcha success")
                        ctxCallback?.onResult(ticketId, null)
                    }
                    if (it.isFailure) {
                        // For a failed Result, exceptionOrNull is never null, so `!!` cannot
                        // throw. A CancellationException means the user closed the dialog.
                        val throwable = it.exceptionOrNull()!!
                        XDLogger.e("validate with captcha error: ${throwable.message}")
                        // fail
                        if (throwable is CancellationException) {
                            // user closed the dialog
                            ctxCallback?.onResult("", XDGError(60010, "User cancelled"))
                        } else {
                            ctxCallback?.onResult("", XDGError(60001, throwable.message))
                        }
                    }
                }
            })
        // The dialog is shown only when the activity's fragment manager is non-null.
        if (!captchaDialogFragment.isAdded) {
            activity.fragmentManager?.let {
                captchaDialogFragment.show(it, "CaptchaDialogFragment")
            }
        }
    }

    override fun trackEvent(eventName: String?, params: Map<String, Any>) {
        XDGTrackerManager.getInstance().trackEvent(eventName, params)
    }

    override fun trackEvent(eventName: String?) {
        XDGTrackerManager.getInstance().trackEvent(eventName)
    }

    /**
     * The tracker takes these arguments in a different order: roleId, roleName, serverId,
     * roleLevel.
     */
    override fun trackRole(serverId: String?, roleId: String?, roleName: String?, roleLevel: Int) {
        XDGTrackerManager.getInstance().trackUser(roleId, roleName, serverId, roleLevel)
    }

    override fun trackAchievement() {
        XDGTrackerManager.getInstance().trackAchievement()
    }

    override fun trackUser(userId: String?) {
        XDGTrackerManager.getInstance().trackUser(userId)
    }

    override fun trackUser() {
        XDGTrackerManager.getInstance().trackUser()
    }

    override fun setAFCustomerId(id: String?) {
        XDGTrackerManager.getInstance().setAFCustomerId(id)
    }

    override fun eventCompletedTutorial() {
        XDGTrackerManager.getInstance().eventCompletedTutorial()
    }

    override fun eventCreateRole() {
        XDGTrackerManager.getInstance().eventCreateRole()
    }

    /**
     * Sets the SDK's resource language, then passes the same language code to the Tap SDK, so the
     * two stay in step.
     */
    override fun setLanguage(language: Int) {
        Res.init(language)
        // 更新 TapSDK 语言
        TapSDKHelper.setupTapSDKLanguage(language)
    }

    /**
     * The exit callback is stored in the agreement manager, which owns it from then on.
     */
    override fun setExitHandler(exitCallback: IExitCallback?) {
        AgreementManager.getInstance().setExitCallback(exitCallback)
    }

    /**
     * This does not require init. It opens only if an activity from an earlier init call is still
     * held.
     */
    override fun showDetailAgreement(agreementUrl: String?) {
        if (CheckClickHelper.antiShakeClickWithTips()) return
        if (agreementUrl.isNullOrEmpty()) {
            XDLogger.e("can't open detail agreement, agreementBean is null or agreement url is empty, please check!")
            return
        }
        // The title is "" and the dialog shows only the agreement URL.
        val webDialog = WebViewDialogFragment.newInstance("", agreementUrl)
        if (!webDialog.isAdded) {
            mWeakRefActivity?.get()?.fragmentManager?.let {
                webDialog.show(it, WebViewDialogFragment.TAG)
            }
        }
    }

    override fun storeReview() {
        if (CheckClickHelper.antiShakeClickWithTips()) return
        if (!isInitialized()) return
        // Both store intents below need a live activity. The check stops the method when the
        // activity has been cleared or is finishing.
        if (ActivityUtils.isActivityNotAlive(mWeakRefActivity?.get())) {
            XDLogger.w("storeReview error: activity is not alive")
            return
        }

        try {
            // 跳转到 Google Play 应用详情页
            val uri = Uri.parse("market://details?id=" + LifeUtil.getApp().packageName)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // 指定 Google Play 的 packageName 为 com.android.vending
            intent.setPackage("com.android.vending")
            mWeakRefActivity?.get()?.startActivity(intent)
            return
        } catch (e: Exception) {
            XDLogger.w("storeReview error: ${e.message}")
        } catch (err: Error) {
            XDLogger.w("storeReview error: ${err.message}")
        }

        // The fallback opens the same listing as an https URL in any app that can view it. A
        // failure here is only logged.
        try {
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=" + LifeUtil.getApp().packageName)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            mWeakRefActivity?.get()?.startActivity(intent)
        } catch (e: Exception) {
            XDLogger.w("storeReview error: ${e.message}")
        } catch (err: Error) {
            XDLogger.w("storeReview error: ${err.message}")
        }
    }

    /**
     * Builds the report URL from the configured report address and opens it in a dialog. It needs
     * a loaded config but does not check the init flag.
     */
    override fun report(serverId: String?, roleId: String?, roleName: String?) {
        if (CheckClickHelper.antiShakeClickWithTips()) return
        val xdConfig = XDConfigManager.getInstance().xdConfig
        if (xdConfig == null) {
            XDLogger.e("Open report error: XDConfig is null")
            return
        }
        val reportUrl = xdConfig.reportUrl
        if (reportUrl.isNullOrEmpty()) {
            XDLogger.e("Open report error: reportUrl is null or empty")
            return
        }
        // The URL is parsed again from the config manager, and a failed parse ends the method with
        // an error log.
        val uri: Uri? = try {
            Uri.parse(XDConfigManager.getInstance().xdConfig?.reportUrl)
        } catch (e: Exception) {
            XDLogger.e("report error: ${e.message}")
            null
        }
        if (uri == null) {
            XDLogger.e("Open report error: can't transform report url")
            return
        }
        // 基本参数
        val params: MutableMap<String?, String?> = HashMap()
        // Each optional value is added only when it is non-null. The region is also skipped when
        // it is empty.
        xdConfig.clientId?.let { params["client_id"] = it }
        serverId?.let { params["server_id"] = it }
        roleId?.let { params["role_id"] = it }
        roleName?.let { params["role_name"] = it }
        XDConfigManager.getInstance().countryOrRegion?.takeIf { it.isNotEmpty() }?.let {
            params["region"] = it
        }

        // 用户信息，若用户未进行登录操作，则 user_id 为空，需要允许为空
        GlobalUserStore.currentAccessToken?.let {
            params["access_token"] = it.kid
        }
        // user_id is always present, as "" when no one is logged in. access_token is added only
        // when a token exists.
        params["user_id"] = GlobalUserStore.currentXDUser?.id.orEmpty()
        // sdk 版本
        params["sdk_ver"] = "6.28.3"
        // sdk 语言
        params["sdk_lang"] = Lang.langToSimpleLocal(Res.lang)
        // app 版本
        params["app_ver"] = DeviceUtils.getPackageVersion(LifeUtil.getApp())
        params["app_ver_code"] = DeviceUtils.getPackageVersionCode(LifeUtil.getApp()).toString()
        // 设备信息
        params["res"] = DeviceUtils.getScreenResolution(LifeUtil.getApp())
        params["cpu"] = DeviceUtils.getCpuInfo()
        params["mem"] = DeviceUtils.getTotalRAM()
        // Device fields are collected here, but the filter below drops every one the report URL
        // does not ask for.
        params["pt"] = "Android"
        params["os"] = DeviceUtils.getOSVersion()
        params["brand"] = DeviceUtils.getDeviceName()
        params["mod"] = Build.MODEL
        // 游戏信息
        params["game_name"] = xdConfig.gameName ?: ""

        // 只保留报告地址中已有的参数；若 queryParameterNames 不允许修改则不处理
        try {
            val keys = uri.queryParameterNames
            val iterator: MutableIterator<MutableMap.MutableEntry<String?, String?>> = params.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (!keys.contains(entry.key)) {
                    iterator.remove()
                }
            }
        } catch (ignore: UnsupportedOperationException) {
            XDLogger.w("check report queries error: ${ignore.message}")
        }
        // The base is rebuilt from the scheme, authority and path only, so the original query is
        // dropped and the filtered parameters are passed to HttpUtils.buildUri instead.
        val urlFull: Uri = HttpUtils.buildUri(
            Uri.Builder()
                .scheme(uri.scheme)
                .authority(uri.authority)
                .path(uri.path)
                .build(), params
        )
        XDLogger.i("report url: $urlFull")
        // The dialog title comes from the "tds_custom_service" string resource. The dialog is
        // shown only if the activity is still held.
        val webDialog =
            ReportDialogFragment.newInstance(Res.getStringValue(mWeakRefActivity?.get(), "tds_custom_service"), urlFull.toString())
        if (!webDialog.isAdded) {
            mWeakRefActivity?.get()?.fragmentManager?.let {
                webDialog.show(it, WebViewDialogFragment.TAG)
            }
        }
    }

    /**
     * Checks the inputs, then hands the activity and URL to the web module. A null or finishing
     * activity returns without a callback. An empty URL calls onAction(0, null).
     */
    override fun openWebPage(activity: Activity?, url: String?, ctxCallback: WebActionCallback?) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        if (activity == null || activity.isFinishing) {
            XDLogger.e("open web page error: activity is null or finishing")
            return
        }
        if (url.isNullOrEmpty()) {
            XDLogger.e("open web page error: url is null or empty")
            ctxCallback?.onAction(0, null)
            return
        }
        WebRequest.openWebPage(WebParams.newBuilder().activity(activity).url(url).build(), ctxCallback)
    }

    /**
     * Uses the same guards as openWebPage but has no callback, so every rejected call is only
     * logged.
     */
    override fun preloadWebPage(activity: Activity?, url: String?) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        if (activity == null || activity.isFinishing) {
            XDLogger.e("can't preloadWebPage: activity is null or finishing")
            return
        }
        if (url.isNullOrEmpty()) {
            XDLogger.e("preloadWebPage error: url is null or empty")
            return
        }
        WebRequest.preloadWebPage(WebParams.newBuilder().activity(activity).url(url).build())
    }

    /**
     * Each object holds the manifest meta-data key that turns a module on. initXDModuleLib reads
     * these keys with getBoolean.
     */
    abstract class Module private constructor(val moduleLoaderName: String) {
        object Account : Module("com.xd.intl.account.loader")
        object Payment : Module("com.xd.intl.payment.loader")
        object ThirdLogin : Module("com.xd.third.login.loader")
        object ThirdTrack : Module("com.xd.third.track.loader")
        object GlobalShare : Module("com.xd.share.loader")
        object ThirdLoginCN : Module("com.xd.third.logincn.loader")
        object CNShare : Module("com.xd.share.cn.loader")
        object Push : Module("com.xd.sdk.push.loader")
    }

    companion object {
        /**
         * Created on first access under a lock, so concurrent first calls still get a single core
         * instance.
         */
        val instance: XDCommonCore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            XDCommonCore()
        }
    }
}
