/*
 * A direct event named onBlurEvent whose data is the base class's empty map.
 */
package com.lornetor.events

internal class FocusClearedEvent(surfaceId: Int, viewTag: Int) : OloPayEvent<FocusClearedEvent>(surfaceId, viewTag) {
  override fun getEventName(): String {
    return Name
  }

  companion object {
    const val Name = "onBlurEvent"
  }
}
