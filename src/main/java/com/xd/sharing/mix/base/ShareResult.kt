/*
 * A closed set of share outcomes: Success, which by default asks for the cache file to be deleted,
 * Failed with a code and message, and the singleton Cancel.
 */
package com.xd.sharing.mix.base

/**
 * @description： 分享结果
 */
sealed class ShareResult {
    class Success(
        /**
         * 分享成功的时候，是否需要删除缓存文件
         */
        val deleteCacheFile: Boolean = true
    ) : ShareResult()
    class Failed(val code: Int, val message: String) : ShareResult()
    object Cancel : ShareResult()
}
