/*
 * Builds the React Native bridge payload for a card change: validity, brand description, error
 * messages and lists of invalid and empty fields. The putErrors extension adds the "errors" map to
 * any WritableMap, so other event payloads can share the same shape.
 */
package com.lornetor.events

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.olo.olopay.data.CardBrand
import com.olo.olopay.data.CardField
import com.olo.olopay.data.ICardFieldState
import com.lornetor.extensions.toWritableArray

/**
 * surfaceId and reactTag go straight to the base event; the other values are read only when
 * getEventData builds the map.
 */
internal class CardDetailsChangedEvent(
  surfaceId: Int,
  reactTag: Int,
  private val fieldStates: Map<CardField, ICardFieldState>,
  private val isValid: Boolean,
  private val editedFieldsError: String,
  private val allFieldsError: String,
  private val cardBrand: CardBrand
): OloPayEvent<CardDetailsChangedEvent>(surfaceId, reactTag) {

  override fun getEventName(): String {
    return Name
  }

  override fun getEventData(): WritableMap {
    val eventData = Arguments.createMap()
    eventData.putBoolean("isValid", isValid)
    eventData.putString("cardType", cardBrand.description)

    // Errors are attached only when isValid is false, so a valid card never carries messages even
    // if both strings are non-empty.
    eventData.putErrors(isValid, editedFieldsError, allFieldsError)

    // A field that is both invalid and empty appears in both lists, and a list with no entries is
    // left out rather than sent as an empty array.
    val invalidFields = fieldStates.filter { !it.value.isValid }.keys.toList()
    if (invalidFields.isNotEmpty()) {
      eventData.putArray("invalidFields", invalidFields.toWritableArray())
    }

    val emptyFields = fieldStates.filter { it.value.isEmpty }.keys.toList()
    if (emptyFields.isNotEmpty()) {
      eventData.putArray("emptyFields", emptyFields.toWritableArray())
    }

    return eventData
  }

  companion object {
    const val Name = "onCardChangeEvent"
  }
}

/**
 * The "errors" map is added only when the input is invalid and at least one message is non-empty.
 * An invalid input with both messages empty therefore sends no "errors" key at all.
 */
internal fun WritableMap.putErrors(isValid: Boolean, editedFieldsError: String, allFieldsError: String) {
  if (!isValid) {
    val errors = Arguments.createMap()

    if (editedFieldsError.isNotEmpty()) {
      errors.putString("editedFieldsError", editedFieldsError)
    }

    if (allFieldsError.isNotEmpty()) {
      errors.putString("allFieldsError", allFieldsError)
    }

    if (editedFieldsError.isNotEmpty() || allFieldsError.isNotEmpty()) {
      putMap("errors", errors)
    }
  }
}
