/*
 * Registers the size button's view manager with React Native so JavaScript can render it by its
 * exported name.
 */
package com.evmerex

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Exposes only the EvmerexButton view manager and registers no native modules.
 */
class EvmerexPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    return emptyList()
  }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
    // A new manager, with its own empty per-view map, is built on each call.
    return listOf<ViewManager<*, *>>(EvmerexButtonManager(reactContext));
  }
}
