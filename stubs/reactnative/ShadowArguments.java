/*
 * Part of the stand-in for React Native's native bridge (see ReactBridgeStandIn.kt): the real
 * Arguments.createMap() builds a native map; on the JVM it builds a JavaOnlyMap.
 */
package reactnative;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Arguments.class)
public class ShadowArguments {

    @Implementation
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
