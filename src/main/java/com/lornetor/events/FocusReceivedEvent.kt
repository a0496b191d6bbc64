/*
 * A direct event named onFocusEvent that carries only the base class's empty map.
 */
package com.lornetor.events

internal class FocusReceivedEvent(surfaceId: Int, viewTag: Int) : OloPayEvent<FocusReceivedEvent>(surfaceId, viewTag) {
  override fun getEventName(): String {
    return Name
  }

  companion object {
    const val Name = "onFocusEvent"
  }
}
