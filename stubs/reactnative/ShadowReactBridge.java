/*
 * Part of the stand-in for React Native's native bridge (see ReactBridgeStandIn.kt): there is no
 * native library to load on the JVM.
 */
package reactnative;

import com.facebook.react.bridge.ReactBridge;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReactBridge.class)
public class ShadowReactBridge {

    @Implementation
    public static void staticInit() {
    }
}
