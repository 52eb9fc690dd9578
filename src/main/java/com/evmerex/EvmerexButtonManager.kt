/*
 * Exposes the native size button to React Native as a view manager. Each created button gets an
 * empty data record in a map keyed by the view. Prop setters only write into that record.
 * onAfterUpdateTransaction then reads it after each prop batch and, when productId and user are
 * both present, builds a configuration and initializes the button. The button's size listener
 * becomes a bubbling recommendedSize event sent to JavaScript, and dropping a view removes its
 * record.
 */
package com.evmerex

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.evmerex.sizebutton.EvmerexButton
import com.evmerex.sizebutton.listeners.EvmerexButtonListenerAdapter
import com.evmerex.sizebutton.model.EvmerexButtonConfiguration
import com.evmerex.sizequeryandroid.model.SaveRecommendResponse

class EvmerexButtonManager(reactContext: ReactApplicationContext) :
  SimpleViewManager<EvmerexButton>() {
  /**
   * Keyed by view instance: entries are added in createViewInstance and removed in
   * onDropViewInstance, so a setter called for a view with no entry does nothing.
   */
  private val buttons: MutableMap<EvmerexButton, EvmerexButtonData> = mutableMapOf()
  /**
   * Used to resolve drawable names against the host app's resources and package name.
   */
  private val mCallerContext: ReactApplicationContext = reactContext

  /**
   * Return a map of exported custom bubbling event types for your component.
   * @return the map with the registration name {bubbled: 'onRecommendedSize'}. It has to map to
   * the same event name as specified in the call to receiveEvent()
   */
  override fun getExportedCustomBubblingEventTypeConstants(): Map<String, Any>? {
    return mapOf(
      "recommendedSize" to mapOf(
        "phasedRegistrationNames" to mapOf(
          "bubbled" to "onRecommendedSize"
        )
      )
    )
  }

  /**
   * @return the name of this view manager. This will be the name used to reference this view
   * manager from JavaScript.
   */
  override fun getName(): String {
    return REACT_CLASS
  }

  @ReactProp(name = "iconResName")
  fun setIconResName(btnEvmerex: EvmerexButton, iconResName: String?) {
    // Each setter only records the value; nothing reaches the button until
    // onAfterUpdateTransaction runs.
    val d : EvmerexButtonData? = buttons[btnEvmerex]
    d?.iconResName = iconResName
  }

  @ReactProp(name = "logoResName")
  fun setLogoResName(btnEvmerex: EvmerexButton, logoResName: String?) {
    val d : EvmerexButtonData? = buttons[btnEvmerex]
    d?.logoResName = logoResName
  }

  @ReactProp(name = "productId")
  fun setProductId(btnEvmerex: EvmerexButton, productId: String?) {
    val d : EvmerexButtonData? = buttons[btnEvmerex]
    d?.productId = productId
  }

  @ReactProp(name = "title")
  fun setTitle(btnEvmerex: EvmerexButton, title: String?) {
    val d : EvmerexButtonData? = buttons[btnEvmerex]
    d?.title = title
  }

  @ReactProp(name = "titleColor")
  fun setTitleColor(btnEvmerex: EvmerexButton, titleColor:Int?) {
    val d : EvmerexButtonData? = buttons[btnEvmerex]
    d?.titleColor = titleColor
  }

  @ReactProp(name = "user")
  fun setUser(btnEvmerex: EvmerexButton, user: String?) {
    val d : EvmerexButtonData? = buttons[btnEvmerex]
    d?.user = user
  }

  override fun createViewInstance(reactContext: ThemedReactContext): EvmerexButton {
    val button = EvmerexButton(reactContext)
    button.setOnSizeListener(object: EvmerexButtonListenerAdapter {
      // Only the size country is forwarded; a null response yields a null sizeCountry field in the
      // event.
      override fun onRecommendedSize(productId: String?, response: SaveRecommendResponse?) {
        val event: WritableMap = Arguments.createMap()
        event.putString("sizeCountry", response?.evmerexSizeCountry)
        // The event targets the view's id, so JavaScript receives it on this button and it bubbles
        // from there.
        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(
          button.id,
          "recommendedSize",
          event,
        )
      }

    })
    // The record must exist before props are applied, or every setter for this view would be
    // dropped.
    buttons[button] = EvmerexButtonData()
   return button
  }

  override fun onDropViewInstance(btnEvmerex: EvmerexButton) {
    super.onDropViewInstance(btnEvmerex)
    // Removing the record keeps dropped views out of the map.
    buttons.remove(btnEvmerex)
  }

  /**
   * Runs after every prop batch, so initialize is called again whenever any prop changes, as long
   * as productId and user are set.
   */
  override fun onAfterUpdateTransaction(btnEvmerex: EvmerexButton) {
    super.onAfterUpdateTransaction(btnEvmerex)
    val d : EvmerexButtonData? = buttons[btnEvmerex]
    val productId = d?.productId
    val user = d?.user
    // If productId or user is missing, the button is left unconfigured and keeps its previous
    // state.
    if (d != null && productId != null && user != null) {
      val configuration: EvmerexButtonConfiguration = EvmerexButtonConfiguration()
      configuration.productId = productId
      configuration.user = user
      if (d.logoResName != null) {
        // getIdentifier returns 0 for a name it cannot find; that 0 is stored as is, and for the
        // icon the button then falls back to its default drawable.
        configuration.logoResId = mCallerContext.resources.getIdentifier(d.logoResName, "drawable", mCallerContext.packageName)
      }
      if (d.iconResName != null) {
        configuration.iconResId = mCallerContext.resources.getIdentifier(d.iconResName, "drawable", mCallerContext.packageName)
      }
      btnEvmerex.initialize(configuration)
      // Title and color are applied after initialize, so they override any cached recommendation
      // text and the default color selector that initialize or the constructor set.
      val title = d.title
      if (title != null) {
        btnEvmerex.setText(title)
      }
      val color = d.titleColor
      if (color != null) {
        btnEvmerex.setTextColor(color)
      }
    }
  }

  companion object {
    private val TAG = "EvmerexButtonManager"
    private val REACT_CLASS = "EvmerexButton"
  }
}
