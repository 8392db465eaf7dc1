/*
 * Wraps the Play Billing client in RxJava streams. Every query, purchase launch, acknowledge and
 * consume subscribes to the shared connection Flowable and uses only the first client it emits.
 * Each library callback becomes a Single that succeeds on an OK code and fails with a
 * PayFlowException on any other code. Purchase results from onPurchasesUpdated go to a
 * PublishSubject that the caller passes to init, so init must run before a purchase for its result
 * to be delivered. Acknowledge and consume requests go through a second subject and run on a
 * dedicated single-thread scheduler, with each outcome reported to PaymentLogger.
 */
package com.xd.intl.payment.wallet

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.xd.intl.common.base.AbstractSubscriber
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.tracker.aliyun.PaymentLogger
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.payment.entities.GoogleProductDetails
import com.xd.intl.payment.entities.GoogleProductWrapper
import com.xd.intl.payment.entities.GoogleProductWrapper.ProductDetailsWrapper
import com.xd.intl.payment.entities.GoogleProductWrapper.SkuDetailsWrapper
import com.xd.intl.payment.entities.PayResult
import com.xd.intl.payment.entities.PurchaseDetails
import com.xd.intl.payment.entities.PurchaseUpdateResult
import com.xd.intl.payment.entities.PurchasesResultWrapper
import com.xd.intl.payment.exceptions.PayFlowException
import com.xd.intl.payment.models.ConsumePurchaseAction
import com.xd.intl.payment.models.ConsumePurchaseParams
import com.xd.intl.payment.wallet.flow.BillingClientFactory
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * GoogleBillingPay执行类
 */
internal class GoogleBillingPayImpl : IBillingPay, PurchasesUpdatedListener {

    /**
     * Target for purchase outcomes. It stays null until init is called, and while it is null the
     * safe calls in onPurchasesUpdated drop every result.
     */
    private var updateSubject: PublishSubject<PurchaseUpdateResult>? = null
    /**
     * Queue of acknowledge/consume requests, created on first access. It is a PublishSubject and
     * does not replay, so an item pushed before listen2AcknowledgeAndConsumePurchase subscribes is
     * never processed.
     */
    internal val acknowledgeAndConsumeSubject: PublishSubject<ConsumePurchaseAction> by lazy {
        PublishSubject.create<ConsumePurchaseAction>()
    }

    /** ack 和 consume 独立的线程 */
    private val singleThreadScheduler: Scheduler = Schedulers.from(Executors.newSingleThreadExecutor())
    /**
     * Built once in init and returned as-is by connect(), so every operation in this class
     * subscribes to this same stream from the factory.
     */
    private val connectionFlowable: Flowable<BillingClient>
    /**
     * Holds only the most recent acknowledge/consume subscription. Each new request overwrites it,
     * so a disconnect can dispose only the latest chain.
     */
    private var acknowledgeOrConsumeDisposable: Disposable? = null

    /**
     * Completable.complete() observed on the main thread makes the factory Flowable get subscribed
     * from the main thread, as the comment below requires for connecting.
     */
    init {
        // 主线程 connect
        connectionFlowable = Completable.complete().observeOn(AndroidSchedulers.mainThread())
            .andThen(
                BillingClientFactory(LifeUtil.getApp().applicationContext).createBillingFlowable(
                    this,
                    object : IBillingServiceConnectionStateListener {

                        // Setup completion triggers no action in this class.
                        override fun onBillingSetupFinished() {
                        }

                        override fun onBillingServiceDisconnected() {
                            // Cancels the latest acknowledge/consume chain, including a delay that
                            // is still pending. Earlier chains are no longer referenced and are
                            // not disposed here.
                            acknowledgeOrConsumeDisposable?.dispose()
                        }
                    },
                ),
            )
    }

    /**
     * Returns the shared stream without subscribing to it. Callers apply firstOrError, so each
     * operation ends after the first client is emitted.
     */
    override fun connect(): Flowable<BillingClient> {
        return connectionFlowable
    }

