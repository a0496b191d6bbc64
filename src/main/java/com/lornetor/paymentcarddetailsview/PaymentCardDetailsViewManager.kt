/*
 * Registers the four-field card form with React Native as PaymentCardDetailsView: it creates
 * views, passes props through, maps three JS commands onto view calls and declares four events.
 * Object props that arrive as null are skipped, so the view keeps what it had.
 */
package com.lornetor.paymentcarddetailsview

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.lornetor.events.CardDetailsChangedEvent
import com.lornetor.events.FocusClearedEvent
import com.lornetor.events.FocusFieldEvent
import com.lornetor.events.FocusReceivedEvent
import com.lornetor.extensions.jsName
import com.olo.olopay.data.CardField

class PaymentCardDetailsViewManager : SimpleViewManager<PaymentCardDetailsView>() {
  override fun getName() = "PaymentCardDetailsView"

  override fun createViewInstance(reactContext: ThemedReactContext) = PaymentCardDetailsView(reactContext)

  @ReactProp(name = "enabled", defaultBoolean = true)
  fun setEnabled(view: PaymentCardDetailsView, enabled: Boolean) = view.setEnabled(enabled)

  /**
   * Also defaults to true, so the postal code input shows unless JS turns it off; the test sees it
   * as GONE after false.
   */
  @ReactProp(name = "postalCodeEnabled", defaultBoolean = true)
  fun setPostalCodeEnabled(view: PaymentCardDetailsView, enabled: Boolean) = view.setPostalCodeEnabled(enabled)

  @ReactProp(name = "placeholders")
  fun setPlaceholders(view: PaymentCardDetailsView, placeholders: ReadableMap?) = placeholders?.let(view::setPlaceholders)

  @ReactProp(name = "cardStyles")
  fun setCardStyles(view: PaymentCardDetailsView, cardStyles: ReadableMap?) = cardStyles?.let(view::setCardStyles)

  @ReactProp(name = "customErrorMessages")
  fun setCustomErrorMessages(view: PaymentCardDetailsView, messages: ReadableMap?) =
    messages?.let(view::setCustomErrorMessages)

  /** "requestFocus" takes the field's JS name and showKeyboard. */
  override fun receiveCommand(view: PaymentCardDetailsView, commandId: String, args: ReadableArray?) {
    // The first argument is matched against jsName, so "cvv" selects CardField.Cvv. A name that
    // matches no field, or a null args array, makes requestFocus do nothing. Unknown command ids
    // are ignored.
    when (commandId) {
      "requestFocus" -> CardField.entries.firstOrNull { it.jsName == args?.getString(0) }
        ?.let { view.requestFocusFromJS(it, args!!.getBoolean(1)) }
      "clearFocus" -> view.clearFocusFromJS()
      "clear" -> view.clearCardDetails()
    }
  }

  /**
   * Event names double as registration names, so JS listens on onCardChangeEvent, onFocusEvent,
   * onFocusFieldEvent and onBlurEvent, as the load test lists.
   */
  override fun getExportedCustomDirectEventTypeConstants() =
    listOf(CardDetailsChangedEvent.Name, FocusReceivedEvent.Name, FocusFieldEvent.Name, FocusClearedEvent.Name)
      .associateWith { mapOf("registrationName" to it) }
}
