/*
 * The result of starting the Douyin game-business SDK.
 */
package com.xd.sdk.wrapper.gb.douyin

fun interface IInitResultCallback {
    fun onResult(result: Result<Unit>)
}