    /**
     * Called by the billing library with the result of a purchase flow. The response code picks a
     * Canceled, Success or Failed event for updateSubject, and the purchases are always logged.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {
        XDLogger.i("----- onPurchaseUpdated call ------")
        val code = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        when (code) {
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                XDLogger.i("------ purchase user canceled ------")
                list?.forEach {
                    XDLogger.i("purchase user other:[${it}]")
                }
                // Cancel emits exactly one Canceled event, however many purchases the list holds.
                updateSubject?.onNext(PurchaseUpdateResult.Canceled(code))
            }

            BillingClient.BillingResponseCode.OK -> {
                XDLogger.i("------ purchase success ------")
                list?.forEach {
                    XDLogger.i("purchase success:[${it}]")
                    // OK emits one Success per purchase. A callback with two purchases gives two
                    // events, and OK with a null or empty list emits nothing at all.
                    updateSubject?.onNext(PurchaseUpdateResult.Success(code, it))
                }
            }

            else -> {
                XDLogger.i("------ handle any other error codes ------${debugMessage}, code:$code")
                list?.forEach {
                    XDLogger.i("purchase user other:[${it}]")
                }
                // Every other code emits a single Failed event that carries the code and the debug
                // message, whatever the list holds.
                updateSubject?.onNext(PurchaseUpdateResult.Failed(code, debugMessage))
            }
        }
    }

    /**
     * Call this before any purchase or acknowledgeOrConsumePurchase. It stores the result subject
     * and subscribes the processor to the request queue. Each call adds another subscriber to that
     * queue.
     */
    fun init(purchaseUpdateResultPublishSubject: PublishSubject<PurchaseUpdateResult>) {
        updateSubject = purchaseUpdateResultPublishSubject
        listen2AcknowledgeAndConsumePurchase()
    }

    /**
     * Resolves one id to a GoogleProductDetails by querying a one-item list and building from the
     * first entry of whichever wrapper type comes back.
     */
    override fun queryWithProduct(skuId: String?): Single<GoogleProductDetails> {
        // A null or "" id skips the query entirely and returns the 9999 error below.
        return skuId.takeUnless { it.isNullOrEmpty() }?.let { sku ->
            queryWithProducts(listOf(sku)).flatMap {
                // This first when handles only ProductDetailsWrapper. Anything else yields null,
                // and the elvis then tries the SkuDetailsWrapper branch.
                when (it) {
                    is ProductDetailsWrapper -> {
                        if (it.list.isNotEmpty()) {
                            Single.just(
                                GoogleProductDetails.newBuilder(it.list[0])
                                    .build(),
                            )
                        } else {
                            null
                        }
                    }
                    else -> {
                        null
                    }
                } ?: when (it) {
                    is SkuDetailsWrapper -> {
                        // A wrapper of either type with an empty list falls through both whens to
                        // the final error. For example, querying "a" with no match fails with a
                        // message that names "a".
                        if (it.list.isNotEmpty()) {
                            Single.just(
                                GoogleProductDetails.newBuilder(it.list[0])
                                    .build(),
                            )
                        } else {
                            null
                        }
                    }
                    else -> {
                        null
                    }
                } ?: "query by product id: $skuId find empty ProductDetails or SkuDetails, please check!".let { message ->
                    XDLogger.e(message)
                    // The error is returned from inside flatMap, so the caller sees a failed
                    // Single rather than an exception.
                    Single.error<GoogleProductDetails>(
                        XDGError(
                            9999,
                            message,
                        ),
                    )
                }
            }
        } ?: Single.error<GoogleProductDetails>(
            XDGError(
                9999,
                "queryWithProduct param: 'skuId' is null or empty, please check.",
            ),
        )
    }

