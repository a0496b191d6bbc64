package com.lornetor.data

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.lornetor.extensions.getNullableString
import com.lornetor.extensions.jsName
import com.olo.olopay.data.CardBrand
import com.olo.olopay.data.CardField
import com.olo.olopay.data.ICardFieldState

/** Messages from JS: a map per field name with "invalidError", "emptyError" (the number's also "unsupportedCardError"). */
internal class CustomErrorMessages(private val messages: ReadableMap) {
  constructor(invalidError: String?, emptyError: String?) : this(Arguments.createMap().apply {
    putMap(CardField.Cvv.jsName, Arguments.createMap().apply {
      putString("invalidError", invalidError)
      putString("emptyError", emptyError)
    })
  })

  fun getCustomErrorMessage(fieldStates: Map<CardField, ICardFieldState>): String? {
    return getCustomErrorMessage(fieldStates, CardBrand.Unknown)
  }

  /** Only the first field in the order number, expiration, cvv, postalCode counts; null when its message isn't set. */
  fun getCustomErrorMessage(errorFields: Map<CardField, ICardFieldState>, cardBrand: CardBrand): String? {
    val field = CardField.entries.firstOrNull { errorFields.containsKey(it) } ?: return null
    val fieldMessages = messages.getMap(field.jsName) ?: return null
    return when {
      errorFields.getValue(field).isEmpty -> fieldMessages.getNullableString("emptyError")
      field == CardField.CardNumber && cardBrand == CardBrand.Unknown ->
        fieldMessages.getNullableString("unsupportedCardError") ?: fieldMessages.getNullableString("invalidError")
      else -> fieldMessages.getNullableString("invalidError")
    }
  }
}
