/*
 * Stand-in for React Native's JavaScript side and native bridge, which can't run on these
 * machines. It gives a CatalystInstance with no more than the library's calls need: its
 * RCTEventEmitter hands each receiveEvent(viewTag, name, map) to a listener, and its queues run
 * their work at once. The real react-android classes do everything else (ReactApplicationContext,
 * ThemedReactContext, ViewManager, ReactStylesDiffMap, JavaOnlyMap). ShadowArguments and
 * ShadowReactBridge beside it let Arguments.createMap() run on the JVM.
 */
package reactnative

import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.queue.MessageQueueThread
import com.facebook.react.bridge.queue.ReactQueueConfiguration
import com.facebook.react.uimanager.events.RCTEventEmitter
import java.lang.reflect.Method
import java.lang.reflect.Proxy

object ReactBridgeStandIn {

    fun catalystInstance(onEvent: (viewTag: Int, name: String, event: WritableMap?) -> Unit): CatalystInstance {
        val queue = proxy<MessageQueueThread> { method, args ->
            when (method.name) {
                "runOnQueue" -> (args[0] as Runnable).run().let { true }
                "isOnThread" -> true
                else -> null
            }
        }
        val queues = proxy<ReactQueueConfiguration> { method, _ -> if (method.name.endsWith("QueueThread")) queue else null }
        val emitter = proxy<RCTEventEmitter> { method, args ->
            if (method.name == "receiveEvent") onEvent(args[0] as Int, args[1] as String, args[2] as WritableMap?)
            null
        }
        return proxy { method, args ->
            when (method.name) {
                "getReactQueueConfiguration" -> queues
                "getJSModule" -> if (args[0] == RCTEventEmitter::class.java) emitter else null
                else -> null
            }
        }
    }

    private inline fun <reified T> proxy(crossinline answer: (Method, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { self, method, args ->
            when (method.name) {
                "equals" -> self === args?.get(0)
                "hashCode" -> System.identityHashCode(self)
                "toString" -> "${T::class.java.simpleName} stand-in"
                else -> answer(method, args ?: arrayOf()) ?: if (method.returnType == Boolean::class.javaPrimitiveType) false else null
            }
        } as T
}
