/*
 * Registers the standalone CVV field with React Native as PaymentCardCvvView: it creates each
 * view, forwards props and three JS commands to it, and declares the three CVV events JS can
 * listen to. Object props that arrive as null are skipped, so the view keeps its previous styles
 * or messages.
 */
package com.lornetor.paymentcardcvvview

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.lornetor.paymentcardcvvview.events.CvvDetailsChangedEvent
import com.lornetor.paymentcardcvvview.events.CvvFocusClearedEvent
import com.lornetor.paymentcardcvvview.events.CvvFocusReceivedEvent

internal class PaymentCardCvvViewManager : SimpleViewManager<PaymentCardCvvView>() {
  override fun getName() = "PaymentCardCvvView"

  override fun createViewInstance(reactContext: ThemedReactContext) = PaymentCardCvvView(reactContext)

  /**
   * With defaultBoolean, removing the enabled prop in JS turns the field back on.
   */
  @ReactProp(name = "enabled", defaultBoolean = true)
  fun setEnabled(view: PaymentCardCvvView, enabled: Boolean) = view.setEnabled(enabled)

  /**
   * A null placeholder is skipped as well, which leaves the previous hint in place.
   */
  @ReactProp(name = "placeholder")
  fun setPlaceholder(view: PaymentCardCvvView, placeholder: String?) = placeholder?.let(view::setPlaceholder)

  @ReactProp(name = "cvvStyles")
  fun setCvvStyles(view: PaymentCardCvvView, cvvStyles: ReadableMap?) = cvvStyles?.let(view::setCvvStyles)

  @ReactProp(name = "customErrorMessages")
  fun setCustomErrorMessages(view: PaymentCardCvvView, messages: ReadableMap?) =
    messages?.let(view::setCustomErrorMessages)

  /** "requestFocus" takes showKeyboard. */
  override fun receiveCommand(view: PaymentCardCvvView, commandId: String, args: ReadableArray?) {
    // Command ids other than these three are ignored without error.
    when (commandId) {
      "requestFocus" -> view.requestFocusFromJS(args!!.getBoolean(0))
      "clearFocus" -> view.clearFocusFromJS()
      "clear" -> view.clearCvvDetails()
    }
  }

  /**
   * Each event name also serves as its registration name, so JS listens on onCvvChangeEvent,
   * onCvvFocusEvent and onCvvBlurEvent.
   */
  override fun getExportedCustomDirectEventTypeConstants() =
    listOf(CvvDetailsChangedEvent.Name, CvvFocusReceivedEvent.Name, CvvFocusClearedEvent.Name)
      .associateWith { mapOf("registrationName" to it) }
}
