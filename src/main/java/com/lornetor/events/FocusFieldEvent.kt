/*
 * A direct event named onFocusFieldEvent whose data names one card field under focusedField by its
 * JS name, so CardField.Cvv gives {focusedField: "cvv"}.
 */
package com.lornetor.events

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.lornetor.extensions.jsName
import com.olo.olopay.data.CardField

internal class FocusFieldEvent(
  surfaceId: Int,
  viewTag: Int,
  private val field: CardField
) : OloPayEvent<FocusFieldEvent>(surfaceId, viewTag) {
  override fun getEventName(): String {
    return Name
  }

  override fun getEventData(): WritableMap {
    val eventData = Arguments.createMap()
    eventData.putString("focusedField", field.jsName)
    return eventData
  }

  companion object {
    const val Name = "onFocusFieldEvent"
  }
}
