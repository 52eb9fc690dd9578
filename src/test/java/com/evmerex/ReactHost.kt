package com.evmerex

import android.app.Activity
import com.evmerex.sizebutton.EvmerexButton
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import org.robolectric.Robolectric
import reactnative.ReactBridgeStandIn

/**
 * The React Native side of a test, over the bridge stand-in: the package's view managers, a button
 * view made by its manager on an activity, and the events that reach JavaScript.
 */
class ReactHost {
    val events = mutableListOf<Triple<Int, String, ReadableMap?>>()
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val context = ReactApplicationContext(activity.application).apply {
        initializeWithInstance(ReactBridgeStandIn.catalystInstance { tag, name, event -> events.add(Triple(tag, name, event)) })
    }
    val managers = EvmerexPackage().createViewManagers(context)
    private val manager = managers.single() as EvmerexButtonManager

    /** A button on screen, after one batch of props given as name, value, name, value… */
    fun button(vararg props: Any): EvmerexButton {
        val button = manager.createView(7, ThemedReactContext(context, activity), null, null, JSResponderHandler())
        activity.setContentView(button)
        manager.updateProperties(button, ReactStylesDiffMap(JavaOnlyMap.of(*props)))
        return button
    }
}
