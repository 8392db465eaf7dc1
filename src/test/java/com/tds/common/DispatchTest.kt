/*
 * The dispatch rules the modules rely on: ISC calls reach a Kotlin object's @JvmStatic method by
 * its names with an Activity for a Context parameter, and fail as IscException when nothing
 * matches; bridge calls fill parameters by @BridgeParam key, the Activity and the callback.
 */
package com.tds.common

import android.app.Activity
import android.content.Context
import com.tds.common.bridge.BridgeCallback
import com.tds.common.bridge.BridgeDispatcher
import com.tds.common.bridge.IBridgeService
import com.tds.common.bridge.annotation.BridgeMethod
import com.tds.common.bridge.annotation.BridgeParam
import com.tds.common.bridge.annotation.BridgeService
import com.tds.common.isc.IscException
import com.tds.common.isc.IscMethod
import com.tds.common.isc.IscService
import com.tds.common.isc.IscServiceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@IscService("TestModule")
object TestIscModule {
    var context: Context? = null

    @IscMethod("init")
    @JvmStatic
    fun init(context: Context): String {
        this.context = context
        return "ready"
    }
}

@BridgeService("TestBridge")
interface TestBridge : IBridgeService {
    @BridgeMethod("greet")
    fun greet(activity: Activity, @BridgeParam("times") times: Int, @BridgeParam("name") name: String?,
              callback: BridgeCallback?): Boolean
}

class TestBridgeImpl : TestBridge {
    override fun greet(activity: Activity, times: Int, name: String?, callback: BridgeCallback?): Boolean {
        callback?.onResult("${activity.javaClass.simpleName}:${name.orEmpty().repeat(times)}")
        return times > 0
    }
}

@RunWith(RobolectricTestRunner::class)
class DispatchTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).get()

    @Test
    fun iscCallsTheNamedMethodAndFailsAsIscException() {
        IscServiceManager.register(TestIscModule::class.java)
        assertEquals("ready", IscServiceManager.service("TestModule").method("init").call(activity))
        assertSame(activity, TestIscModule.context)
        for (call in listOf({ IscServiceManager.service("TestModule").method("init").call("no context") },
                { IscServiceManager.service("Absent").method("init").call(activity) })) {
            try {
                call()
                throw AssertionError("no IscException")
            } catch (expected: IscException) {
            }
        }
    }

    @Test
    fun bridgeFillsParametersByKeyActivityAndCallback() {
        BridgeDispatcher.register(TestBridge::class.java)
        val results = mutableListOf<String>()
        val installed = BridgeDispatcher.call(activity, "TestBridge", "greet", """{"name":"ab","times":2}""",
                BridgeCallback { results.add(it) })
        assertEquals(true, installed)
        assertEquals(listOf("Activity:abab"), results)
    }
}