    /**
     * Queries the details of in-app products for every id in one call. The wrapper type of the
     * result depends on the support check made on the connected client.
     */
    override fun queryWithProducts(skuIds: List<String>?): Single<GoogleProductWrapper> {
        // A null or empty list returns the 9999 error without connecting. Otherwise firstOrError
        // limits the work to the first client, so the Single ends after one query.
        return skuIds.takeUnless { it.isNullOrEmpty() }?.let { skuIds ->
            connect().flatMapSingle { client ->
                Single.create<GoogleProductWrapper> { emitter ->
                    val supportProductDetails: BillingResult = client.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
                    // The support-check code picks the API. FEATURE_NOT_SUPPORTED routes to the
                    // SkuDetails query, and every other code, including failure codes, routes to the
                    // ProductDetails query.
                    when (supportProductDetails.responseCode) {
                        BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                            // 设备不支持 ProductDetails 时改用 SkuDetails 查询
                            val params = SkuDetailsParams.newBuilder().setSkusList(skuIds).setType(BillingClient.SkuType.INAPP).build()
                            // The callback can arrive after the downstream has been disposed. In
                            // that case it only logs and emits nothing.
                            client.querySkuDetailsAsync(params) { billingResult, skuDetailsList: List<SkuDetails>? ->
                                if (emitter.isDisposed) {
                                    XDLogger.w(
                                        "querySkuDetailsAsync task has disposed",
                                    )
                                } else {
                                    when {
                                        billingResult.isSuccessResult() -> {
                                            XDLogger.i(
                                                "querySkuDetailsAsync onSkuDetailsResponse success: " +
                                                    "size -> ${skuDetailsList?.size ?: -1}",
                                            )
                                            // A null list on success becomes an empty
                                            // SkuDetailsWrapper, which queryWithProduct then
                                            // reports as not found.
                                            emitter.onSuccess(
                                                SkuDetailsWrapper(skuDetailsList ?: emptyList()),
                                            )
                                        }

                                        else -> {
                                            XDLogger.e(
                                                "querySkuDetailsAsync onSkuDetailsResponse " +
                                                    "failed: code=${billingResult.responseCode}, " +
                                                    "debugMsg=${billingResult.debugMessage}",
                                            )
                                            // A non-OK code becomes a PayFlowException with the
                                            // library's code and debug message.
                                            emitter.onError(exceptionFromResult(billingResult))
                                        }
                                    }
                                }
                            }
                        }
                        else -> {
                            // One Product entry is built per id, all of type "inapp", in the order
                            // of skuIds, with capacity sized to the list.
                            val productIdList: MutableList<QueryProductDetailsParams.Product> =
                                ArrayList(skuIds.size)
                            for (productId in skuIds) {
                                productIdList.add(
                                    QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(productId)
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build(),
                                )
                            }
                            val params: QueryProductDetailsParams =
                                QueryProductDetailsParams.newBuilder().setProductList(productIdList).build()
                            client.queryProductDetailsAsync(
                                params,
                            ) { billingResult: BillingResult,
                                productDetailsList: List<ProductDetails>,
                                ->
                                if (emitter.isDisposed) {
                                    XDLogger.w(
                                        "queryProductDetailsAsync task has disposed",
                                    )
                                } else if (!billingResult.isSuccessResult()) {
                                    XDLogger.e(
                                        "queryProductDetailsAsync onProductDetailsResponse " +
                                            "failed: code=${billingResult.responseCode}, debugMsg=${billingResult.debugMessage}",
                                    )
                                    // Same error mapping as the SkuDetails path, so callers see
                                    // one exception type whichever API ran.
                                    emitter.onError(exceptionFromResult(billingResult))
                                } else {
                                    XDLogger.i(
                                        "queryProductDetailsAsync onProductDetailsResponse " +
                                            "success: size -> ${productDetailsList.size}",
                                    )
                                    emitter.onSuccess(
                                        ProductDetailsWrapper(productDetailsList),
                                    )
                                }
                            }
                        }
                    }
                }
            }.firstOrError()
        } ?: Single.error<GoogleProductWrapper>(
            XDGError(
                9999,
                "queryWithProducts param: 'skuIds' is null or empty, please check.",
            ),
        )
    }

    /**
     * Lists owned purchases of the given product type. A null or empty type returns the 9999 error
     * without connecting, and success yields the billing result together with the purchase list.
     */
    override fun queryPurchases(type: String?): Single<PurchasesResultWrapper> {
        return type.takeUnless { it.isNullOrEmpty() }
            ?.let { skuType ->
                connect().flatMapSingle { billingClient ->
                    Single.create<PurchasesResultWrapper> { emitter ->
                        billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                .setProductType(skuType)
                                .build(),
                        ) { billingResult, purchaseList ->
                            if (emitter.isDisposed) {
                                XDLogger.w("queryPurchases task has disposed")
                            } else if (!billingResult.isSuccessResult()) {
                                XDLogger.e(
                                    "queryPurchasesAsync onQueryPurchasesResponse failed: " +
                                        "code=${billingResult.responseCode}, debugMsg=${billingResult.debugMessage}",
                                )
                                emitter.onError(exceptionFromResult(billingResult))
                            } else {
                                XDLogger.i(
                                    "queryPurchasesAsync onQueryPurchasesResponse success" +
                                        ", purchase size: ${purchaseList.size}",
                                )
                                emitter.onSuccess(
                                    PurchasesResultWrapper(billingResult, purchaseList),
                                )
                            }
                        }
                    }
                }.firstOrError()
            } ?: Single.error<PurchasesResultWrapper>(
            XDGError(
                9999,
                "queryPurchases param: 'skuType' " + "is null oe empty, please check",
            ),
        )
    }

    /**
     * Google 恢复已经成功购买但是没有发货的订单
     */
    override fun queryRestoredPurchases(): Single<List<PurchaseDetails>> {
        // Restoring covers only the INAPP type. The whole result wrapper is passed to
        // restoredPurchasesMapper, which turns it into the returned list.
        return queryPurchases(BillingClient.SkuType.INAPP).map { restorePurchasesResultWrapper ->
            com.xd.intl.payment.wallet.restoredPurchasesMapper(restorePurchasesResultWrapper)
        }
    }

    /**
     * Starts the purchase screen on the first connected client. Only a non-OK launch result ends
     * this Single, as an error; on OK nothing is emitted here, and the purchase outcome arrives
     * through onPurchasesUpdated and updateSubject.
     */
    override fun launchBillingFlow(
        activity: Activity,
        params: BillingFlowParams,
    ): Single<PayResult> {
        // Each per-client Single is turned into a Flowable so flatMap can merge it, and
        // firstOrError then takes the first item or error.
        return connect().flatMap { billingClient ->
            Single.create<PayResult> { emitter ->
                val billingResult: BillingResult = billingClient.launchBillingFlow(activity, params)
                if (!billingResult.isSuccessResult()) {
                    XDLogger.e("launchBillingFlow go to launch with error:[${billingResult.debugMessage}][${billingResult.responseCode}]")
                    emitter.onError(exceptionFromResult(billingResult))
                }
            }.toFlowable()
        }.firstOrError()
    }

    /**
     * Single subscriber for queued ConsumePurchaseAction items. observeOn hands items over one at
     * a time on the dedicated thread, but each chain it starts runs asynchronously, so chains for
     * different orders can overlap.
     */
    private fun listen2AcknowledgeAndConsumePurchase() {
        acknowledgeAndConsumeSubject.observeOn(singleThreadScheduler).subscribe(AbstractSubscriber { data, t ->
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.i("----ack & consume finished----${" thread_id:${Thread.currentThread().id}"}")
            }
            val acknowledgeAndConsumeParams = data.params
            // An action without params skips the billing calls. The run branch reports a failure
            // with empty ids and the message of t, or "unknown error." when t is null.
            acknowledgeAndConsumeParams?.let {
                val xdOrderId = acknowledgeAndConsumeParams.xdOrderId
                val delay = data.delay
                // An already acknowledged purchase goes straight to consume. Otherwise acknowledge
                // must succeed first, and a failed acknowledge skips consume and reaches the error
                // handler. The outcome is then delayed by data.delay seconds, which is 0 for
                // requests from acknowledgeOrConsumePurchase.
                val singleStream = if (acknowledgeAndConsumeParams.isAcknowledged) {
                    consumePurchase(xdOrderId, acknowledgeAndConsumeParams.purchaseToken)
                } else {
                    acknowledgePurchase(xdOrderId, acknowledgeAndConsumeParams.purchaseToken).flatMap {
                        consumePurchase(xdOrderId, acknowledgeAndConsumeParams.purchaseToken)
                    }
                }.delay(delay.toLong(), TimeUnit.SECONDS).observeOn(singleThreadScheduler)
                // Overwrites the previous disposable, so only this chain can be cancelled by a
                // disconnect.
                acknowledgeOrConsumeDisposable = singleStream.subscribe({ t_it ->
                    XDLogger.i(
                        "---------- ack & consume success, xdOrderId = [$xdOrderId] ----------$t_it",
                    )
                    // Success is logged as both orderCreated and consumePurchaseSuccess. A null
                    // productId is reported as "-1".
                    PaymentLogger.getInstance().orderCreated(xdOrderId, acknowledgeAndConsumeParams.billingOrderId)
                    PaymentLogger.getInstance().consumePurchaseSuccess(acknowledgeAndConsumeParams.productId ?: "-1", xdOrderId, acknowledgeAndConsumeParams.billingOrderId)
                }, { t_it ->
                    XDLogger.e("---------- ack & consume failed, xdOrderId = [$xdOrderId] ----------${t_it.message}")
                    // A failure whose message contains the no-ownership text is recorded as
                    // consumePurchaseSuccess. Every other failure is recorded as
                    // consumePurchaseFailed with its message, or "unknown error." when it has
                    // none.
                    if (!t_it.message.orEmpty().contains("Consume purchase failed since user has no ownership of the given purchase token")) {
                        XDLogger.e("---------- ack & consume failed, xdOrderId = [$xdOrderId] ack失败")
                        PaymentLogger.getInstance().consumePurchaseFailed(acknowledgeAndConsumeParams.productId ?: "-1", xdOrderId, acknowledgeAndConsumeParams.billingOrderId, t_it.message ?: "unknown error.")
                    } else {
                        XDLogger.e("---------- ack & consume failed, xdOrderId = [$xdOrderId] 订单无效")
                        PaymentLogger.getInstance().consumePurchaseSuccess(acknowledgeAndConsumeParams.productId ?: "-1", xdOrderId, acknowledgeAndConsumeParams.billingOrderId)
                    }
                })
            } ?: run {
                XDLogger.e("----ack & consume finished----${" fail:${t?.message}"}")
                PaymentLogger.getInstance().consumePurchaseFailed("", "", "", t?.message ?: "unknown error.")
            }
        })
    }

    /**
     * Acknowledges a purchase by its token. On an OK response the Single succeeds with that same
     * token.
     */
    override fun acknowledgePurchase(
        xdOrderId: String?,
        purchaseToken: String?,
    ): Single<String> {
        // A null or empty token returns the 9999 error without connecting.
        return purchaseToken.takeUnless { it.isNullOrEmpty() }?.let { ackToken ->
            connect().flatMapSingle { billingClient ->
                Single.create<String> { emitter ->
                    billingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(ackToken)
                            .build(),
                    ) { billingResult ->
                        if (emitter.isDisposed) {
                            XDLogger.w("acknowledgePurchase task has disposed")
                        } else if (!billingResult.isSuccessResult()) {
                            XDLogger.e(
                                "acknowledgePurchase onAcknowledgePurchaseResponse fail: " +
                                    "code=${billingResult.responseCode}, debugMsg=${billingResult.debugMessage}",
                            )
                            // A non-OK response becomes a PayFlowException. Inside the queued
                            // chain this stops the consume step from running.
                            emitter.onError(exceptionFromResult(billingResult))
                        } else {
                            XDLogger.i(
                                "acknowledgePurchase onAcknowledgePurchaseResponse success",
                            )
                            emitter.onSuccess(ackToken)
                        }
                    }
                }
            }.firstOrError()
        } ?: Single.error<String>(
            XDGError(
                9999,
                "acknowledgePurchase param: 'purchase' is null, " + "please check.",
            ),
        )
    }

    /**
     * Consumes a purchase by its token. On success it emits the token passed to the library
     * callback, whose lambda parameter shadows the method parameter of the same name.
     */
    override fun consumePurchase(
        xdOrderId: String?,
        purchaseToken: String?,
    ): Single<String> {
        // A null or empty token returns the 9999 error without connecting.
        return purchaseToken.takeUnless { it.isNullOrEmpty() }?.let { orderToken ->
            connect().flatMapSingle { client ->
                Single.create<String> { emitter ->
                    client.consumeAsync(
                        ConsumeParams.newBuilder()
                            .setPurchaseToken(orderToken)
                            .build(),
                    ) { billingResult, purchaseToken ->
                        if (emitter.isDisposed) {
                            XDLogger.w("consumePurchase task has disposed")
                        } else if (!billingResult.isSuccessResult()) {
                            XDLogger.e(
                                "consumeAsync onConsumeResponse fail: code=${billingResult.responseCode}, " +
                                    "debugMsg=${billingResult.debugMessage}",
                            )
                            emitter.onError(exceptionFromResult(billingResult))
                        } else {
                            XDLogger.i("consumeAsync onConsumeResponse success")
                            if (EnvHelper.isLogDebuggable()) {
                                XDLogger.d(
                                    "consumeAsync onConsumeResponse success token: " +
                                        purchaseToken,
                                )
                            }
                            // This is the callback's token, not the method argument.
                            emitter.onSuccess(purchaseToken)
                        }
                    }
                }
            }.firstOrError()
        } ?: Single.error<String>(
            XDGError(
                9999,
                "acknowledgePurchase param: 'purchaseToken' is null or " + "empty, please check.",
            ),
        )
    }

    /**
     * Entry point for background acknowledge/consume. It logs the start and, only for the
     * PURCHASED state, queues an action with delay 0. It returns at once, and the outcome is
     * reported only through PaymentLogger.
     */
    override fun acknowledgeOrConsumePurchase(consumePurchaseParams: ConsumePurchaseParams) {
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("consumePurchaseInBackground: token = ${consumePurchaseParams.purchaseToken}, purchase state:${consumePurchaseParams.purchaseState}")
        }
        PaymentLogger.getInstance().startConsumePurchase(consumePurchaseParams.productId
            ?: "-1", consumePurchaseParams.xdOrderId, consumePurchaseParams.billingOrderId)
        try {
            // For any other state, such as pending, nothing is queued, and the failure message
            // names the state value.
            if (consumePurchaseParams.purchaseState == Purchase.PurchaseState.PURCHASED) {
                XDLogger.i("consumePurchaseInBackground 111")
                acknowledgeAndConsumeSubject.onNext(
                    ConsumePurchaseAction(
                        consumePurchaseParams,
                        0,
                    ),
                )
            } else {
                PaymentLogger.getInstance().consumePurchaseFailed(consumePurchaseParams.productId
                    ?: "-1", consumePurchaseParams.xdOrderId, consumePurchaseParams.billingOrderId, "purchase state is not PURCHASED, value is ${consumePurchaseParams.purchaseState}")
            }
        } catch (e: Exception) {
            // An exception raised here, such as from the subject's onNext, is logged and reported
            // as a failure with empty ids.
            XDLogger.w("acknowledgeOrConsumePurchase error: $e")
            PaymentLogger.getInstance().consumePurchaseFailed("", "", "", "consume purchase error due to purchase is null")
        }
    }

    /**
     * Looks up the product, then launches the purchase flow with its details. This Single behaves
     * like launchBillingFlow, so the purchase result itself arrives through updateSubject.
     */
    fun startPayWithProduct(
        activity: Activity,
        skuId: String?,
        userId: String?,
    ): Single<PayResult> {
        // A null or empty skuId returns the 9999 error without querying.
        return skuId.takeUnless { it.isNullOrEmpty() }?.let { productId ->
            queryWithProducts(listOf(productId)).flatMap { googleProductWrapper ->
                launchBillingFlow(
                    activity,
                    BillingFlowParams.newBuilder()
                        .apply {
                            userId.takeUnless { it.isNullOrEmpty() }?.let { userId ->
                                XDLogger.i("startPayWithProduct userId: $userId")
                                setObfuscatedAccountId(userId)
                            }
                            when (googleProductWrapper) {
                                is ProductDetailsWrapper -> {
                                    // Every returned ProductDetails becomes one
                                    // ProductDetailsParams entry, in the order of the result list.
                                    // An empty list fails the Single as not found.
                                    setProductDetailsParamsList(
                                        googleProductWrapper.list.ifEmpty {
                                            throw XDGError(9999, "query by product id: $productId find empty ProductDetails, please check!")
                                        }.map { productDetails ->
                                            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
                                                .build()
                                        },
                                    )
                                }
                                is SkuDetailsWrapper -> {
                                    // The SkuDetails path uses only the first entry of the list.
                                    setSkuDetails(
                                        googleProductWrapper.list.firstOrNull()
                                            ?: throw XDGError(9999, "query by product id: $productId find empty SkuDetails, please check!"),
                                    )
                                }
                                else -> {
                                }
                            }
                        }
                        .build(),
                )
            }
        } ?: Single.error<PayResult>(
            XDGError(
                9999,
                "startPayWithProduct param: 'skuId' is null oe empty, " + "please check",
            ),
        )
    }

    /**
     * Only BillingResponseCode.OK counts as success; every other code, including cancel, is a
     * failure.
     */
    internal fun BillingResult.isSuccessResult(): Boolean {
        return responseCode == BillingClient.BillingResponseCode.OK
    }

    /**
     * Keeps the library's response code and debug message in the exception raised by the Single
     * streams above.
     */
    internal fun exceptionFromResult(billingResult: BillingResult): PayFlowException {
        return PayFlowException(billingResult.responseCode, billingResult.debugMessage)
    }

    /**
     * Connection callbacks passed to BillingClientFactory. In this class only the disconnect
     * callback does any work.
     */
    interface IBillingServiceConnectionStateListener {
        fun onBillingServiceDisconnected()

        fun onBillingSetupFinished()
    }
}
