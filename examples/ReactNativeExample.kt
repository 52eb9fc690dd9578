/*
 * What a React Native app does with this library, and no more, run on the JVM: Robolectric hosts
 * the Android side, the bridge stand-in in stubs/reactnative stands for React Native's JavaScript
 * side, and the size-service stand-in in stubs/sizeservice answers the button.
 *
 *   mvn -B test -Dtest=ReactNativeExample
 *
 * It prints the button's visibility and text once the size service answers, the activity that a
 * tap starts, and every recommendedSize event that JavaScript receives.
 */
import android.app.Activity
import android.view.View
import com.evmerex.EvmerexPackage
import com.evmerex.sizebutton.EvmerexButton
import com.evmerex.sizebutton.R
import com.evmerex.sizebutton.idleUntil
import com.evmerex.sizebutton.screen
import com.evmerex.sizebutton.ui.FormActivity
import com.evmerex.sizebutton.ui.fragments.ResultsFragment
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import reactnative.ReactBridgeStandIn
import reactnative.ShadowArguments
import reactnative.ShadowReactBridge
import sizeservice.SizeService

@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [ShadowArguments::class, ShadowReactBridge::class],
    instrumentedPackages = ["com.facebook.react.bridge.Arguments", "com.facebook.react.bridge.ReactBridge"]
)
class ReactNativeExample {

    @Test
    fun run() {
        val sizeService = SizeService().start()
        try {
            // The app: a React context, the package's view managers, and <EvmerexButton … /> rendered
            // on the activity with one batch of props.
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val reactContext = ReactApplicationContext(activity.application)
            reactContext.initializeWithInstance(ReactBridgeStandIn.catalystInstance { viewTag, name, event ->
                println("JavaScript receives $name on view $viewTag: $event")
            })
            @Suppress("UNCHECKED_CAST")
            val manager = EvmerexPackage().createViewManagers(reactContext).single() as ViewManager<EvmerexButton, *>
            val button = manager.createView(1, ThemedReactContext(reactContext, activity), null, null, JSResponderHandler())
            activity.setContentView(button)
            manager.updateProperties(button, ReactStylesDiffMap(JavaOnlyMap.of(
                "productId", "MALE_UPPER", "user", "example-user", "title", "Find my size",
                "titleColor", 0xFF1E5AA8.toInt().toDouble(), "logoResName", "logo_evmerex_v1"
            )))
            idleUntil("the size service") { button.visibility == View.VISIBLE }
            println("The button is visible and reads \"${button.text}\"")

            // A person taps it, keeps the suggested measures and takes the size.
            button.performClick()
            val intent = shadowOf(activity).nextStartedActivity
            println("The tap starts ${intent.component?.className} with ${intent.extras?.keySet()?.sorted()?.associateWith { intent.extras?.get(it) }}")
            val form = Robolectric.buildActivity(FormActivity::class.java, intent).setup().get()
            for (next in listOf(R.id.btn_main_continue, R.id.btn_recommend_me)) {
                idleUntil("the form") { form.findViewById<View>(next) != null }
                form.findViewById<View>(next).performClick()
            }
            idleUntil("the size") { (form.screen() as? ResultsFragment)?.view?.findViewById<View>(R.id.btnRecommendFinish)?.isEnabled == true }
            form.findViewById<View>(R.id.btnRecommendFinish).performClick()
            println("The button now reads \"${button.text}\"")
        } finally {
            sizeService.stop()
        }
    }
}
