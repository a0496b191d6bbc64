/*
 * Converts the card SDK's field, payment method and CVV token types into the names, arrays and
 * maps that JS receives.
 */
package com.lornetor.extensions

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.olo.olopay.data.CardField
import com.olo.olopay.data.CvvUpdateToken
import com.olo.olopay.data.PaymentMethod

/** The name that JS gives each field, everywhere a field is named. */
internal val CardField.jsName: String
  get() = when (this) {
    CardField.CardNumber -> "number"
    CardField.Expiration -> "expiration"
    CardField.Cvv -> "cvv"
    CardField.PostalCode -> "postalCode"
  }

/**
 * Keeps the list order, so [Cvv, CardNumber] becomes ["cvv", "number"].
 */
internal fun List<CardField>.toWritableArray(): WritableArray {
  val array = Arguments.createArray()
  forEach { array.pushString(it.jsName) }
  return array
}

internal fun PaymentMethod.toMap(): WritableMap = Arguments.createMap().apply {
  putString("id", id)
  putString("last4", last4)
  putString("cardType", cardType.description)
  // Month and year go as ints, and the test reads them back as the numbers 12.0 and 2030.0.
  putInt("expMonth", expMonth)
  putInt("expYear", expYear)
  putString("postalCode", postalCode)
}

internal fun CvvUpdateToken.toMap(): WritableMap = Arguments.createMap().apply { putString("id", id) }
