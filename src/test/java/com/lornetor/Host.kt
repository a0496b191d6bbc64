package com.lornetor

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.facebook.react.bridge.*
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.events.*
import androidx.test.platform.app.InstrumentationRegistry.getInstrumentation
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy

/** React Native's native maps can't load on desktop Linux: Arguments builds Java-only ones. */
@Implements(Arguments::class)
class ShadowArguments {
  companion object {
    @JvmStatic @Implementation fun createMap(): WritableMap = JavaOnlyMap()
    @JvmStatic @Implementation fun createArray(): WritableArray = JavaOnlyArray()
  }
}

/** PromiseImpl.reject hands JS a native map of code and message: here a Java-only one. */
@Implements(PromiseImpl::class)
class ShadowPromiseImpl {
  @RealObject lateinit var promise: PromiseImpl

  @Implementation
  fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) =
    ReflectionHelpers.getField<Callback>(promise, "mReject").invoke(JavaOnlyMap.of("code", code, "message", message))
}

private inline fun <reified T> proxy(crossinline call: (String, Array<Any?>) -> Any?) =
  Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, a -> call(m.name, a ?: arrayOf()) } as T

/**
 * Plays React Native's part: a bridgeless context whose event dispatcher records each event, whose UIManager
 * resolves the mounted views by tag, and which mounts the package's views in an Activity.
 */
class Host : ReactApplicationContext(RuntimeEnvironment.getApplication()), EventDispatcherProvider {
  val events = mutableListOf<Pair<String, ReadableMap>>()
  // Users type on a touch screen.
  private val activity = Robolectric.buildActivity(Activity::class.java).also { getInstrumentation().setInTouchMode(true) }.setup().get()
  private val themedContext = ThemedReactContext(this, activity, "example", 1)
  private val reactPackage = PaymentCardPackage()
  val managers = reactPackage.createViewManagers(this).associateBy { it.name }
  val module = reactPackage.createNativeModules(this).single() as PaymentCardModule

  init {
    // The card form lays itself out again on every frame: frames come only as the clock moves.
    ShadowChoreographer.setPaused(true)
  }

  override fun isBridgeless() = true

  override fun getFabricUIManager() = proxy<UIManager> { name, args -> if (name == "resolveView") activity.findViewById<View>(args[0] as Int) else null }

  override fun getEventDispatcher() = proxy<EventDispatcher> { name, args ->
    if (name == "dispatchEvent") (args[0] as Event<*>).dispatch(proxy<RCTEventEmitter> { _, data -> events += data[1] as String to data[2] as ReadableMap })
  }

  @Suppress("UNCHECKED_CAST")
  private fun manager(view: View) = managers.values.first { it.name == view.javaClass.simpleName } as ViewManager<View, *>

  private fun diff(props: Array<out Pair<String, Any?>>) = ReactStylesDiffMap(JavaOnlyMap.of(*props.flatMap { it.toList() }.toTypedArray()))

  fun mount(name: String, tag: Int, vararg props: Pair<String, Any?>): View = managers.getValue(name)
    .createView(tag, themedContext, diff(props), null, null).also { activity.findViewById<ViewGroup>(android.R.id.content).addView(it) }

  fun setProps(view: View, vararg props: Pair<String, Any?>) = manager(view).updateProperties(view, diff(props))

  fun command(view: View, command: String, vararg args: Any?) = manager(view).receiveCommand(view, command, JavaOnlyArray.of(*args))

  /** The card form's inputs in their order (number, expiration, cvv, postal code), or the CVV field. */
  fun input(view: View, index: Int = 0): EditText = (view as ViewGroup).getChildAt(index) as? EditText ?: input(view.getChildAt(0), index)

  fun type(input: EditText, text: String) {
    input.requestFocus()
    input.setText(text)
  }

  /** Calls a module method as JS does, and gives how the promise settled and with what. */
  fun call(method: (Int, Promise) -> Unit, tag: Int): Pair<String, ReadableMap?> {
    var result: Pair<String, ReadableMap?> = "unsettled" to null
    method(tag, PromiseImpl({ result = "resolved" to it[0] as ReadableMap }, { result = "rejected" to it[0] as ReadableMap }))
    shadowOf(Looper.getMainLooper()).idle()
    return result
  }

  fun frame() = shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay())

  fun last(name: String) = events.last { it.first == name }.second
}
