/*
 * Keeps a weighted, ordered list of gateway base URLs and picks which one requests should use.
 * init fills the list once with a primary and a secondary URL for the configured region.
 * pollBaseUrl then re-sorts the list by weight and returns the top entry, remembering it as the
 * current host. reduceHostWeight and resetHostWeight change only that remembered entry, so they
 * take effect at the next poll. A companion-level map, shared by every instance, can swap any
 * chosen URL for another before it is returned.
 */
package com.xd.intl.common.net

import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import java.util.concurrent.CopyOnWriteArrayList

class HostManager {

    /**
     * Kept ordered by sortHost: highest weight first. It is empty until init runs.
     */
    private val hostPriorityList: CopyOnWriteArrayList<HostInfo> = CopyOnWriteArrayList()
    private var currentHost: String? = null
    /**
     * Looks up the entry whose baseUrl the last pollBaseUrl chose. It is null
     * before any poll or when nothing matches, and then weight changes do nothing.
     */
    private val currentHostInfo: HostInfo?
        get() {
            for (hostInfo in hostPriorityList) {
                if (hostInfo.baseUrl == currentHost) {
                    return hostInfo
                }
            }
            return null
        }
    /**
     * Cached on first read of XDBaseUrl and never recomputed, so later weight changes do not move
     * it.
     */
    private var xdBizBaseUrl: String? = null
    private var initialized = false

    /**
     * Sorts ascending by weight. On equal weight a primary host ranks above a non-primary one, and
     * two primaries are ordered by defaultOrder. Because sortHost reverses the result, the highest
     * weight comes first, and a primary comes first on a tie.
     */
    private val hostComparator = Comparator { hostInfo1: HostInfo, hostInfo2: HostInfo ->
        return@Comparator if (hostInfo1.weight == hostInfo2.weight) {
            if (hostInfo1.isPrimary && hostInfo2.isPrimary) {
                hostInfo1.defaultOrder - hostInfo2.defaultOrder
            } else if (hostInfo1.isPrimary) {
                1
            } else if (hostInfo2.isPrimary) {
                -1
            } else {
                hostInfo1.weight - hostInfo2.weight
            }
        } else {
            hostInfo1.weight - hostInfo2.weight

        }
    }

    /**
     * 排序后拿权重高的那个
     */
    @Synchronized
    private fun sortHost() {
        // The list is sorted in a copy, then the shared list is cleared and refilled. Sorts and
        // the reads of the top entry hold this instance's lock, so none of them sees it empty or
        // half refilled.
        val sortList: MutableList<HostInfo> = ArrayList()
        sortList.addAll(hostPriorityList)
        sortList.sortWith(hostComparator)
        // Example: primary at weight -1 and secondary at 0 sort ascending as [primary, secondary].
        // Reversing gives [secondary, primary], so the host with fewer failures wins.
        sortList.reverse()
        hostPriorityList.clear()
        hostPriorityList.addAll(sortList)
    }

    /**
     * 获取权重高的那个域名
     */
    val pollBaseUrl: String
        @Synchronized get() {
            sortHost()
            // Throws IndexOutOfBoundsException if init has not filled the list.
            val baseUrl = hostPriorityList[0].baseUrl
            val host = getReplacedHost(baseUrl)
            // Stores the original URL, which is what currentHostInfo later compares against
            // baseUrl.
            currentHost = baseUrl
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("$TAG ---- getPollBaseUrl: ${hostPriorityList.toArray().contentToString()}")
            }
            return host
        }

    val XDBaseUrl: String
        @Synchronized get() {
            if (xdBizBaseUrl == null) {
                xdBizBaseUrl = getReplacedHost(hostPriorityList[0].baseUrl)
            }
            return xdBizBaseUrl!!
        }

    /**
     * Synchronized together with the initialized flag, so concurrent callers add the host pair
     * only once.
     */
    @Synchronized
    fun init() {
        if (initialized) {
            return
        }

        if (XDConfigManager.getInstance().isRegionTypeCN()){
            hostPriorityList.add(HostInfo("https://sdk-cn-prod-gateway.example", true, 0))
            hostPriorityList.add(HostInfo("https://sdk-cn-prod-gateway2.example", false, 0))
        }else{
            hostPriorityList.add(HostInfo("https://sdk-os-prod-gateway.example", true, 0))
            hostPriorityList.add(HostInfo("https://sdk-os-prod-gateway2.example", false, 0))
        }

        // All weights start at 0, so this puts the primary host first.
        sortHost()
        initialized = true
    }

    @Synchronized
    fun isContainsDynamicHostUrl(requestHost: String): Boolean {
        for (hostInfo in hostPriorityList) {
            // Substring match: any base URL that contains requestHost counts, for example a bare
            // host name inside a full https URL.
            if (hostInfo.baseUrl.contains(requestHost)) {
                return true
            }
        }
        return false
    }

    fun reduceHostWeight() {
        // Failures while the device is offline say nothing about the host, so its weight is left
        // alone.
        if (!NetworkUtils.isNetworkAvailable(LifeUtil.getApp())) {
            //无网，不扣权重
            return
        }
        val currentHost = currentHostInfo ?: return
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("$TAG ---- reduce HostWeight: $currentHost")
        }
        currentHost.reduceWeight()
    }

    fun resetHostWeight() {
        val currentHost = currentHostInfo ?: return
        currentHost.resetWeight()
    }

    inner class HostInfo(val baseUrl: String, val isPrimary: Boolean, val defaultOrder: Int) {

        var weight = 0
            private set

        fun reduceWeight() {
            // Stops at Int.MIN_VALUE, so decrementing never wraps around to a large positive
            // weight.
            if (weight > Int.MIN_VALUE) {
                weight--
            }
        }

        fun resetWeight() {
            weight = 0
        }

        override fun toString(): String {
            return "HostInfo(baseUrl='$baseUrl', primary=$isPrimary, defaultOrder=$defaultOrder, weight=$weight)"
        }
    }

    companion object {

        /**
         * Log prefix for debug output.
         */
        private const val TAG = "HostManager"

        /**
         * Lazily created singleton. SYNCHRONIZED mode makes all threads share one instance.
         */
        @get:JvmStatic
        val instance :HostManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
            HostManager()
        }

        private val hostMap: HashMap<String, String> by lazy {
            HashMap()
        }

        /**
         * 添加动态域名替换对，如果之前已有原始地址相同的则会替换掉
         * @param originalHost 需要替换掉的原始域名
         * @param newHost 替换后的域名
         */
        @JvmStatic
        fun addReplacedHostPair(originalHost: String, newHost: String) {
            hostMap[originalHost] = newHost
        }

        /**
         * 根据原始URL获取替换后的URL
         * @param originalHost 需要替换的原始URL
         * @return 现用的URL，如果没有匹配到，则直接返回原始URL
         */
        @JvmStatic
        fun getReplacedHost(originalHost: String): String {
            // Returns the mapped URL when the exact original string is a key. Otherwise it returns
            // the input unchanged.
            if (!hostMap.isEmpty() && hostMap.containsKey(originalHost)) {
                hostMap[originalHost]?.let {
                    return it
                }
            }
            return originalHost
        }

        /**
         * 移除指定的动态域名替换对
         * @param originalHost 需要移除的原始URL
         */
        @JvmStatic
        fun removeReplacedHostPair(originalHost: String) {
            hostMap.remove(originalHost)
        }

        /**
         * 清空所有动态域名替换映射
         */
        @JvmStatic
        fun clearReplacedHostPair() {
            hostMap.clear()
        }
    }
}
