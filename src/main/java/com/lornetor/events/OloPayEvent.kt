package com.lornetor.events

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.uimanager.events.Event

/** An event for the view with this tag; its data is an empty map unless a subclass sends more. */
internal abstract class OloPayEvent<T : Event<T>>(surfaceId: Int, viewTag: Int) : Event<T>(surfaceId, viewTag) {
  override fun getEventData(): WritableMap {
    return Arguments.createMap()
  }

  fun emit(reactContext: ReactContext) {
    UIManagerHelper.getEventDispatcherForReactTag(reactContext, viewTag)?.dispatchEvent(this)
  }
}
