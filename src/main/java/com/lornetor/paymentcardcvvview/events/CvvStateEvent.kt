/*
 * Builds the payload shared by the three CVV events: five flags copied from the field state, plus
 * an errors entry that putErrors writes using isValid.
 */
package com.lornetor.paymentcardcvvview.events

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.lornetor.events.OloPayEvent
import com.lornetor.events.putErrors
import com.olo.olopay.data.ICardFieldState

/** The data that every CVV event sends: the field state and, when it is invalid, its messages. */
internal abstract class CvvStateEvent<T : Event<T>>(
  surfaceId: Int,
  viewTag: Int,
  private val state: ICardFieldState,
  private val editedFieldsError: String,
  private val allFieldsError: String
) : OloPayEvent<T>(surfaceId, viewTag) {
  override fun getEventData(): WritableMap {
    val eventData = Arguments.createMap()
    eventData.putBoolean("isValid", state.isValid)
    eventData.putBoolean("isFocused", state.isFocused)
    eventData.putBoolean("isEmpty", state.isEmpty)
    eventData.putBoolean("wasEdited", state.wasEdited)
    eventData.putBoolean("wasFocused", state.wasFocused)
    // For a two-digit CVV, the test expects errors = {editedFieldsError: "CVV is invalid",
    // allFieldsError: "CVV is invalid"} after this call.
    eventData.putErrors(state.isValid, editedFieldsError, allFieldsError)
    return eventData
  }
}
