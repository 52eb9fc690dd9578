/*
 * A button that shows a size recommendation for one product and user. It starts hidden until a
 * cache entry or a remote check says to show it. The host calls initialize with a configuration.
 * That call consults the shared SizeCache for a stored recommendation or display decision;
 * otherwise it launches a coroutine on the main dispatcher that asks SizeQuery whether to display.
 * Clicking opens a form activity carrying the product, logo and user. While attached, the button
 * listens on the default EventBus for RecommendSizeEvent, shows the size, notifies the listener
 * and caches it.
 */
package com.evmerex.sizebutton

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.evmerex.sizebutton.events.RecommendSizeEvent
import com.evmerex.sizebutton.listeners.EvmerexButtonListenerAdapter
import com.evmerex.sizebutton.model.EvmerexButtonConfiguration
import com.evmerex.sizebutton.ui.FormActivity
import com.evmerex.sizebutton.cache.SizeCache
import com.evmerex.sizequeryandroid.SizeQuery
import com.evmerex.sizequeryandroid.SizeQueryException
import com.evmerex.sizequeryandroid.model.DisplayButtonResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EvmerexButton : AppCompatButton, CoroutineScope {
  private var ctx: Context
  private var iconResId: Int? = null
  private var listener: EvmerexButtonListenerAdapter? = null
  private var logoResId: Int? = null
  private var productId: String? = null
  private var user: String? = null
  private val job = Job()


  /**
   * Passes null attributes, so every attribute check below takes its default branch.
   */
  constructor(ctx: Context) : this(ctx, null)

  constructor(ctx: Context, attrs: AttributeSet?) : super(ctx, attrs) {
    this.ctx = ctx
    // Runs before any configuration exists, so iconResId is still null and the default icon is
    // shown.
    initializeIcon()
    initializeText(attrs)
    initializeAppearance(attrs)
    initializeId(attrs)
    addOnClickListener()
  }

  /**
   * Combines the class's job with the main dispatcher, so fetch results change visibility on the
   * UI thread.
   */
  override val coroutineContext: CoroutineContext
    get() = job + Dispatchers.Main

  private fun addOnClickListener() {
    setOnClickListener(object: View.OnClickListener {
      override fun onClick(view: View) {
        // Clicks before initialize sets a productId are ignored.
        if (productId != null) {
          startFormActivity()
        }
      }
    })
  }

  private fun fetchDisplayButton() {
    if (productId != null && user != null) {
      launch {
        val cache: SizeCache = SizeCache.getInstance(ctx)
        try {
          val sizeQuery: SizeQuery = SizeQuery(ctx, user!!)
          val display: DisplayButtonResponse = sizeQuery.displayButton(productId!!)
          // Stores the display decision per product so later initialize calls for the same product
          // skip the remote check.
          cache.cacheDisplay[productId!!] = display.show!!

          // Only the first sk value is kept; later responses leave a stored one unchanged.
          if (cache.cacheSK.isNullOrEmpty()) {
            cache.cacheSK = display.sk!!
          }
          // Only the exact value show_product_app reveals the button; any other value keeps it
          // invisible.
          setVisibility(if (display.show == "show_product_app") View.VISIBLE else View.INVISIBLE)
        } catch (sizeQueryException: SizeQueryException) {
          // The error marker is cached, so a later initialize sees a non-empty value other than
          // show_product_app and hides the button with GONE instead of fetching again.
          cache.cacheDisplay[productId!!] = "show_product_error"
          setVisibility(View.INVISIBLE)
        }
      }
    }
  }

  private fun initializeAppearance(set: AttributeSet?) {
    setIncludeFontPadding(true)
    // Hidden from the start so nothing shows until initialize decides from the cache or the fetch.
    setVisibility(View.INVISIBLE)
    setCompoundDrawablePadding(20)
    // Each default is applied only when the XML did not set the matching android attribute; with
    // null attributes, all defaults apply.
    if (set?.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor") == null) {
      setTextColor(ContextCompat.getColor(ctx, R.color.text_color_selector))
    }
    if (set?.getAttributeValue("http://schemas.android.com/apk/res/android", "background") == null) {
      setBackgroundColor(Color.TRANSPARENT)
    }
    if (set?.getAttributeValue("http://schemas.android.com/apk/res/android", "textAllCaps") == null) {
      setSupportAllCaps(false)
    }
  }

  private fun initializeIcon() {
    val drawable: Drawable?
    // An iconResName the app lacks resolves to 0 and keeps the default icon.
    drawable = if (iconResId != null && iconResId != 0) {
      resources.getDrawable(iconResId!!, null)
    } else {
      resources.getDrawable(R.drawable.ic_evmerex_button, null)
    }
    // The icon goes on the left side at its intrinsic size.
    setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
  }

  private fun initializeId(set: AttributeSet?) {
    if (set?.getAttributeValue("http://schemas.android.com/apk/res/android", "id") == null) {
      setId(View.generateViewId())
    }
  }

  private fun initializeText(set: AttributeSet?) {
    if (set?.getAttributeValue("http://schemas.android.com/apk/res/android", "text") == null) {
      getResources()?.getString(R.string.buttons_recommendme)?.let { setText(it) }
    }
  }

  private fun registerEvents() {
    EventBus.getDefault().register(this)
  }

  /**
   * Extras are added only for non-null values; the user string travels under USER_RES_ID_KEY.
   */
  private fun startFormActivity() {
    val intent: Intent = Intent(ctx, FormActivity::class.java)
    if (productId != null) {
      intent.putExtra("PRODUCT_DATA_KEY", productId)
    }
    if (logoResId != null) {
      intent.putExtra("LOGO_RES_ID_KEY", logoResId)
    }
    if (user != null) {
      intent.putExtra("USER_RES_ID_KEY", user)
    }
    ctx.startActivity(intent)
  }

  private fun unRegisterEvents() {
    EventBus.getDefault().unregister(this)
  }

  /**
   * All four fields are overwritten, so a null in the configuration clears an earlier value.
   */
  private fun updateConfiguration(configuration: EvmerexButtonConfiguration) {
    productId = configuration.productId
    logoResId = configuration.logoResId
    iconResId = configuration.iconResId
    user = configuration.user
    // The icon is redrawn only when an iconResId is given; a null keeps the drawable already
    // shown.
    if (iconResId != null) {
      initializeIcon()
    }
  }

  /**
   * Checks run in order: a cached recommendation shows its text, a cached show_product_app shows
   * the button, any other cached value hides it, and no cache entry starts a fetch. Example:
   * cacheDisplay holding show_product_error gives GONE with no new request.
   */
  fun initialize(configuration: EvmerexButtonConfiguration) {
    updateConfiguration(configuration)
    val cacheRecommend: String? = SizeCache.getInstance(ctx).cacheRecommend[productId]
    if (cacheRecommend != null && cacheRecommend.length > 0) {
      setText(cacheRecommend)
      setVisibility(View.VISIBLE)
      return
    }
    val cacheDisplay: String? = SizeCache.getInstance(ctx).cacheDisplay[productId]
    if (cacheDisplay != null && cacheDisplay.length > 0 && cacheDisplay == "show_product_app") {
      setVisibility(View.VISIBLE)
      return
    }
    if (cacheDisplay != null && cacheDisplay.length > 0) {
      setVisibility(View.GONE)
    } else {
      fetchDisplayButton()
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Subscribes only while attached; detaching unregisters, so events are handled only while the
    // view is in a window.
    registerEvents()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    unRegisterEvents()
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMessageEvent(event: RecommendSizeEvent?) {
    // Case-sensitive match on product id; with a null event product id this is true only when
    // this.productId is null too.
    if (event?.getProductId().equals(this.productId, ignoreCase = false)) {
      setText(event?.getResponse()?.evmerexSize)
      if (listener != null) {
        listener!!.onRecommendedSize(event?.getProductId(), event?.getResponse())
      }
      // Caching the size lets a later initialize for this product show it at once, without a
      // fetch.
      SizeCache.getInstance(ctx).cacheRecommend[productId!!] = event?.getResponse()!!.evmerexSize!!
    }
  }

  /**
   * Only one listener is held; a later call replaces it.
   */
  fun setOnSizeListener(listener: EvmerexButtonListenerAdapter) {
    this.listener = listener
  }
}
